package com.evvanex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tariff plan of a location: type 1 is built from tariff steps, type 2 from tariff segments.
 */
public class TariffPlan {

	private int type;

	public TariffPlan(JSONObject json) throws JSONException {
		this.type = json.getInt("type");
	}

	public int getType() {
		return type;
	}
}
