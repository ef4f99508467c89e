/*
 * Keeps the application context in a static field for code that has none, then at start sets up
 * the smart-profile stats provider and registers the push device token. appContext is assigned
 * before both calls because code such as Settings reads it through getAppContext.
 */
package com.obvizo.v2;

import android.app.Application;
import android.content.Context;

import com.obvizo.v2.core.data.FirebaseMessagingManager;
import com.obvizo.v2.gbsmartprofilestatsmodule.core.SmartProfileStatsManager;

public class GBApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Prefix of this app's storage names; the plain app has none.
     */
    public static String getSandboxDirPrefix() {
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        SmartProfileStatsManager.INSTANCE.initProvider();
        FirebaseMessagingManager.INSTANCE.registerDeviceToken(true);
    }
}
