/*
 * Stand-in for Google Maps (a renderer that needs the Play services app, and whose served
 * versions lack SupportMapFragment.getMap()). Only the members PBTMapScreen calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }
}
