package com.obvizo.v2.gbsmartprofilestatsmodule.core;

import static fr.telnovan.nsp_sdk.LocalServer.await;
import static fr.telnovan.nsp_sdk.LocalServer.settle;
import static org.junit.Assert.assertEquals;

import com.obvizo.v2.core.data.FirebaseMessagingManager;

import fr.telnovan.nsp_sdk.LocalServer;
import fr.telnovan.nsp_sdk.NspCore;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Alone in its class, which surefire runs in a JVM of its own: each app start adds a token
 * observer that outlives its test, and an earlier one would take the token first.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartProfileStatsManagerTest {

    @Test
    public void aRefreshedTokenIsSentAgainForARegisteredNspUser() throws Exception {
        try (LocalServer server = new LocalServer()) {
            settle();
            NspCore.pushUrl = server.url("/push");
            server.reply = "{\"userToken\":\"user-1\"}";
            NspCore.Instance.createUser(new Hashtable<>());
            server.nextPost();
            await(NspCore.Instance::hasUserRegistered);

            FirebaseMessagingManager.INSTANCE.updateDeviceToken("token-2");
            settle();
            JSONObject data = server.nextPost().getJSONObject("data");
            assertEquals("createUser", data.getString("subaction"));
            assertEquals("token-2", data.getString("notificationToken"));
            assertEquals("user-1", data.getString("userToken"));
        }
    }
}
