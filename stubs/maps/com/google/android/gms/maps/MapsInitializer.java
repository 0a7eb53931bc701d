/*
 * Stand-in for Google Maps (a renderer that needs the Play services app, and whose served
 * versions lack SupportMapFragment.getMap()). Only the members PBTMapScreen calls.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /** Nothing to load for the stand-in; 0 is success. */
    public static int initialize(Context context) {
        return 0;
    }
}
