// Stand-in for Google Play services' ConnectionResult: the reason a GoogleApiClient failed to
// connect. The stand-in client answers from the device's LocationManager and never fails, so none
// is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
