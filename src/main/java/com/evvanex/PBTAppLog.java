/*
 * Shows a pending app pass handed over through the static appPass and asks the server, by the
 * pass's reference, whether it was logged. The first creation while isAutoCheckingPass is false
 * starts this check automatically. getAPILogCallDidFinish forwards to PBTConfirmationScreen on
 * success or code 1301; otherwise it offers to recreate the pass. createParkingPass submits the
 * recreated pass and createPassForAccountCallDidFinish handles its reply. The caller must set
 * appPass before starting this activity, and both statics outlive it, while onDestroy removes
 * every stored app pass from the database.
 */
package com.evvanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evvanex.common.Constants;
import com.evvanex.exceptions.PBTException;
import com.evvanex.model.AppPass;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PBTAppLog extends Activity
{
    /**
     * Set by the screen that starts this one; if it is null at creation, the activity finishes
     * immediately.
     */
    private static AppPass appPass;
    /**
     * The first onCreate that starts a check sets this to true, and nothing in this class resets
     * it. Later creations therefore only show the check button, unless another screen clears it
     * through setIsAutoCheckingPass.
     */
    private static Boolean isAutoCheckingPass = false;

    private TextView app_log_location_name;
    private TextView app_log_summary;
    private TextView app_log_total_fee;
    private TextView app_log_start_time;
    private TextView app_log_end_time;
    private TextView app_log_car_reg;
    private WebView gif_webView;
    private ImageButton applog_check_btn;
    private LinearLayout loading_layout;

    /**
     * One helper per endpoint: the log lookup and the pass recreation, each with its own dialogs,
     * which onDestroy clears.
     */
    private PbtRemoteCall remoteCallGetAPILog;
    private PbtRemoteCall remoteCallCreateParking;

    private DBAdapter dbAdapter;

    public static Boolean getIsAutoCheckingPass()
    {
        return isAutoCheckingPass;
    }

    public static void setIsAutoCheckingPass(Boolean isAutoCheckingPass)
    {
        PBTAppLog.isAutoCheckingPass = isAutoCheckingPass;
    }

    public static AppPass getAppPass()
    {
        return appPass;
    }

    public static void setAppPass(AppPass appPass)
    {
        PBTAppLog.appPass = appPass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_log);

        ((AnalyticsSampleApp) getApplication()).getTracker(AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);

        app_log_location_name = (TextView) findViewById(R.id.app_log_location_name);
        app_log_summary = (TextView) findViewById(R.id.app_log_summary);
        app_log_total_fee = (TextView) findViewById(R.id.app_log_total_fee);
        app_log_start_time = (TextView) findViewById(R.id.app_log_start_time);
        app_log_end_time = (TextView) findViewById(R.id.app_log_end_time);
        app_log_car_reg = (TextView) findViewById(R.id.app_log_car_reg);
        gif_webView = (WebView) findViewById(R.id.gif_webView);
        applog_check_btn = (ImageButton) findViewById(R.id.applog_check_btn);
        loading_layout = (LinearLayout) findViewById(R.id.loading_layout);

        dbAdapter = new DBAdapter(this);
        remoteCallGetAPILog = new PbtRemoteCall(this, PbtRemoteCall.API_GET_API_LOG);
        remoteCallCreateParking = new PbtRemoteCall(this, PbtRemoteCall.API_CREATE_PASS_FOR_ACCOUNT);

        // Without a pass there is nothing to show or check, so the screen closes.
        if (appPass == null)
        {
            finish();
        }
        else
        {
            // set the values of user interface
            app_log_location_name.setText(appPass.getLocationName());
            app_log_summary.setText(appPass.getSummary());
            // The fee string holds minor units: "250" parses to 250.0 and becomes 2.5 before
            // two-decimal formatting and the currency prefix. A non-numeric fee throws
            // NumberFormatException here.
            app_log_total_fee.setText(getString(R.string.currency) + Utils.formatDouble2d(Double.parseDouble(appPass.getPassFee()) / 100.0));
            // The start time is parsed and reformatted for display, while the end time below is
            // shown exactly as stored.
            app_log_start_time.setText(Utils.buildDateTimeForDisplay(this, Utils.stringToDate(appPass.getDateFrom())));
            app_log_end_time.setText(appPass.getDateTo());
            app_log_car_reg.setText(appPass.getCarReg());

            // check pass
            if (!isAutoCheckingPass)
            {
                // Set before the call so that a recreated activity, for example after rotation,
                // does not start a second automatic check.
                isAutoCheckingPass = true;
                checkPass();
            }
            else
            {
                // Skipping the automatic check still leaves the user a way to check, because
                // hiding the loading row makes the check button visible.
                hideLoadingLayout();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        // Reloads the animated loading GIF from the app assets on every start, with a transparent
        // background so it sits on the layout behind it.
        gif_webView.loadUrl("file:///android_asset/loading.gif" );
        gif_webView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes every stored app pass, not just this one, whenever the activity is destroyed.
        // That includes destruction after a successful forward to the confirmation screen.
        dbAdapter.open();
        dbAdapter.deleteAllAppPass();
        dbAdapter.close();

        Utils.clearDialog(remoteCallGetAPILog.getAlertDialog());
        Utils.clearProgressDialog(remoteCallGetAPILog.getProgressDialog());
        Utils.clearDialog(remoteCallCreateParking.getAlertDialog());
        Utils.clearProgressDialog(remoteCallCreateParking.getProgressDialog());
    }

    /**
     * Sends only the pass reference under "apiRef", and the value string ends with '#' after that
     * single value. The call runs in the background, with the in-layout loading row shown instead
     * of a progress dialog.
     */
    public void checkPass()
    {
        String apiRef = appPass.getPassRefId();

        // show loading
        showLoadingLayout();

        try
        {
            // setup http key list parameters
            List<String> httpKeyList = new ArrayList<String>();
            String searchString = apiRef + "#";
            httpKeyList.add("apiRef");

            // start call
            remoteCallGetAPILog.setHttpKeyList(httpKeyList);
            remoteCallGetAPILog.setProgressDialogTitle(getString(R.string.dtitle_check_pass));
            remoteCallGetAPILog.setInBackground(true);

            remoteCallGetAPILog.StartCall(this, searchString, remoteCallGetAPILog.getPBT_URL()
                    + getString(R.string.PBT_GET_API_LOG));
        }
        catch (Exception e)
        {
            Utils.showAlertOkFinish(this, getString(R.string.dialog_name), getString(R.string.dialog_check_pass_fail));
        }
    }

    /**
     * Has the signature that a layout android:onClick attribute needs; the view argument is
     * ignored.
     */
    public void checkPass(View v)
    {
        checkPass();
    }

    ///////////////////////////////////// start create parking pass
    ///////////////////////////////////// ///////////////////////////////////////////////

    public void createParkingPass()
    {
        // Resubmits the stored pass with all thirteen of its fields. The start date is first
        // passed to Utils.compareDates, and any PBTException raised in this block is caught below;
        // other exceptions are not caught here.
        try
        {
            List<String> httpKeyList = new ArrayList<String>();

            // validate the pass start date before recreating the pass
            Utils.compareDates(this, Utils.stringToDate(appPass.getDateFrom()));

            // build the request parameters
            String searchString = appPass.getUserId() + "#" +
                                  appPass.getLocationId() + "#" +
                                  appPass.getDateFrom() + "#" +
                                  appPass.getPeriodType() + "#" +
                                  appPass.getPeriodCount() + "#" +
                                  appPass.getCarReg() + "#" +
                                  appPass.getPassMsisdn() + "#" +
                                  appPass.getPassFee() + "#" +
                                  appPass.getControllerId() + "#" +
                                  appPass.getMethod() + "#" +
                                  appPass.getTariffId() + "#" +
                                  appPass.getPassMsisdnPassword() + "#" +
                                  appPass.getPassRefId();

            // Keys are added in exactly the order of the '#'-joined values above, thirteen of each
            // from userId to apiRef. Adding a field means changing both lists at the same
            // position.
            httpKeyList.add("userId");
            httpKeyList.add("locationId");
            httpKeyList.add("dateFrom");
            httpKeyList.add("periodType");
            httpKeyList.add("periodCount");
            httpKeyList.add("carReg");
            httpKeyList.add("passMsisdn");
            httpKeyList.add("passFee");
            httpKeyList.add("controllerId");
            httpKeyList.add("method");
            httpKeyList.add("tariffId");
            httpKeyList.add("passMsisdnPassword");
            httpKeyList.add("apiRef");

            // start call
            remoteCallCreateParking.setHttpKeyList(httpKeyList);
            remoteCallCreateParking.setProgressDialogTitle(getString(R.string.dtitle_submit_parking));
            // A foreground call with a progress dialog, unlike the background log check.
            remoteCallCreateParking.setInBackground(false);

            remoteCallCreateParking.StartCall(this, searchString, remoteCallCreateParking
                    .getPBT_URL() + getString(R.string.PBT_CREATE_PASS_FOR_ACCOUNT));
        }
        catch (PBTException e)
        {
            // A PBTException here is reported with the recreate-timeout message rather than the
            // general check-failure one.
            Utils.showAlertOkFinish(this, getString(R.string.dialog_name),
                    getString(R.string.dialog_check_pass_fail_recreate_timeout));
        }
    }

    ///////////////////////////////////// end create parking pass
    ///////////////////////////////////// ///////////////////////////////////////////////

    public void skipCheck(View view)
    {
        // Cancels any pass recreation in progress and clears the parking session screen's
        // auto-call flag before offering to go there.
        remoteCallCreateParking.CancelCall();
        PBTParkingSessionScreen.setIsAutoCall(false);

        Utils.showAlertOkCancelFinishStartAct(this, getString(R.string.app_pass_log_title),
                getString(R.string.dialog_check_pass_fail_skip), new Intent(this,
                        PBTParkingSessionScreen.class));
    }

    private void showAlertOkCancelCreatePass(String responseText)
    {
        // Shown when the log check does not succeed, with the server's responseText under
        // "Reason:". Only Ok acts, by recreating the pass. Cancel and dismissal do nothing, which
        // leaves the check button visible so the user can check again or skip.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(getString(R.string.dialog_check_pass_fail_recreate) + "\nReason:\n" + responseText);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        createParkingPass();
                    }
                });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });

        dialog.setTitle(getString(R.string.dialog_name));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
            }
        });

        dialog.show();
    }

    private void showLoadingLayout()
    {
        // Passes 45 as the loading row's height and hides the check button at the same time, so a
        // second check cannot start while one is running.
        Utils.setLayoutHeight(this, loading_layout, 45, false);
        applog_check_btn.setVisibility(ImageButton.INVISIBLE);
    }

    private void hideLoadingLayout()
    {
        // Collapses the loading row to height 0 and brings the check button back.
        Utils.setLayoutHeight(this, loading_layout, 0, false);
        applog_check_btn.setVisibility(ImageButton.VISIBLE);
    }

    ///////////////////////////////////// start call's back methods
    ///////////////////////////////////// ///////////////////////////////////////////////

    public void getAPILogCallNetWorkErrorDidFinish()
    {
        // A network failure only restores the button so the user can retry; no alert is shown.
        hideLoadingLayout();
    }

    /**
     * Does nothing, so the loading row stays shown and the check button stays hidden.
     */
    public void getAPILogCallErrorDidFinish()
    {
    }

    public void getAPILogCallDidFinish(String result)
    {
        try
        {
            JSONObject responseObject = new JSONObject(result);
            // getInt and getString throw JSONException when a key is missing or has the wrong
            // type, which sends control to the handler below.
            int responseCode = responseObject.getInt("responseCode");
            String responseText = responseObject.getString("responseText");

            // Code 1301 is accepted alongside the success constant; both forward the same pass to
            // the confirmation screen and close this one.
            if (responseCode == Constants.RESPONSE_CODE_SUCCESS || responseCode == 1301)
            {
                PBTConfirmationScreen.setAppPass(appPass);
                startActivity(new Intent(this, PBTConfirmationScreen.class));
                finish();
            }
            else
            {
                hideLoadingLayout();
                // Any other code asks whether to recreate the pass, showing the server's text as
                // the reason.
                showAlertOkCancelCreatePass(responseText);
            }
        }
        catch (JSONException e)
        {
            // An unreadable reply clears the parking session screen's auto-call flag and shows an
            // alert that carries an intent for that screen; the generic Exception handler below
            // does the same.
            PBTParkingSessionScreen.setIsAutoCall(false);
            Utils.showAlertOkFinishStartAct(this, getString(R.string.dialog_name),
                    getString(R.string.dialog_check_pass_fail), new Intent(this,
                            PBTParkingSessionScreen.class));
        }
        catch (Exception e)
        {
            PBTParkingSessionScreen.setIsAutoCall(false);
            Utils.showAlertOkFinishStartAct(this, getString(R.string.dialog_name),
                    getString(R.string.dialog_check_pass_fail), new Intent(this,
                            PBTParkingSessionScreen.class));
        }
    }

    public void createPassForAccountCallNetWorkErrorDidFinish()
    {
    }

    public void createPassForAccountCallErrorDidFinish(String errorResponse)
    {
        // An error from the recreate call ignores errorResponse and shows only the generic failure
        // message.
        Utils.showAlertOkFinish(this, getString(R.string.dialog_name),
                getString(R.string.dialog_recreate_pass_failed));
    }

    public void createPassForAccountCallDidFinish(String result)
    {
        // get json result
        try
        {
            JSONObject responseObject = new JSONObject(result);
            int responseCode = responseObject.getInt("responseCode");
            String responseText = responseObject.getString("responseText");

            // check response code
            if (responseCode == Constants.RESPONSE_CODE_SUCCESS)
            {
                // A success code can still carry "-1" or "Duplicate Pass." (case-insensitive) as
                // its text. In that case nothing happens, and the user stays on this screen with
                // the check button available.
                if (responseText.equalsIgnoreCase("-1") || responseText.equalsIgnoreCase("Duplicate Pass.")) {
                    // recreate parking pass failed....
                } else {
                    // delete after create parking pass
                    dbAdapter.open();
                    // Removes all stored app passes once the recreated pass is accepted, before
                    // forwarding.
                    dbAdapter.deleteAllAppPass();
                    dbAdapter.close();

                    // Google analytics for alert
                    Tracker t = ((AnalyticsSampleApp) getApplication()).getTracker(
                            AnalyticsSampleApp.TrackerName.APP_TRACKER, this);
                    // Reports the success alert as a ui_action event on the app tracker.
                    t.send(new HitBuilders.EventBuilder().setCategory("ui_action")
                            .setAction("show_alert").setLabel("Success Alert").build());

                    // set final pass
                    PBTConfirmationScreen.setAppPass(appPass);
                    startActivity(new Intent(this, PBTConfirmationScreen.class));
                    finish();
                }
            }
            else
            {
                // When responseText is present, it is appended to the failure message.
                if (responseText != null)
                {
                    Utils.showAlertOkFinish(this, getString(R.string.dialog_name),
                            getString(R.string.dialog_recreate_pass_failed) + "\n" + responseText);
                }
                else
                {
                    Utils.showAlertOkFinish(this, getString(R.string.dialog_name),
                            getString(R.string.dialog_recreate_pass_failed));
                }
            }
        }
        catch (JSONException e)
        {
            Utils.showAlertOkFinish(this, getString(R.string.dialog_name),
                    getString(R.string.dialog_recreate_pass_failed));
        }
        catch (Exception e)
        {
            Utils.showAlertOkFinish(this, getString(R.string.dialog_name),
                    getString(R.string.dialog_recreate_pass_failed));
        }
    }

    ///////////////////////////////////// end call's back methods
    ///////////////////////////////////// ///////////////////////////////////////////////
}
