// Stand-in for the Google Maps Android API's MapView: a plain vertical LinearLayout holding one
// stand-in GoogleMap, for running the app under Robolectric; no map is rendered. From the top it
// shows the my-location Button ("現在地", only while the map enables it), the info window (a
// FrameLayout) and the markers, one clickable TextView row per marker, its text the title.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MapView extends LinearLayout {

    final Button mMyLocationButton;
    final FrameLayout mInfoWindow;
    final LinearLayout mMarkerRows;
    private final GoogleMap mMap;

    public MapView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mMyLocationButton = new Button(context);
        mMyLocationButton.setText("現在地");
        mMyLocationButton.setVisibility(View.GONE);
        mInfoWindow = new FrameLayout(context);
        mMarkerRows = new LinearLayout(context);
        mMarkerRows.setOrientation(VERTICAL);
        addView(mMyLocationButton);
        addView(mInfoWindow);
        addView(mMarkerRows);
        mMap = new GoogleMap(this);
    }

    /**
     * These lifecycle calls do nothing here, unlike the real MapView.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
