// Stand-in for the Google Maps Android API's GoogleMap: a plain map model for running the app
// under Robolectric; no map is rendered. It keeps the camera position, shows its markers, their
// info window and the my-location button as plain views of its MapView, and takes "my location"
// from the platform LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings(this);
    // Tokyo station.
    private CameraPosition mCamera = new CameraPosition.Builder()
            .target(new LatLng(35.681236, 139.767125)).zoom(10).build();
    private int mNextMarkerId;
    private boolean mMyLocationEnabled;
    private Marker mShownMarker;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;

    GoogleMap(MapView view) {
        mView = view;
        mView.mInfoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInfoWindow();
            }
        });
        mView.mMyLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMyLocationButton();
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.mPosition;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** There is no animation: the camera is set and the callback finishes before this returns. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        mCamera = update.mPosition;
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Ids are "m0", "m1", ... in the order the markers are added to this map. */
    public Marker addMarker(MarkerOptions options) {
        // Unlike the Maps API, the options' position is dropped here; a marker keeps only its
        // title.
        return new RowMarker("m" + mNextMarkerId++, options.getTitle());
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Unlike the Maps API, no location permission is checked here.
        mMyLocationEnabled = enabled;
        updateMyLocationButton();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mOnMyLocationButtonClickListener = listener;
    }

    /**
     * The newest last known location of the enabled providers of the platform LocationManager, or
     * null when there is none or no permission to read it.
     */
    public Location getMyLocation() {
        // Unlike the Maps API, which throws while the my-location layer is off, this ignores
        // setMyLocationEnabled.
        LocationManager lm = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (lm != null) {
            for (String provider : lm.getProviders(true)) {
                try {
                    Location location = lm.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    // no permission for this provider
                }
            }
        }
        return best;
    }

    void updateMyLocationButton() {
        boolean shown = mMyLocationEnabled && mUiSettings.mMyLocationButtonEnabled;
        mView.mMyLocationButton.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    void setCamera(double latitude, double longitude, float zoom) {
        mCamera = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom).build();
    }

    private void showInfoWindow(Marker marker) {
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView title = new TextView(mView.getContext());
            // Only the title is shown here; the Maps API's default window also shows the snippet.
            title.setText(marker.getTitle());
            window = title;
        }
        mView.mInfoWindow.removeAllViews();
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        // The window's own view takes taps too, like the whole window on a real map.
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInfoWindow();
            }
        });
        mView.mInfoWindow.addView(window);
        mShownMarker = marker;
    }

    private void clickInfoWindow() {
        if (mShownMarker != null && mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(mShownMarker);
        }
    }

    /** When the listener returns false, the camera then centres on my location, if any. */
    private void clickMyLocationButton() {
        if (mOnMyLocationButtonClickListener != null && mOnMyLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        Location location = getMyLocation();
        if (location != null) {
            setCamera(location.getLatitude(), location.getLongitude(), mCamera.zoom);
        }
    }

    /** A marker shown as a clickable row whose text is its title; a click opens its info window. */
    private final class RowMarker extends Marker {
        private final TextView mRow;

        RowMarker(String id, String title) {
            super(id, title);
            mRow = new TextView(mView.getContext());
            mRow.setText(title);
            mRow.setPadding(16, 16, 16, 16);
            mRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInfoWindow(RowMarker.this);
                }
            });
            mView.mMarkerRows.addView(mRow);
        }

        /** Also closes its info window if open; removing twice does nothing more. */
        @Override
        public void remove() {
            mView.mMarkerRows.removeView(mRow);
            if (mShownMarker == this) {
                mView.mInfoWindow.removeAllViews();
                mShownMarker = null;
            }
        }
    }
}
