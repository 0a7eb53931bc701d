/*
 * Shows the cost of a mini-park session and, once the user confirms, sends the payment request.
 * The location and the user credential both arrive as parcels in the launching intent. onCreate
 * displays them and copies the entry and exit times into fields that processPayment later sends.
 * The service response picks the next screen, either the success screen, the failure screen or a
 * message alert, and this screen finishes when it moves on to success or failure.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvanex.common.Constants;
import com.evvanex.model.MiniParkLocation;
import com.evvanex.model.UserCredential;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PBTMiniParkConfirmPaymentScreen extends Activity {
    /**
     * Entry and exit times in milliseconds, filled by setMiniParkSessionDetailsOnScreen.
     * processPayment unboxes them, so that method must have run first.
     */
    Long entryTimeMilliSecond;
    Long exitTimeMilliSecond;

    private MiniParkLocation miniParkLocation;
    private UserCredential userCredential;
    private PbtRemoteCall processMiniParkPayment;
    private PbtRemoteCall callGetMiniParkSessionPrice;
    TextView location_info, entry_time, exit_time, account_balance, totalCost, summary;
    TextView mini_park_session_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minipark_confirm_payment);
        Utils.log("On Create Confirm Payment");
        mini_park_session_key = (TextView) findViewById(R.id.mini_park_confirm_payment_session_key);
        location_info = (TextView) findViewById(R.id.location_info);
        entry_time = (TextView) findViewById(R.id.entry_time);
        exit_time = (TextView) findViewById(R.id.exit_time);
        account_balance = (TextView) findViewById(R.id.account_balance);
        totalCost = (TextView) findViewById(R.id.cost);
        summary = (TextView) findViewById(R.id.summary);


        Bundle bundle = getIntent().getExtras();
        miniParkLocation = new MiniParkLocation();
        miniParkLocation = bundle.getParcelable("com.evvanex.model.MiniParkLocation");

        userCredential = new UserCredential();
        userCredential = bundle.getParcelable("com.evvanex.model.UserCredential");


        processMiniParkPayment = new PbtRemoteCall(PBTMiniParkConfirmPaymentScreen.this, PbtRemoteCall.PBT_PROCESS_MINI_PARK_PAYMENT);

        setMiniParkSessionDetailsOnScreen();
    }

    /**
     * Sends the payment for the displayed session. Amounts go out in the units the location
     * stores, not the divided-by-100 display figures: an amount of 250 with a fee of 30 sends
     * passFee 280 and amountPaid 250.
     */
    public void processPayment(View v) {

        Date exit = new Date(exitTimeMilliSecond);
        Date entry = new Date(entryTimeMilliSecond);

        List<String> content = new ArrayList<String>();
        // Twelve '#'-joined values, in the same order as the keys below. passFee carries amount
        // plus convenience fee, and amountPaid carries the amount alone. method and controllerId
        // are fixed at API_METHOD and CONTROLLER_ID.
        String input = miniParkLocation.getMiniParkSessionKey() + "#" + miniParkLocation.getLocationId() + "#"
                + userCredential.getUserId() + "#" + Utils.dateToString(entry) + "#" + Utils.dateToString(exit) + "#"
                + userCredential.getPassMsisdn() + "#" + userCredential.getPassMsisdnPassword() + "#"
                + (miniParkLocation.getAmountToPay() + miniParkLocation.getConvenienceFee()) + "#"
                + (miniParkLocation.getAmountToPay()) + "#" + miniParkLocation.getCarReg() + "#"
                + Constants.API_METHOD + "#" + Constants.CONTROLLER_ID;
        content.add("sessionKey");
        content.add("locationId");
        content.add("userId");
        content.add("entryTime");
        content.add("exitTime");
        content.add("passMsisdn");
        content.add("passMsisdnPassword");
        content.add("passFee");
        content.add("amountPaid");
        content.add("carReg");
        content.add("method");
        content.add("controllerId");

        // The key list goes to the call together with the input string, so the two must keep the
        // same count as well as the same order.
        processMiniParkPayment.setHttpKeyList(content);
        processMiniParkPayment.setProgressDialogTitle(getString(R.string.dtitle_pay_ticket));
        processMiniParkPayment.setInBackground(false);
        processMiniParkPayment.StartCall(PBTMiniParkConfirmPaymentScreen.this, input, processMiniParkPayment.getPBT_URL() + getString(R.string.PBT_PROCESS_MINIPARK_SESSION_PAYMENT));


    }

    public void backToParentScreen(View v) {
        this.finish();
    }

    /**
     * Fills the labels from the parcelled location and credential. The account balance is a string
     * parsed as a double, so a non-numeric balance throws here, during onCreate.
     */
    private void setMiniParkSessionDetailsOnScreen() {
        mini_park_session_key.setText(String.valueOf(miniParkLocation.getMiniParkSessionKey()));
        location_info.setText(miniParkLocation.getLocationName() + "/" + miniParkLocation.getLocationCode());
        entry_time.setText(Utils.dateToDisplayString(new Date(miniParkLocation.getEntryDatetimeMillisecond())));
        exit_time.setText(Utils.dateToDisplayString(new Date(miniParkLocation.getExitDatetimeMillisecond())));
        account_balance.setText(getString(R.string.currency) + Utils.formatDouble2d(Double.valueOf(Double.parseDouble(userCredential.getAccountBalance()))));

        entryTimeMilliSecond = miniParkLocation.getEntryDatetimeMillisecond();
        exitTimeMilliSecond = miniParkLocation.getExitDatetimeMillisecond();

        // Stored amounts are divided by 100 only for display, and because both are doubles the
        // division keeps fractions: amountToPay 250 and fee 30 become 2.5 and 0.3, with a total of
        // 2.8, each shown after the currency string.
        double amountToPay = miniParkLocation.getAmountToPay();
        double convenienceFee = miniParkLocation.getConvenienceFee();
        summary.setText(getString(R.string.currency) + Utils.formatDouble2d(Double.valueOf(amountToPay / 100)) + " + " + getString(R.string.currency) + Utils.formatDouble2d(Double.valueOf(convenienceFee / 100)));
        totalCost.setText(getString(R.string.currency) + Utils.formatDouble2d(Double.valueOf(amountToPay / 100 + convenienceFee / 100)));
    }

    /**
     * Network and service errors lead to the failure screen, the same as an unexpected response
     * code.
     */
    public void processMiniParkSessionCallNetWorkErrorDidFinish() {
        goToFailureScreen();
    }

    public void processMiniParkSessionCallErrorDidFinish() {
        goToFailureScreen();
    }

    /**
     * Parses the payment response. A response that is not valid JSON, or that lacks responseCode,
     * also goes to the failure screen after the exception is logged.
     */
    public void processMiniParkSessionCallDidFinish(String results) {
        try {
            JSONObject responseJsonData = new JSONObject(results);
            int responseCode = responseJsonData.getInt("responseCode");

            // 0 opens the success screen. INVALID_EXIT_TIME_PAID_ALREADY_CODE and
            // INSUFFICIENT_BALANCE_CODE show a message. MINIPARK_SETUP_API_FAILURE_CODE and every other
            // code go to the failure screen.
            if (responseCode == Constants.RESPONSE_CODE_SUCCESS) {
                // go to success screen
                Intent intent = new Intent(this, PBTMiniParkSuccess.class);
                intent.putExtra("com.evvanex.model.MiniParkLocation", miniParkLocation);
                startActivity(intent);
                // Finishing removes this screen, so the payment confirmation is not left on the
                // back stack behind the success screen.
                finish();
            } else if (responseCode == Constants.MINIPARK_SETUP_API_FAILURE_CODE) {
                goToFailureScreen();
            } else if (responseCode == Constants.INVALID_EXIT_TIME_PAID_ALREADY_CODE) {
                Utils.showAlertOkFinish(PBTMiniParkConfirmPaymentScreen.this, getString(R.string.dialog_name), getString(R.string.invalid_exit_time_paid_already));
            } else if (responseCode == Constants.INSUFFICIENT_BALANCE_CODE) {
                Utils.showAlertOkFinish(PBTMiniParkConfirmPaymentScreen.this, getString(R.string.dialog_name), getString(R.string.Insufficient_pbt_account_balance));
            } else {
                // payment failed
                goToFailureScreen();
            }
        } catch (JSONException exc) {
            Utils.log("JSONException = " + exc.toString());
            goToFailureScreen();
        } catch (Exception e) {
            Utils.log("Exception = " + e.toString());
            goToFailureScreen();
        }
    }

    /**
     * Hands the location to the failure screen and closes this one, so going back from there does
     * not return to the failed payment.
     */
    public void goToFailureScreen() {
        Intent intent = new Intent(this, PBTMiniParkFailure.class);
        intent.putExtra("com.evvanex.model.MiniParkLocation", miniParkLocation);
        startActivity(intent);
        finish();
    }

}
