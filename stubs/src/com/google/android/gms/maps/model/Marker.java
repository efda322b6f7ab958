// Stand-in for the Google Maps Android API's Marker: an id and a title. The stand-in GoogleMap
// makes each one (as a subclass) and shows it as a row of its MapView; remove() takes it away.
package com.google.android.gms.maps.model;

public abstract class Marker {

    private final String mId;
    private final String mTitle;

    protected Marker(String id, String title) {
        mId = id;
        mTitle = title;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public abstract void remove();
}
