// Stand-in for Google Play services' FusedLocationProviderApi: the last location comes from
// android.location.LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        return LocationServices.getLastLocation(client.getContext());
    }
}
