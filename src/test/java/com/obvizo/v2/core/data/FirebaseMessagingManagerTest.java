/*
 * Tests FirebaseMessagingManager's token handling under Robolectric. Registering stores the token
 * in the stats preferences, publishes it through LiveData and passes it to NspCore. An app-start
 * registration without messaging configured gives an empty token. Unregistering blanks the token
 * and drops refreshes until the next registration. Each test settles first, so that the
 * registration made at app start has finished.
 */
package com.obvizo.v2.core.data;

import static fr.telnovan.nsp_sdk.LocalServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.data.stats.StatsManager;

import fr.telnovan.nsp_sdk.NspCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingManagerTest {

    private final FirebaseMessagingManager manager = FirebaseMessagingManager.INSTANCE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file where the manager keeps deviceToken and deviceUnregistered.
     */
    private final SharedPreferences stats = app.getSharedPreferences(CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);

    @Test
    public void registerStoresPublishesAndHandsTheTokenToNspCore() throws Exception {
        settle();
        String atStart = StatsManager.getInstance().getDeviceToken();
        // The app-start registration put the same token into StatsManager and into the
        // preferences.
        assertEquals(atStart, stats.getString("deviceToken", null));

        // Deleting the Firebase token makes the next registration get a different one, which
        // assertNotEquals checks below.
        FirebaseMessaging.getInstance().deleteToken();
        manager.registerDeviceToken(false);
        settle();
        String token = manager.getTokenLiveData().getValue();
        assertNotEquals(atStart, token);
        assertEquals(token, stats.getString("deviceToken", null));
        assertFalse(stats.getBoolean("deviceUnregistered", true));
        assertEquals(token, NspCore.token);
        // A registration with false does not touch StatsManager, which keeps its app-start token.
        assertEquals(atStart, StatsManager.getInstance().getDeviceToken());
    }

    @Test
    public void registerWithoutMessagingConfiguredGivesAnEmptyTokenForAppStart() throws Exception {
        settle();
        // Turns off the flag that Settings reads and clears the stored preferences, so a token
        // saved earlier cannot satisfy the assertions.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("gbsettings_firebase_messaging_configured", false);
        stats.edit().clear().commit();

        manager.registerDeviceToken(true);
        settle();
        assertEquals("", StatsManager.getInstance().getDeviceToken());
        assertFalse(stats.contains("deviceToken"));
    }

    @Test
    public void unregisterIgnoresRefreshedTokensUntilTheNextRegistration() throws Exception {
        settle();
        // A refresh that arrives after unregistering is dropped, and the token becomes empty in
        // LiveData, in the preferences and in NspCore.
        manager.unregisterDeviceToken();
        manager.updateDeviceToken("ignored");
        settle();
        assertEquals("", manager.getTokenLiveData().getValue());
        assertEquals("", stats.getString("deviceToken", null));
        assertEquals("", NspCore.token);

        manager.registerDeviceToken(false);
        settle();
        // After registering again, refreshes are accepted and replace both the published token and
        // the stored token.
        manager.updateDeviceToken("refreshed");
        settle();
        assertEquals("refreshed", manager.getTokenLiveData().getValue());
        assertEquals("refreshed", stats.getString("deviceToken", null));
    }
}
