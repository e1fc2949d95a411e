/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.CameraPosition, part of the
 * maps stand-in (the real maps SDK needs Google Play services on the device). GoogleMap returns it
 * so a test can see where the camera was left.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
