/*
 * Holds one location's code, name, coordinates and whether the map should draw it; every field is
 * set once in the constructor and only read afterwards.
 */
package com.evvanex.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A car park as the map shows it.
 */
public class MapLocation {

	private String code;
	private String name;
	private LatLng latLng;
	private boolean showOnMap;

	public MapLocation(String code, String name, LatLng latLng, boolean showOnMap) {
		this.code = code;
		this.name = name;
		this.latLng = latLng;
		this.showOnMap = showOnMap;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public boolean isShowOnMap() {
		return showOnMap;
	}
}
