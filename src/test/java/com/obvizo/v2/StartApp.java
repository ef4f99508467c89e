package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obvizo.v2.core.data.FirebaseMessagingManager;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.gbsmartprofilestatsmodule.core.SmartProfileStatsManager;

import fr.telnovan.nsp_sdk.NspCore;
import fr.telnovan.nsp_sdk.R;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its Android host here (README.md): Robolectric creates
 * GBApplication from the manifest; then each step of -Dsteps (";" between steps) is done as the
 * app would, and what it changed is printed. Steps: page TITLE PATH, user, unregister, register,
 * refresh TOKEN.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        settle();
        Context context = GBApplication.getAppContext();
        String pushUrl = context.getSharedPreferences(context.getString(R.string.local_pref_key), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.pushURL), null);
        System.out.println("started: configuration pushURL=" + pushUrl + ", app start token=" + StatsManager.getInstance().getDeviceToken());
        show();
        for (String step : System.getProperty("steps", "page Home /home;user").split(";")) {
            String[] words = step.trim().split(" +");
            switch (words[0]) {
                case "page": SmartProfileStatsManager.INSTANCE.trackPageView(words[1], words.length > 2 ? words[2] : null); break;
                case "user": NspCore.Instance.createUser(new Hashtable<>()); break;
                case "unregister": FirebaseMessagingManager.INSTANCE.unregisterDeviceToken(); break;
                case "register": FirebaseMessagingManager.INSTANCE.registerDeviceToken(false); break;
                case "refresh": FirebaseMessagingManager.INSTANCE.updateDeviceToken(words[1]); break;
                default: System.out.println("unknown step: " + step); continue;
            }
            settle();
            System.out.print(step + " -> ");
            show();
        }
    }

    private static void show() {
        System.out.println("published token=" + FirebaseMessagingManager.INSTANCE.getTokenLiveData().getValue()
                + ", NspCore token=" + NspCore.token + ", client id=" + NspCore.clientId
                + ", registered user=" + NspCore.Instance.hasUserRegistered());
    }

    /** Lets replies from the network reach the main looper. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
