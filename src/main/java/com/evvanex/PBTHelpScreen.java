/*
 * Shows a help screen whose links open web pages, an about screen, a phone call or a pre-filled
 * e-mail. onCreate first looks up the views and reads the phone number and the mobile and
 * car-registration label strings into fields. It then attaches click listeners that each pass a
 * URL resource to openWebURL or start another activity. The two help e-mail methods build the same
 * body from those labels, and add the user's number and first car registration when
 * PBTMainScreen.userCredential reports a login; they differ only in subject. onStart and onStop
 * report the visible period of the screen to Google Analytics.
 */
package com.evvanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvanex.utils.Utils;

public class PBTHelpScreen extends Activity {

    private ImageView facebook_icon;
    private ImageView twitter_icon;
    private ImageButton back_btn;
    private TextView visitPBTweb;
    private TextView termCondition;
    private TextView aboutApp;
    /**
     * Read once in onCreate and later passed to Uri.parse unchanged by dial; no scheme is added in
     * this class, so the resource text is used as the whole call URI.
     */
    private String CALL_US_NUMBER;

    /**
     * Label texts kept from onCreate; each help e-mail places the user's value directly after its
     * label, so any separator between them has to be part of the resource string.
     */
    private String help_mobile;
    private String help_car_reg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which return null until the help layout
        // is set as the content view.
        setContentView(R.layout.help);

        ((AnalyticsSampleApp) getApplication()).getTracker(
                AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);

        termCondition = (TextView) findViewById(R.id.termCondition);
        visitPBTweb = (TextView) findViewById(R.id.visitWeb);
        aboutApp = (TextView) findViewById(R.id.aboutApp);
        back_btn = (ImageButton) findViewById(R.id.back_btn);

        facebook_icon = (ImageView) findViewById(R.id.facebook_icon);
        twitter_icon = (ImageView) findViewById(R.id.twitter_icon);
        CALL_US_NUMBER = getString(R.string.help_phone_number);
        help_mobile = getResources().getString(R.string.help_mobile);
        help_car_reg = getResources().getString(R.string.help_car_reg);
        // The two social icons, the web link and the terms link all go through openWebURL and
        // differ only in which URL resource they read, at click time rather than here.
        facebook_icon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                openWebURL(getResources().getString(R.string.facebook_url));
            }

        });

        twitter_icon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                openWebURL(getResources().getString(R.string.twitter_url));
            }

        });

        visitPBTweb.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                openWebURL(getResources().getString(R.string.web_home_url));
            }

        });

        termCondition.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                openWebURL(getResources().getString(R.string.web_term_url));
            }

        });

        aboutApp.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens the about screen on top of this one; the help screen is not finished, so
                // leaving the about screen comes back here.
                startActivity(new Intent(PBTHelpScreen.this,
                        PBTAboutScreen.class));
            }

        });

        back_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Closes only this screen, returning to whichever activity started it.
                finish();
            }

        });

    }

    /**
     * Opens the given URL in a browser.
     */
    public void openWebURL(String inURL) {
        // ACTION_VIEW lets the system pick the app for the parsed URI; the scheme has to come from
        // the resource text itself, as none is added here.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(inURL));

        this.startActivity(browse);
    }

    /**
     * Starts an empty plain-text e-mail.
     */
    public void sendSimpleEmail(View button) {
        // No recipient, subject or body is set, so the mail app opens blank; the View argument is
        // not read.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        startActivity(emailIntent);
    }

    /**
     * Creates the Intent and starts the Email activity.
     */
    public void sendHelpEmailFeedBack(View button) {
        String emailContent = "";

        // Logged in, the body reads label plus number, newline, label plus formatted first car
        // registration, newline, the device label, a space and the app version.
        if (PBTMainScreen.userCredential.isLogin()) {
            emailContent = help_mobile
                    + PBTMainScreen.userCredential.getPassMsisdn()
                    + "\n"
                    + help_car_reg
                    + Utils.formatCarReg(PBTLoginScreen.userAccountDetails
                            .getCarReg1())
                    + "\n"
                    + getString(R.string.help_from_device)
                    + " "
                    + Utils.getAppVersion(this);
        } else {

            // Logged out, each label stands alone on its own line with no value after it, followed
            // by the same device and version line.
            emailContent = help_mobile + "\n" + help_car_reg + "\n"
                    + getString(R.string.help_from_device) + " "
                    + Utils.getAppVersion(this);
        }
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes an array of recipients, so the single address resource is wrapped in a
        // one-element array.
        String[] aEmailList = { getResources().getString(
                R.string.email_address) };

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources()
                .getString(R.string.email_subject_feed_back));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailContent);
        emailIntent.setType("plain/text");
        startActivity(emailIntent);
    }

    /**
     * Creates the Intent and starts the Email activity.
     */
    public void sendHelpEmailHelp(View button) {
        String emailContent = "";

        // Builds exactly the same body as sendHelpEmailFeedBack; only the subject resource
        // differs, so a change to the body format has to be made in both methods.
        if (PBTMainScreen.userCredential.isLogin()) {
            emailContent = help_mobile
                    + PBTMainScreen.userCredential.getPassMsisdn()
                    + "\n"
                    + help_car_reg
                    + Utils.formatCarReg(PBTLoginScreen.userAccountDetails
                            .getCarReg1())
                    + "\n"
                    + getString(R.string.help_from_device)
                    + " "
                    + Utils.getAppVersion(this);
        } else {

            emailContent = help_mobile + "\n" + help_car_reg + "\n"
                    + getString(R.string.help_from_device) + " "
                    + Utils.getAppVersion(this);
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String[] aEmailList = { getResources().getString(
                R.string.email_address) };

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources()
                .getString(R.string.email_subject_help));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailContent);
        emailIntent.setType("plain/text");
        startActivity(emailIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so that each visible session of this screen is
        // reported.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    public void dial(View v) {

        // Asks for confirmation first; the call intent is fired only from the positive button,
        // while the negative button does nothing and lets the dialog close.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.call_to_call_center))
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(Intent.ACTION_CALL,
                                        Uri.parse(CALL_US_NUMBER)));
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // CANCELED
                            }
                        }).setTitle(getString(R.string.dialog_name)).show();

    }

}
