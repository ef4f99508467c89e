/*
 * Stand-in for Play services' geofencing (README.md): the real one needs Google Play services
 * on the device. Geofences are kept by request id, as a device would keep them.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient();
    }
}
