/*
 * A lazily created singleton that holds the device token in memory and reports whether Firebase
 * messaging is configured by reading the manifest meta-data through Settings.
 */
package com.obvizo.v2.core.data.stats;

import com.obvizo.v2.data.Settings;

public class StatsManager {

    private static StatsManager instance;

    private String deviceToken;

    /**
     * It is synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    public boolean isFirebaseMessagingConfigured() {
        return Settings.isGbsettingsFirebaseMessagingConfigured();
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public static class SearchStatsItem {
    }

    public static class SharedStatsItem {
    }
}
