/*
 * Checks under Robolectric that starting the app creates the NspCore singleton with app id
 * "obvizo-v2". It also checks that, once the main looper has run, StatsManager and NspCore hold
 * the same non-empty token.
 */
package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvizo.v2.core.data.stats.StatsManager;

import fr.telnovan.nsp_sdk.NspCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GBApplicationTest {

    @Test
    public void startCreatesNspCoreAndRegistersThePushToken() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GBApplication);
        assertTrue(NspCore.Instance != null);
        assertEquals("obvizo-v2", NspCore.appId);

        // Drains the main looper before reading the token, so that work queued during start has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        String token = StatsManager.getInstance().getDeviceToken();
        assertFalse(token.isEmpty());
        assertEquals(token, NspCore.token);
    }
}
