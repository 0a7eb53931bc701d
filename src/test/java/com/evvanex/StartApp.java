/*
 * Resolves the activity that answers MAIN/LAUNCHER in this package, starts it under Robolectric
 * and prints its visible texts and any showing dialog. It then checks that the main screen came up
 * with its seven buttons visible. Finally it opens the local database and checks that the stored
 * car parks match PBTMainScreen.LOCATIONS_NAME_CODE in count.
 */
package com.evvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;

/**
 * The start: launches the manifest's MAIN/LAUNCHER screen in its host, Robolectric, against the
 * stand-in server, lets its first calls finish and prints the texts on the screen.
 * Run with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestCase {

    @Test
    public void launcherOpensAndDownloadsTheCarParks() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // The first match is taken; found.get(0) throws if no launcher activity is declared.
        launch.setClassName(app, found.get(0).activityInfo.name);
        Activity screen = start(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launch);

        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        AlertDialog dialog = dialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + dialogText());
        }

        assertTrue(screen instanceof PBTMainScreen);
        for (int id : new int[] {R.id.sign_btn, R.id.my_account_btn, R.id.book_parking_btn,
                R.id.location_list_btn, R.id.help_btn, R.id.quick_parking_btn, R.id.parking_session_btn}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        // The first download stored the stand-in server's car parks.
        DBAdapter db = new DBAdapter(screen).openRead();
        Cursor parks = db.fetchAllLocationsByOrder("name ASC");
        System.out.println("== car parks stored: " + parks.getCount());
        assertTrue(parks.getCount() > 0);
        // The number of stored rows must equal the length of the name/code array the main screen
        // holds.
        assertEquals(parks.getCount(), PBTMainScreen.LOCATIONS_NAME_CODE.length);
        parks.close();
        db.close();
    }

    /**
     * Hidden views and all their children are skipped. Each view prints its non-empty text, or
     * else its content description. The indent never grows, so the output is a flat depth-first
     * list.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
