/*
 * Hosts the account area as a tabbed screen that embeds three activities, account settings, top-up
 * and mobile registration, and opens on the top-up tab. Each tab change hides the soft keyboard,
 * so input started in one tab's form does not stay open over the next. The options menu opens the
 * location list or the help screen. The sign-out dialog clears the login flag held in
 * PBTMainScreen's shared userCredential and then closes this activity.
 */
package com.evvanex;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

public class MyAccountTabs extends TabActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaccount_tabs);

        Resources res = getResources(); // Resource object to get Drawables
        final TabHost tabHost = getTabHost(); // The activity TabHost
        TabHost.TabSpec spec; // Reusable TabSpec for each tab
        Intent intent; // Reusable Intent for each tab

        // Each tab runs its own activity, started from the Intent given to setContent. The tag
        // passed to newTabSpec is the id later handed to onTabChanged.
        intent = new Intent().setClass(this, PBTAccountSettingScreen.class);
        spec = tabHost.newTabSpec("account setting").setIndicator("Account Settings",
                res.getDrawable(R.drawable.ic_tab_account_setting)).setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, PBTTopUpScreen.class);
        spec = tabHost.newTabSpec("topup").setIndicator("Topup", res.getDrawable(R.drawable.ic_tab_topup)).setContent(
                intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, PBTRegisterMobileScreen.class);
        spec = tabHost.newTabSpec("mobile register").setIndicator("Mobiles", res.getDrawable(R.drawable.ic_tab_register))
                .setContent(intent);
        tabHost.addTab(spec);
        // Indexes are zero-based in the order the tabs were added, so 1 selects the Topup tab. The
        // change listener is attached after this call, so this first selection does not run it.
        tabHost.setCurrentTab(1);
        // hide the soft keyboard whenever the tab changes
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(final String tabId) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden for the TabHost's window, so a field left focused in the
                // previous tab does not keep it open.
                imm.hideSoftInputFromWindow(tabHost.getWindowToken(), 0);
            }
        });
    }

    /**
     * Paints every tab indicator the default grey first and then only the current one dark, so
     * exactly one tab looks selected. It has to be called again whenever the selection changes.
     */
    public static void setTabColor(final TabHost tabhost) {
        for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
            tabhost.getTabWidget().getChildAt(i)
                    .setBackgroundColor(Color.parseColor("#cccccc")); // default tab color
        }

        tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab())
                .setBackgroundColor(Color.parseColor("#333333")); // selected tab color
    }

    public void setSignOut() {
        // Does nothing when the user is not logged in; otherwise it asks for confirmation before
        // signing out.
        if (PBTMainScreen.userCredential.isLogin()) {

            final AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);
            myBuilder.setTitle("Sign Out");
            myBuilder.setMessage("Are you sure you want to sign out of ParkByText?");
            myBuilder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });
            myBuilder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {

                    // The flag on the shared static credential is cleared before finishing, so
                    // screens that read it afterwards see the user as signed out.
                    PBTMainScreen.userCredential.setIsLogin(false);

                    MyAccountTabs.this.finish();

                }
            });

            myBuilder.show();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu4, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // The two handled items return true to consume the selection; any other id returns false,
        // so normal menu processing continues.
        if (itemId == R.id.locations) {
            final Intent intent = new Intent(this, PBTLocationListScreen.class);
            intent.putExtra("pageFromMap", false);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.helps) {
            startActivity(new Intent(this, PBTHelpScreen.class));
            return true;
        } else {
            return false;
        }

    }
}
