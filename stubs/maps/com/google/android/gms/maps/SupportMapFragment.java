/*
 * Stand-in for Google Maps (a renderer that needs the Play services app, and whose served
 * versions lack SupportMapFragment.getMap()). Only the members PBTMapScreen calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** A support Fragment whose view lists the map's markers, one row each. */
public class SupportMapFragment extends Fragment {
    private LinearLayout markerRows;
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        markerRows = new LinearLayout(getActivity());
        markerRows.setOrientation(LinearLayout.VERTICAL);
        return markerRows;
    }

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(markerRows);
        }
        return map;
    }
}
