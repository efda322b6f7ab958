// Stand-in for Google Play services' location LocationListener: receives the fixes that the
// stand-in LocationClient forwards from the platform LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
