/*
 * Sends page-view tracking to the NspCore SDK and passes it the current push token. initProvider
 * builds the NspCore instance and ties it to FirebaseMessagingManager's token LiveData.
 * trackPageView then goes through NspCore.Instance, and every other tracking hook is empty.
 * initProvider must run before any token change can reach the SDK.
 */
package com.obvizo.v2.gbsmartprofilestatsmodule.core

import android.app.Activity
import android.location.Location

import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.FirebaseMessagingManager
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.externalstats.core.providers.AbsBaseStatsProvider

import fr.telnovan.nsp_sdk.NspCore

import java.util.HashMap
import java.util.Hashtable

import kotlin.text.replace

object SmartProfileStatsManager : AbsBaseStatsProvider() {

    override fun initProvider() {
        val nspCore = NspCore(
            Settings.getGbsettingsStatsSmartProfileAppId(),
            null,
            GBApplication.getAppContext()
        )
        // The observer is never removed, so it stays attached for the life of the process;
        // LiveData requires observeForever to be called on the main thread.
        FirebaseMessagingManager.tokenLiveData.observeForever { token ->
            if (token != null)
                // Also runs for the empty string posted on unregistration, so the SDK is handed ""
                // then.
                nspCore.setNotificationToken(token)
        }
    }

    override fun startTrackingStats(activity: Activity?) {
    }

    override fun stopTrackingStats(activity: Activity?) {
    }

    override fun trackPageView(title: String?, path: String?) {
        // Double quotes become single quotes, so a path of a"b is sent as a'b. A null path falls
        // back to the title in the next line, but an empty path is sent as "".
        val alternativePath = if (path.isNullOrEmpty()) path else path.replace("\"", "'")
        // The call is skipped when NspCore.Instance is null.
        NspCore.Instance?.sendTracking(alternativePath ?: title, "", "VIEW", "", "", Hashtable<String, String>())
    }

    override fun trackEvent(category: String?, action: String?, label: String?) {
    }

    override fun trackEventWithCustomParams(mediaEvent: String, customParams: HashMap<String, String>?) {
    }

    override fun trackLogin(loginMethod: String) {
    }

    override fun trackLogout() {
    }

    override fun trackSignUp(signupMethod: String) {
    }

    override fun trackSearch(searchStatsItem: StatsManager.SearchStatsItem) {
    }

    override fun trackSharing(sharedStatsItem: StatsManager.SharedStatsItem?) {
    }

    override fun trackLocation(location: Location?) {
    }
}
