// Stand-in for the Google Maps Android API's MarkerOptions: the title (and position) of a marker
// to add to the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    /** Read by GoogleMap.addMarker. */
    public String getTitle() {
        return mTitle;
    }
}
