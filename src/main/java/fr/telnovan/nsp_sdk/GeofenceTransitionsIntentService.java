package fr.telnovan.nsp_sdk;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Started by Play services' geofencing, through NspCore's PendingIntent, on each transition.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("NSP_SDK_GEOFENCE", "TRANSITION " + (intent != null ? intent.getExtras() : null));
    }
}
