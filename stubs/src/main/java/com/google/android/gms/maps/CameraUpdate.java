/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate, part of the
 * GoogleMap stand-in (the real one needs Google Play services on the device). It holds the new
 * target or the new zoom; null means that part of the camera stays as it is.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
