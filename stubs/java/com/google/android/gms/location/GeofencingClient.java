/*
 * Stand-in for Play services' geofencing (README.md): the real one needs Google Play services
 * on the device. Geofences are kept by request id, as a device would keep them.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class GeofencingClient {

    /** The device's geofences by request id. */
    static final Map<String, Geofence> REGISTERED = new LinkedHashMap<>();

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (REGISTERED) {
            for (Geofence geofence : request.geofences) {
                REGISTERED.put(geofence.getRequestId(), geofence);
            }
        }
        return Tasks.forResult(null);
    }
}
