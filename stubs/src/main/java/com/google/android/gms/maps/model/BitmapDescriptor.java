/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor, part of
 * the maps stand-in (the real maps SDK needs Google Play services on the device). It only keeps the
 * drawable's resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
