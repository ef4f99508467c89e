/*
 * An abstract base that declares every call a provider must implement, from activity start and
 * stop through page views, events, login, logout, sign-up, search, sharing and location. It holds
 * no state and no shared logic of its own.
 */
package com.obvizo.v2.externalstats.core.providers;

import android.app.Activity;
import android.location.Location;

import com.obvizo.v2.core.data.stats.StatsManager;

import java.util.HashMap;

/**
 * An external statistics provider: each one is set going once, then told of the app's events.
 */
public abstract class AbsBaseStatsProvider {

    public abstract void initProvider();

    public abstract void startTrackingStats(Activity activity);

    public abstract void stopTrackingStats(Activity activity);

    public abstract void trackPageView(String title, String path);

    public abstract void trackEvent(String category, String action, String label);

    public abstract void trackEventWithCustomParams(String mediaEvent, HashMap<String, String> customParams);

    public abstract void trackLogin(String loginMethod);

    public abstract void trackLogout();

    public abstract void trackSignUp(String signupMethod);

    /**
     * Search and sharing details arrive as StatsManager's nested item classes, which carry no
     * fields here.
     */
    public abstract void trackSearch(StatsManager.SearchStatsItem searchStatsItem);

    public abstract void trackSharing(StatsManager.SharedStatsItem sharedStatsItem);

    public abstract void trackLocation(Location location);
}
