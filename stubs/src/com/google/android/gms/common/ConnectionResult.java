// Stand-in for Google Play services' ConnectionResult: only passed to
// OnConnectionFailedListener, which the stand-in LocationClient never calls.
package com.google.android.gms.common;

public final class ConnectionResult {
}
