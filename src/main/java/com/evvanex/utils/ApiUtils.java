/*
 * Builds request URLs and form parameters for two remote APIs from string resources. Callers join
 * a base URL with an endpoint and add fixed account fields to their own parameter list before
 * sending.
 */
package com.evvanex.utils;

import android.content.Context;

import com.evvanex.R;
import com.evvanex.common.Constants;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiUtils implements Constants {
	
	public static String getPBTApiUrl(Context context,String endPoint){
		String PBT_URL=context.getString(R.string.PBT_URL_LIVE);
		// Plain concatenation with no separator added, so the slash must come from the base URL or
		// the endpoint.
		return PBT_URL+endPoint;
	}
	
	public static String getPoamApiUrl(Context context,String endPoint){
		String POAM_URL=context.getString(R.string.POAM_URL_LIVE);
		return POAM_URL+endPoint;
	}
	
	/**
	 * Adds to the caller's list and returns that same list, so calling it twice on one list adds
	 * each field twice.
	 */
	public static ArrayList<NameValuePair> buildNameValuePairs(Context context,ArrayList<NameValuePair> nameValuePairs){
		nameValuePairs.add(new BasicNameValuePair("username", context.getString(R.string.API_NAME)));
		nameValuePairs.add(new BasicNameValuePair("password", context.getString(R.string.PASS_LIVE)));
		nameValuePairs.add(new BasicNameValuePair("channel", context.getString(R.string.API_CHANNEL)));		
		nameValuePairs.add(new BasicNameValuePair("method", String.valueOf(API_METHOD)));
		nameValuePairs.add(new BasicNameValuePair("controllerId", String.valueOf(CONTROLLER_ID)));		
		return nameValuePairs;
	}
}
