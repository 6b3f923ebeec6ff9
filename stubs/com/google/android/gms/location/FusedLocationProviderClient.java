// Stand-in for Google Play services' FusedLocationProviderClient: the last location comes from
// android.location.LocationManager, as a completed Task (its result may be null).
package com.google.android.gms.location;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final Activity activity;

    FusedLocationProviderClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Location> getLastLocation() {
        return new Task<>(LocationServices.getLastLocation(activity));
    }
}
