/*
 * Stand-in for Google Maps (a renderer that needs the Play services app, and whose served
 * versions lack SupportMapFragment.getMap()). Only the members PBTMapScreen calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target, a new zoom, or both (null keeps the current one). */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
