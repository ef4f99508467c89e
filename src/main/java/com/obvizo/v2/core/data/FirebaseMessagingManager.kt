/*
 * Keeps the Firebase Cloud Messaging registration token in step across a LiveData, the stats
 * shared-preferences file and StatsManager. registerDeviceToken fetches the token asynchronously,
 * publishes it and stores it with the "deviceUnregistered" flag cleared. unregisterDeviceToken
 * deletes it, publishes an empty string and sets the flag. updateDeviceToken accepts a new token
 * only while that flag is false, so it has effect only after a registration and before any
 * unregistration.
 */
package com.obvizo.v2.core.data

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.CommonConstants
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.data.stats.StatsManager
import com.google.firebase.messaging.FirebaseMessaging

object FirebaseMessagingManager {

    /**
     * Written with postValue from the completion listener, so observers receive each value later
     * on the main thread.
     */
    private val mutableTokenLiveData: MutableLiveData<String> = MutableLiveData()
    val tokenLiveData: LiveData<String>
        get() = mutableTokenLiveData

    private val TAG = FirebaseMessagingManager::class.java.simpleName

    fun registerDeviceToken(forAppStart: Boolean) {
        // Stays empty if the fetch fails, so a failure stores and hands out "" rather than an old
        // token.
        var gcmToken = ""
        if (StatsManager.getInstance().isFirebaseMessagingConfigured) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    GBLog.e(TAG, "Fetching FCM registration token failed", task.exception)
                } else {
                    gcmToken = task.result
                    GBLog.d(TAG, "GCM Registration Token request: $gcmToken")
                    mutableTokenLiveData.postValue(gcmToken)
                }
                // Runs on success and on failure alike: it saves the current token, possibly
                // empty, and marks the device as registered.
                GBApplication.getAppContext()
                    .getSharedPreferences(
                        GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES,
                        Context.MODE_PRIVATE
                    ).edit().putString("deviceToken", gcmToken)
                    .putBoolean("deviceUnregistered", false).apply()
                // Only app-start calls push the token into StatsManager; other callers get it only
                // through preferences and the LiveData.
                if (forAppStart) {
                    StatsManager.getInstance().deviceToken = gcmToken
                }
            }
        } else {
            GBLog.e(TAG, "Can not proceed to FCM registration as Firebase Messaging is not configured.")
            // With messaging unconfigured, StatsManager receives the empty string at app start.
            if (forAppStart) {
                StatsManager.getInstance().deviceToken = gcmToken
            }
        }
    }

    fun unregisterDeviceToken() {
        if (StatsManager.getInstance().isFirebaseMessagingConfigured) {
            FirebaseMessaging.getInstance().deleteToken()
        }
        // Observers get "" rather than null, so null checks downstream do not filter it out.
        mutableTokenLiveData.postValue("")
        GBApplication.getAppContext().getSharedPreferences(
            GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES,
            Context.MODE_PRIVATE
        ).edit().putString("deviceToken", "").putBoolean("deviceUnregistered", true).apply()
    }

    fun updateDeviceToken(fcmToken: String?) {
        val sharedPreferences = GBApplication.getAppContext().getSharedPreferences(
            GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES,
            Context.MODE_PRIVATE
        )
        // Defaults to true, so a token update that arrives before any registration has been saved
        // is ignored.
        val unregistered = sharedPreferences.getBoolean("deviceUnregistered", true)
        if (unregistered.not()) {
            sharedPreferences.edit().putString("deviceToken", fcmToken).apply()
            mutableTokenLiveData.postValue(fcmToken)
        }
    }

}
