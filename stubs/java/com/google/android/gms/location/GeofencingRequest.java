/*
 * Stand-in for Play services' geofencing (README.md): the real one needs Google Play services
 * on the device. Geofences are kept by request id, as a device would keep them.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {

    public static final int INITIAL_TRIGGER_ENTER = 1;

    final List<Geofence> geofences = new ArrayList<>();

    public static final class Builder {
        private final GeofencingRequest request = new GeofencingRequest();

        /** The initial trigger matters only to a device watching location. */
        public Builder setInitialTrigger(int initialTrigger) {
            return this;
        }

        public Builder addGeofences(List<Geofence> list) {
            request.geofences.addAll(list);
            return this;
        }

        public GeofencingRequest build() {
            return request;
        }
    }
}
