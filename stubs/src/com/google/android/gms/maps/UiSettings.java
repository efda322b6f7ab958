// Stand-in for the Google Maps Android API's UiSettings: only the my-location button switch of the
// stand-in GoogleMap (on by default).
package com.google.android.gms.maps;

public final class UiSettings {

    private final GoogleMap mMap;
    boolean mMyLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        mMap = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
        mMap.updateMyLocationButton();
    }
}
