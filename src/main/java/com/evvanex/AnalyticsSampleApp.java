/*
 * Keeps an application-wide cache of Google Analytics trackers, one per TrackerName value, each
 * built the first time it is asked for. APP_TRACKER is configured from a string resource and the
 * other two from XML resources.
 */
package com.evvanex;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsSampleApp extends Application {
    public static int GENERAL_TRACKER = 0;
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker configured from the global tracker XML.
        ECOMMERCE_TRACKER, // Tracker configured from the ecommerce tracker XML.
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so that two callers asking for the same missing tracker cannot both build and
     * store one. The activity is read only for its resources, and only when APP_TRACKER is being
     * built.
     */
    synchronized Tracker getTracker(TrackerName trackerId, Activity activity) {

        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.enableAutoActivityReports(this);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            
            Tracker t;
            if(trackerId == TrackerName.APP_TRACKER){
            	t = analytics.newTracker(activity.getResources().getString(R.string.ga_tracker_id));
            }
            else if(trackerId == TrackerName.GLOBAL_TRACKER) {
            	t = analytics.newTracker(R.xml.global_tracker);
            }
            else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            
            // Every tracker built here has advertising id collection turned off before it is
            // cached.
            t.enableAdvertisingIdCollection(false);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

}
