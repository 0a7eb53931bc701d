/*
 * Shows the final details of a pass handed over through the static appPass, which PBTAppLog sets
 * before starting this screen; with no pass, the screen finishes at once. The fields are filled in
 * the same way as PBTAppLog's summary, plus an optional discount row. clickOk returns to
 * PBTParkingSessionScreen with its auto-call flag cleared.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvanex.model.AppPass;
import com.evvanex.utils.Utils;

public class PBTConfirmationScreen extends Activity
{
    private static AppPass appPass;

    private TextView app_log_location_name;
    private TextView app_log_summary;
    private TextView app_log_total_fee;
    private TextView app_log_start_time;
    private TextView app_log_end_time;
    private TextView app_log_car_reg;
    private TextView app_log_discount;
    private TableRow app_log_discount_row;

    public static AppPass getAppPass()
    {
        return appPass;
    }

    public static void setAppPass(AppPass appPass)
    {
        PBTConfirmationScreen.appPass = appPass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmation_screen);

        app_log_location_name = (TextView) findViewById(R.id.app_log_location_name);
        app_log_summary = (TextView) findViewById(R.id.app_log_summary);
        app_log_total_fee = (TextView) findViewById(R.id.app_log_total_fee);
        app_log_start_time = (TextView) findViewById(R.id.app_log_start_time);
        app_log_end_time = (TextView) findViewById(R.id.app_log_end_time);
        app_log_car_reg = (TextView) findViewById(R.id.app_log_car_reg);
        app_log_discount = (TextView) findViewById(R.id.app_log_discount);
        app_log_discount_row =  (TableRow) findViewById(R.id.app_log_discount_row);

        if (appPass == null)
        {
            finish();
        }
        else
        {
            app_log_location_name.setText(appPass.getLocationName());
            app_log_summary.setText(appPass.getSummary());
            // The fee is stored in minor units and divided by 100, so "1000" becomes 10.0 before
            // formatting.
            app_log_total_fee.setText(getString(R.string.currency) + Utils.formatDouble2d(Double.parseDouble(appPass.getPassFee()) / 100.0));
            app_log_start_time.setText(Utils.buildDateTimeForDisplay(this, Utils.stringToDate(appPass.getDateFrom())));
            app_log_end_time.setText(appPass.getDateTo());
            app_log_car_reg.setText(appPass.getCarReg());

            // The discount row is made visible only for a non-null, non-empty discount summary;
            // otherwise it keeps the visibility set in the layout.
            if (appPass.getDisocuntSummary() != null && !appPass.getDisocuntSummary().isEmpty()) {
                app_log_discount.setText(appPass.getDisocuntSummary());
                app_log_discount_row.setVisibility(TableRow.VISIBLE);
            }
        }
    }

    public void clickOk(View v)
    {
        // Clears PBTParkingSessionScreen's auto-call flag before starting it, just as PBTAppLog
        // does before its own exits to that screen.
        PBTParkingSessionScreen.setIsAutoCall(false);
        startActivity(new Intent(this, PBTParkingSessionScreen.class));
        finish();
    }
}
