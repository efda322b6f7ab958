// Stand-in for the Google Maps Android API's CameraPosition: the target and zoom that the
// stand-in GoogleMap keeps; no map is rendered.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** Zoom is 0 unless set. */
    public static final class Builder {
        private LatLng mTarget;
        private float mZoom;

        public Builder() {
        }

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public CameraPosition build() {
            // A null target is kept here; the Maps API rejects it.
            return new CameraPosition(mTarget, mZoom);
        }
    }
}
