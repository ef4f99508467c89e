/*
 * Reads settings from the application's manifest meta-data, which it fetches again from the
 * PackageManager on every call. A missing key, or a missing bundle, gives the default value.
 */
package com.obvizo.v2.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obvizo.v2.GBApplication;

/**
 * The app's settings: the meta-data of its manifest's application element.
 */
public final class Settings {

    private Settings() {
    }

    /**
     * Uses GBApplication's static context, so it can only work once GBApplication.onCreate has
     * assigned it.
     */
    private static Bundle metaData() {
        Context context = GBApplication.getAppContext();
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A manifest with no meta-data gives null here; Bundle.EMPTY lets the getters return
            // their defaults instead.
            return metaData != null ? metaData : Bundle.EMPTY;
        } catch (PackageManager.NameNotFoundException e) {
            return Bundle.EMPTY;
        }
    }

    public static String getGbsettingsStatsSmartProfileAppId() {
        return metaData().getString("gbsettings_stats_smart_profile_app_id", "");
    }

    public static boolean isGbsettingsFirebaseMessagingConfigured() {
        return metaData().getBoolean("gbsettings_firebase_messaging_configured", false);
    }
}
