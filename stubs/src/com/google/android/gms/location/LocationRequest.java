// Stand-in for Google Play services' LocationRequest: holds the interval and priority that the
// stand-in LocationClient hands to the platform LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long mInterval = 3600000;
    long mFastestInterval = 600000;
    int mPriority = 102; // balanced power accuracy

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        // Any value is kept, unlike the real class, which rejects unknown priorities.
        mPriority = priority;
        return this;
    }
}
