/*
 * Builds a single text view in code with the app name and the installed version name, after asking
 * the application for its global tracker.
 */
package com.evvanex;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class PBTAboutScreen extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AnalyticsSampleApp) getApplication()).getTracker(
                AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);

        String version = "";
        try {
            // If the package lookup fails the version stays empty and the text ends with "Version
            // ".
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView about = new TextView(this);
        about.setText(getString(R.string.app_name) + "\nVersion " + version);
        setContentView(about);
    }
}
