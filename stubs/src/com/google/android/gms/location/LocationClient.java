// Stand-in for Google Play services' LocationClient: connects at once and takes its location
// updates from the platform LocationManager (under Robolectric, the ShadowLocationManager).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

    private final Context mContext;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private android.location.LocationListener mPlatformListener;

    public LocationClient(Context context,
                          GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        // The failed listener is dropped, unlike the real client, which reports connection
        // failures to it.
        mContext = context;
        mCallbacks = callbacks;
    }

    /** Connects synchronously: onConnected(null) has run when this returns. */
    public void connect() {
        mCallbacks.onConnected(null);
    }

    /** Stops the updates; onDisconnected is not called, as with the real client. */
    public void disconnect() {
        removeUpdates();
    }

    /**
     * High accuracy asks the GPS provider, anything else the network provider. Without location
     * permission or without that provider nothing is requested and no fix will come.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        // Works unconnected, unlike the real client, which throws IllegalStateException.
        removeUpdates();
        String provider = request.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        try {
            locationManager().requestLocationUpdates(provider, request.mInterval, 0, platformListener);
            mPlatformListener = platformListener;
        } catch (SecurityException e) {
            // no location permission: no updates
        } catch (IllegalArgumentException e) {
            // no such provider: no updates
        }
    }

    private void removeUpdates() {
        if (mPlatformListener != null) {
            try {
                locationManager().removeUpdates(mPlatformListener);
            } catch (SecurityException e) {
                // nothing was registered
            }
            mPlatformListener = null;
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }
}
