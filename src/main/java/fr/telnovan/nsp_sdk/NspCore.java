/*
 * Central tracking and geofencing client: the constructor loads or creates a persistent device
 * UUID, reads the stored push URL and last-content time, gathers device facts into static fields,
 * and asks Network for the tracker configuration. Network reports results through
 * callbackSelector, which routes each reply by name to a handler. Geozone replies become geofences
 * registered with Google Play services, and sendTracking and createUser build JSON text posted to
 * pushUrl. The static fields are shared by every instance, and Instance points to the latest one
 * built.
 */
package fr.telnovan.nsp_sdk;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NspCore implements ICallback
{
    /**
     * Consent level chosen by the host app; the constructor stores it in selectedGDPR.
     */
    public static enum GDPROptions {
        GDPR_FULL,
        GDPR_ANON,
        GDPR_NONE,
    }

    /**
     * Static, so every construction replaces the client used by getGeozoneCallback.
     */
    private static GeofencingClient mGeofencingClient;
    PendingIntent mGeofencePendingIntent;

    /**
     * Request code passed to requestPermissions so the host Activity can match the permission
     * result.
     */
    final int MY_PERMISSION_ACCESS_FINE_LOCATION = 111;

    Network network;
    Context ctx;

    /**
     * Device identifier kept across launches in shared preferences; clientId falls back to it
     * until the server assigns a user token.
     */
    public static String default_uid;

    public static String osLanguage = "";
    public static String device = "";
    public static String career = "";
    public static String clientId = "";
    public static String screenSize = "";
    public static String ipAdress = "";
    public static String osVersion = "";
    public static String timeZone = "";
    public static String sdkVersion = "0.1.6";
    public static String appId = "";
    public static String pushUrl = "";
    /**
     * Time of the last content update in getIsoDate form, or the text "NULL" when none has been
     * stored.
     */
    public static String lastContent = "NULL";
    public static String userlogin = "";
    public static String token = "";

    SharedPreferences sharedPref;

    public static GDPROptions selectedGDPR;

    /**
     * Set last in the constructor, so it points to the most recently built instance.
     */
    public static NspCore Instance;

    /**
     * Both constructor branches overwrite this: the first tracker URL if one is given, otherwise
     * the string resource.
     */
    public static String CONFIG_TRACKER_URL = "https://ws4.tracker.example/trackerMobile_params.cfm";

    ArrayList<GeoPoint> geoPoints;

    // MARK: - NSPCore LifeCycle

    public NspCore(String appIdentifier, GDPROptions gdprOption, Context context, String...trackerURL){
        selectedGDPR = gdprOption;
        ctx = context;
        this.appId = appIdentifier;
        geoPoints = new ArrayList<GeoPoint>();
        sharedPref = ctx.getSharedPreferences(ctx.getString(R.string.local_pref_key), Context.MODE_PRIVATE);

        // Only the first vararg is used; any extra URLs are ignored.
        if(trackerURL.length > 0){
            CONFIG_TRACKER_URL = trackerURL[0];
        }else {
            CONFIG_TRACKER_URL = ctx.getString(R.string.defaultConfigurationUrl);
        }

        network = new Network(ctx, this);
        network.retrieveTrackersConfiguration(CONFIG_TRACKER_URL);
        default_uid = sharedPref.getString(ctx.getString(R.string.defaultUUID), null);
        // A missing or empty stored UUID gets a new random one, saved with commit so it is written
        // before clientId is chosen below.
        if(default_uid == null || default_uid.equals("")) {
            default_uid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(ctx.getString(R.string.defaultUUID), default_uid);
            editor.commit();
        }

        String userUUID = sharedPref.getString(ctx.getString(R.string.userUUID), null);
        pushUrl = sharedPref.getString(ctx.getString(R.string.pushURL), ctx.getString(R.string.defaultUrl));
        lastContent = sharedPref.getString(ctx.getString(R.string.lastContent), "NULL");

        // A server-assigned user token saved by createUserCallback takes priority over the local
        // device UUID.
        if(userUUID == null || userUUID.equals(""))
        {
            clientId = default_uid;
        } else {
            clientId = userUUID;
        }
        osLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        device = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        TelephonyManager androidCompanyManager = (TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
        career = androidCompanyManager.getSimOperatorName();
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenSize = size.x + "x" + size.y;
        // No address lookup is done; the loopback text is always used.
        ipAdress = "127.0.0.1";
        osVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);

        // Calls on this client need the fine-location permission, which getGeozoneCallback checks
        // first.
        mGeofencingClient = LocationServices.getGeofencingClient(ctx);

        Instance = this;
    }

    /**
     * True once createUserCallback has saved a non-empty user token.
     */
    public boolean hasUserRegistered(){
        String userUUID = sharedPref.getString(ctx.getString(R.string.userUUID), null);
        return !(userUUID == null || userUUID.equals(""));
    }

    public void setNotificationToken(String ntoken) {
        // An unchanged token returns early, so no duplicate createUser request is sent.
        if(token != null && ntoken != null && token.equals(ntoken))
            return;

        this.token = ntoken;

        // Only a user already registered is sent again, with no extra fields, so the server
        // receives the new notification token.
        if (hasUserRegistered())
            createUser(new Hashtable<String, String>());
    }

    // MARK: - Geofence

    ArrayList<JSONObject> geoListJson;

    /**
     * Builds one circular geofence from a site object and records its address and "lat;lon" text
     * as a GeoPoint. Any missing key or bad value is caught and yields null, which the caller
     * skips. It relies on geoPointList having been created by getGeozoneCallback.
     */
    public Geofence createRegion(JSONObject siteJson)
    {
        try {
            String title = siteJson.getString("siteID");
            Double latitude = siteJson.getDouble("lat");
            Double longitude = siteJson.getDouble("lon");
            Double range = siteJson.getDouble("size");
            String address = siteJson.getString("address");

            // Example: lat 48.5 and lon 2.25 give the position text "48.5;2.25".
            GeoPoint geoPoint = new GeoPoint(address, latitude + ";" + longitude, title);
            geoPointList.add(geoPoint);

            // The siteID is the request id, and each fence expires after 600000 ms, ten minutes.
            return new Geofence.Builder().setRequestId(title).setCircularRegion(latitude, longitude, range.floatValue()).setTransitionTypes(
                    Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).setExpirationDuration(600000).build();

        } catch (Exception e) {
            return null;
        }
    }

    ArrayList<GeoPoint> geoPointList;

    /**
     * Replaces both lists with fresh ones, then turns each entry of the "sites" array into a
     * geofence. Any parse or registration error is only logged.
     */
    public void getGeozoneCallback(int ErrorCode, String Request, String Response) {
        try {
            geoListJson = new ArrayList<JSONObject>();
            geoPointList = new ArrayList<GeoPoint>();

            JSONObject jsonObject = new JSONObject(Response);
            Log.d("NSP_SDK", jsonObject.toString());
            JSONArray interestPoints = jsonObject.getJSONArray("sites");
            List<Geofence> geofenceList = new ArrayList<Geofence>();
            for (int i = 0; i < interestPoints.length(); i++) {
                JSONObject site = interestPoints.getJSONObject(i);
                Geofence f = createRegion(site);
                // Every site is kept in geoListJson, even one whose geofence could not be built.
                geoListJson.add(site);
                if (f != null) {
                    geofenceList.add(f);
                }
            }

            GeofencingRequest geofenceRequest = getGeofencingRequest(geofenceList);

            // Without permission it only asks for it and returns, so nothing is registered until
            // this callback runs again after permission is granted. ctx must be an Activity for
            // this cast and the listeners below.
            if(ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) ctx, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_ACCESS_FINE_LOCATION);
                return;
            }

            // The listeners are bound to the Activity and only log the outcome.
            mGeofencingClient.addGeofences(geofenceRequest, getGeofencePendingIntent())
                    .addOnSuccessListener((Activity) ctx, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void o) {
                            Log.i("NSP_SDK_GEOFENCE", "AJOUT REUSSIT");
                        }
                    })
                    .addOnFailureListener((Activity) ctx, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.i("NSP_SDK_GEOFENCE", "AJOUT ECHOUE");
                        }
                    })
                    .addOnCompleteListener((Activity) ctx, new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            Log.i("NSP_SDK_GEOFENCE", "GEOFENCE COMPLETE");
                        }
                    });

        } catch (Exception e) {
            Log.d("NSP_SDK", e.toString());
        }
    }

    private GeofencingRequest getGeofencingRequest(List<Geofence> list) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // A device already inside a fence when it is added gets an enter event at once.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(list);
        return builder.build();
    }


    /**
     * Built once and cached, so every registration sends transitions to the same service intent.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(ctx, GeofenceTransitionsIntentService.class);
        mGeofencePendingIntent = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }
    // MARK: callback

    public void sendNotifyCallback(int ErrorCode, String Request, String Response) {
        Log.i("NSPCORE", "NOTIFY CALLBACK");
    }
    
    // Quotes and escapes a value for the JSON text built below; null is sent as the text "null".
    private static String jsonString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Builds the tracking body as JSON text and posts it to pushUrl. A params block is added only
     * when from and to are both non-empty or params holds at least one entry. Example: from "A",
     * to "B" and empty params give "params":{"to":"B","from":"A"},.
     */
    public void sendTracking(String title, String Class, String event, String from, String to, Dictionary<String, String> params) {
        String jsonParams = "\"params\":{";

        boolean first = true;
        // Both ends must be non-empty; one alone is dropped.
        if(from != null && from.length() > 0 && to != null && to.length() > 0) {
            jsonParams += "\"to\":" + jsonString(to) + ",";
            jsonParams += "\"from\":" + jsonString(from);
            first = false;
        }

        if(params != null)
        {

            Enumeration<String> en = params.keys();
            while (en.hasMoreElements() )  {
                String elemKey = en.nextElement();
                String elemValue = params.get(elemKey);
                // first tracks whether a comma is needed; it also tells below whether the params
                // block has any content.
                if(first){
                    jsonParams += jsonString(elemKey) + ":" + jsonString(elemValue);
                    first = false;
                }else {
                    jsonParams += "," + jsonString(elemKey) + ":" + jsonString(elemValue);
                }
            }
        }

        // The trailing comma is needed because osVersion or login follows it in the data object.
        jsonParams += "},";


        String jsonUrl = "\"content\":{\"data\":[{";
        jsonUrl += "\"sdkSource\":\"Android\",";
        jsonUrl += "\"class\":" + jsonString(Class) + ",";
        jsonUrl += "\"userID\":" + jsonString(clientId) + ",";
        jsonUrl += "\"userAgent\":\"Android\",";
        jsonUrl += "\"eventType\":" + jsonString(event) + ",";

        jsonUrl += "\"osLanguage\":\"" + osLanguage + "\",";

        if(!first)
            jsonUrl += jsonParams;

        // login info
        if(userlogin.length() > 0)
        {
            jsonUrl += "\"login\":" + jsonString(userlogin) + ",";
        }

        // The UTC fields are formatted without time zone, then parsed in the default zone, and
        // read back by a default-zone Calendar, so getIsoDate prints the UTC fields.
        Date date = GetUTCdatetimeAsDate();

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String mydate = getIsoDate(c);

        // Short zone name of the device's default zone in the default locale, not of the UTC date
        // above.
        timeZone = new SimpleDateFormat("z", Locale.getDefault()).format(new Date());

        jsonUrl += "\"osVersion\":\"" + osVersion + "\",";
        jsonUrl += "\"title\":" + jsonString(title) + ",";
        jsonUrl += "\"date\":\"" + mydate + "\",";
        jsonUrl += "\"hid\":" + jsonString(appId) + ",";
        jsonUrl += "\"timezone\":\"" + timeZone + "\",";
        jsonUrl += "\"device\":\"" + device + "\",";
        jsonUrl += "\"screenSize\":\"" + screenSize + "\",";
        jsonUrl += "\"_site\":\"app android\",";
        jsonUrl += "\"sdkVersion\":\"" + sdkVersion + "\"";

        jsonUrl += "}]}";

        // The final shape is
        // {"app":…,"data":{"subaction":"tracking","userToken":…,"content":{"data":[{…}]}}}.
        String data = "{\"subaction\":\"tracking\",\"userToken\":" + jsonString(token) + "," + jsonUrl + "}";
        String getJsonInfo = "{\"app\":" + jsonString(appId) + "," + "\"data\":" + data + "}";

        try {
            // Parsing the text back checks it is valid JSON; a parse error is only printed and
            // nothing is sent.
            JSONObject json = new JSONObject(getJsonInfo);
            network.sendVolleyPost(this.pushUrl, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the current UTC time as lastContent and saves it with apply, which writes in the
     * background.
     */
    public void updateContentCallback(int ErrorCode, String Request, String Response) {
        Log.d("NSPCORE", "GOT IT : " + Request);

        Date date = GetUTCdatetimeAsDate();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        lastContent = getIsoDate(c);

        sharedPref.edit().putString(ctx.getString(R.string.lastContent), lastContent).apply();
    }

    /**
     * Sends the notification token and clientId, plus each params entry as a top-level field of
     * the data object, and routes the reply to createUserCallback.
     */
    public void createUser(Dictionary<String,String> params){
        String getJsonInfo = "{\"subaction\":\"createUser\",\"notificationToken\":" + jsonString(token);
        getJsonInfo += ",\"userToken\":" + jsonString(clientId);
        Enumeration<String> en = params.keys();
        while(en.hasMoreElements()){
            String dicKey = en.nextElement();
            getJsonInfo += "," + jsonString(dicKey) + ":" + jsonString(params.get(dicKey));
        }
        // The closing "}}" ends both the data object and the outer object.
        String getJsonData = "{\"app\":" + jsonString(appId) + ",\"data\":" + getJsonInfo + "}}";
        JSONObject json = null;
        try {
            json = new JSONObject(getJsonData);
            network.sendPost(pushUrl, json, "createUserCallback");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A reply without "userToken" throws JSONException, which is silently caught and leaves
     * clientId unchanged. Saving the token makes hasUserRegistered true.
     */
    public void createUserCallback(int ErrorCode, String Request, String Response) {
        try {
            JSONObject json = new JSONObject(Response);
            if (json.get("userToken") != null) {
                clientId = (String) json.get("userToken");

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(ctx.getString(R.string.userUUID), clientId);
                editor.commit();
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Example: 9:05:07 and 340 ms print as "09:05:07.34Z". Milliseconds are divided by 10, so only
     * two digits show. Dates from GetUTCdatetimeAsDate carry whole seconds, so they print ".00".
     */
    public static String getIsoDate(Calendar c) {
        return new StringBuffer()
                .append(c.get(Calendar.YEAR))
                .append("-")
                .append(twoDigit(c.get(Calendar.MONTH) + 1))
                .append("-")
                .append(twoDigit(c.get(Calendar.DAY_OF_MONTH)))
                .append("T")
                .append(twoDigit(c.get(Calendar.HOUR_OF_DAY)))
                .append(":")
                .append(twoDigit(c.get(Calendar.MINUTE)))
                .append(":")
                .append(twoDigit(c.get(Calendar.SECOND)))
                .append(".")
                .append(twoDigit(c.get(Calendar.MILLISECOND) / 10))
                .append("Z")
                .toString();
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives "07" and 12 gives "12"; negative values are left
     * as they are.
     */
    public static String twoDigit(int n) {
        return 0 <= n && n<10 ? "0" + String.valueOf(n) : String.valueOf(n);
    }

    static public Date GetUTCdatetimeAsDate()
    {
        //note: doesn't check for null
        return StringDateToDate(GetUTCdatetimeAsString());
    }

    /**
     * Current time formatted to whole seconds in UTC; milliseconds are dropped here.
     */
    static public String GetUTCdatetimeAsString()
    {
        final String utc = "UTC";
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone(utc));
        final String utcTime = sdf.format(date);

        return utcTime;
    }

    /**
     * Parses in the default zone and returns null if the text does not match the pattern.
     */
    static public Date StringDateToDate(String StrDate)
    {
        Date dateToReturn = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try
        {
            dateToReturn = dateFormat.parse(StrDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return dateToReturn;
    }

    @Override
    public void callbackSelector(int ErrorCode, String Request, String Response, String funcName) {
        if(funcName.equals("createUserCallback"))
        {
            createUserCallback(ErrorCode, Request, Response);
        }
        else if(funcName.equals("updateContentCallback"))
        {
            updateContentCallback(ErrorCode, Request, Response);
        }
        else if(funcName.equals("sendNotifyCallback"))
        {
            sendNotifyCallback(ErrorCode, Request, Response);
        }
        else if(funcName.equals("getGeozoneCallback"))
        {
            getGeozoneCallback(ErrorCode, Request, Response);
        }
        else if(funcName.equals("setGeoZoneManuallyWithIdCallback"))
        {
            // Manual geozone replies are handled the same way as fetched geozones.
            getGeozoneCallback(ErrorCode, Request, Response);
        }
        else if(funcName.equals("spParam"))
        {
            // Reloads pushUrl from preferences, using the default resource when none is stored.
            pushUrl = sharedPref.getString(ctx.getString(R.string.pushURL), ctx.getString(R.string.defaultUrl));
        }
    }
}
