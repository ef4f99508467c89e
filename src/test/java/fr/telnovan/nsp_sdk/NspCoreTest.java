/*
 * Tests NspCore against a LocalServer. The fetched configuration is saved and sets pushUrl, and
 * tracking posts carry the event fields, with params and login only when set. A createUser reply
 * with a userToken registers the user and replaces clientId, geozone replies become geofences once
 * fine location is granted, content updates record a timestamp, and ISO dates keep hundredths.
 */
package fr.telnovan.nsp_sdk;

import static fr.telnovan.nsp_sdk.LocalServer.await;
import static fr.telnovan.nsp_sdk.LocalServer.event;
import static fr.telnovan.nsp_sdk.LocalServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NspCoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sdk = app.getSharedPreferences(app.getString(R.string.local_pref_key), Context.MODE_PRIVATE);

    /**
     * Builds an NspCore that fetches its configuration from the server, then waits until the reply
     * has set the static pushUrl to the server's /push path, so later posts reach the server.
     */
    private static NspCore configured(LocalServer server, Context context) throws Exception {
        NspCore core = new NspCore("app-1", null, context, server.url("/config"));
        await(() -> NspCore.pushUrl.equals(server.url("/push")));
        return core;
    }

    /**
     * True if Robolectric captured a log line with exactly this message under the tag.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void theConfigurationIsSavedAndGivesThePushUrl() throws Exception {
        try (LocalServer server = new LocalServer()) {
            configured(server, app);
            assertEquals(server.url("/push"), sdk.getString(app.getString(R.string.pushURL), null));
            // Every configuration field is stored under its own name, not only the ones that have
            // resource keys.
            assertEquals("30", sdk.getString("trackerTimeout", null));
        }
    }

    @Test
    public void trackingSendsTheEventWithParamsAndLoginOnlyWhenGiven() throws Exception {
        try (LocalServer server = new LocalServer()) {
            NspCore core = configured(server, app);
            // Empty from and to values with an empty params table give an event with no params
            // key, and with no login set there is no login key either.
            core.sendTracking("Home", "Page", "VIEW", "", "", new Hashtable<>());
            JSONObject post = server.nextPost();
            assertEquals("app-1", post.getString("app"));
            assertEquals("tracking", post.getJSONObject("data").getString("subaction"));
            JSONObject event = event(post);
            assertEquals("Home", event.getString("title"));
            assertEquals("VIEW", event.getString("eventType"));
            assertEquals("Page", event.getString("class"));
            assertEquals(NspCore.clientId, event.getString("userID"));
            assertEquals("app-1", event.getString("hid"));
            assertFalse(event.has("params"));
            assertFalse(event.has("login"));

            // A null params table is accepted and still gives no params key.
            core.sendTracking("Home", "Page", "VIEW", "a", "", null);
            assertFalse(event(server.nextPost()).has("params"));

            Hashtable<String, String> params = new Hashtable<>();
            params.put("k", "say \"hi\" \\o");
            NspCore.userlogin = "b\"ob";
            core.sendTracking("Home", "Page", "CLICK", "a", "b", params);
            event = event(server.nextPost());
            // from and to join the given params, and quotes and backslashes in the values survive
            // JSON escaping.
            assertEquals("{\"to\":\"b\",\"from\":\"a\",\"k\":\"say \\\"hi\\\" \\\\o\"}", event.getJSONObject("params").toString());
            assertEquals("b\"ob", event.getString("login"));
        } finally {
            // userlogin is static, so it is reset here or it would leak into other tests.
            NspCore.userlogin = "";
        }
    }

    @Test
    public void aUserTokenReplyRegistersTheUser() throws Exception {
        try (LocalServer server = new LocalServer()) {
            NspCore core = configured(server, app);
            String localId = NspCore.clientId;
            Hashtable<String, String> params = new Hashtable<>();
            params.put("email", "a\"b\\@c.d");
            core.createUser(params);
            JSONObject data = server.nextPost().getJSONObject("data");
            assertEquals("createUser", data.getString("subaction"));
            // Before any registration, createUser sends the local clientId as its userToken.
            assertEquals(localId, data.getString("userToken"));
            assertEquals("a\"b\\@c.d", data.getString("email"));
            settle();
            // An empty {} reply leaves the user unregistered and clientId unchanged.
            assertFalse(core.hasUserRegistered());
            assertEquals(localId, NspCore.clientId);

            server.reply = "{\"userToken\":\"user-1\"}";
            core.createUser(new Hashtable<>());
            await(core::hasUserRegistered);
            assertEquals("user-1", NspCore.clientId);
            // Building a new NspCore afterwards does not reset clientId.
            new NspCore("app-1", null, app);
            assertEquals("user-1", NspCore.clientId);
        }
    }

    @Test
    public void geozonesBecomeGeofencesOnceLocationIsAllowed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NspCore core = new NspCore("app-1", null, activity);
        // Site s2 has only a latitude, so it is kept in geoListJson but gives no GeoPoint, as the
        // two size checks below show.
        String sites = "{\"sites\":[{\"siteID\":\"s1\",\"lat\":48.5,\"lon\":2.25,\"size\":100,\"address\":\"Paris\"},{\"siteID\":\"s2\",\"lat\":45}]}";

        core.callbackSelector(0, "", sites, "getGeozoneCallback");
        settle();
        // Without the location permission, the callback asks for it with request code 111 and adds
        // no geofence.
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(logged("NSP_SDK_GEOFENCE", "AJOUT REUSSIT"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        core.callbackSelector(0, "", sites, "setGeoZoneManuallyWithIdCallback");
        settle();
        assertTrue(logged("NSP_SDK_GEOFENCE", "AJOUT REUSSIT"));
        assertEquals(2, core.geoListJson.size());
        assertEquals(1, core.geoPointList.size());
        // The position is written as lat;lon, so 48.5 and 2.25 give "48.5;2.25".
        assertEquals("48.5;2.25", core.geoPointList.get(0).position);
    }

    @Test
    public void contentUpdatesAreDatedAndNotifyRepliesLogged() {
        NspCore core = new NspCore("app-1", null, app);
        core.callbackSelector(0, "", "{}", "updateContentCallback");
        // lastContent is a UTC ISO timestamp with 00 hundredths, and it is also saved under the
        // lastContent key.
        assertTrue(NspCore.lastContent.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.00Z"));
        assertEquals(NspCore.lastContent, sdk.getString(app.getString(R.string.lastContent), null));
        core.callbackSelector(0, "", "{}", "sendNotifyCallback");
        assertTrue(logged("NSPCORE", "NOTIFY CALLBACK"));
    }

    @Test
    public void isoDatesPadToTwoDigitsAndKeepHundredths() {
        Calendar c = new GregorianCalendar(2024, Calendar.JANUARY, 5, 9, 3, 7);
        c.set(Calendar.MILLISECOND, 345);
        // 345 ms becomes .34, so milliseconds are cut to hundredths rather than rounded, and
        // one-digit fields are padded to two digits.
        assertEquals("2024-01-05T09:03:07.34Z", NspCore.getIsoDate(c));
        assertEquals("07", NspCore.twoDigit(7));
        assertEquals("34", NspCore.twoDigit(34));
        // Negative numbers are not padded: -3 stays "-3".
        assertEquals("-3", NspCore.twoDigit(-3));
    }
}
