/*
 * Shows the priced ticket passed from the time-and-cost screen together with the user's account
 * balance, and sends the payment when processPayment is triggered. onCreate reads both parcels and
 * calls setTicketDetailsOnScreen, which also copies the entry and exit milliseconds into the
 * fields processPayment later reads, so it must run first. The outcome of the remote call arrives
 * through three methods: the two error callbacks open the failure screen, while
 * processVarioflexPaymentCallDidFinish branches on the response code. Opening the success or
 * failure screen also finishes this activity, so Back does not return to a payment already sent.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvanex.common.Constants;
import com.evvanex.model.UserCredential;
import com.evvanex.model.VarioflexLocation;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PBTVarioflexPayment extends Activity{

	TextView ticket_number, exit_time, entry_time, account_balance, totalCost, location_info, summary;
	UserCredential userCredential;
	/**
	 * These are null until setTicketDetailsOnScreen fills them, and processPayment unboxes both,
	 * so it depends on that call having run.
	 */
	Long entryTimeMilliSecond, exitTimeMilliSecond;
	VarioflexLocation varioflexLocation;
	PbtRemoteCall processVarioflexPayment;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.varioflex_payment);
		
		ticket_number = (TextView)findViewById(R.id.ticket_number);
		location_info = (TextView)findViewById(R.id.location_info);
		entry_time = (TextView)findViewById(R.id.entry_time);
		exit_time = (TextView)findViewById(R.id.exit_time);
		account_balance = (TextView)findViewById(R.id.account_balance);
		totalCost = (TextView)findViewById(R.id.cost);
		summary = (TextView)findViewById(R.id.summary);
		
		processVarioflexPayment =  new PbtRemoteCall(PBTVarioflexPayment.this, PbtRemoteCall.PBT_PROCESS_VARIOFLEX_PAYMENT);

		Bundle bundle = this.getIntent().getExtras();
		//get varioflex location from previous intent
		varioflexLocation = new VarioflexLocation();
		// The parcel replaces the empty instance built above and carries the amount, fee and times
		// priced on the previous screen.
		varioflexLocation = bundle.getParcelable("com.evvanex.model.VarioflexLocation");

		//get the user credential from last intent
		userCredential = new UserCredential();
		// Supplies the user id, pass credentials and account balance used on screen and in the
		// request.
		userCredential = bundle.getParcelable("com.evvanex.model.UserCredential");
		setTicketDetailsOnScreen();
	}
	
	public void processPayment(View v) {
		
		// The timestamps are sent as strings from Utils.dateToString, the same formatter the
		// pricing request used for its exit date.
		Date exitDatetime = new Date(Long.valueOf(exitTimeMilliSecond));
		Date entryDatetime = new Date(Long.valueOf(entryTimeMilliSecond));
		
	    List<String> httpKeyList;
		httpKeyList = new ArrayList<String>();
	    // Values are '#'-joined in httpKeyList order. passFee is amountToPay plus the convenience
	    // fee, both in cents: 1250 + 50 gives 1300. Method is API_METHOD and controllerId is
	    // CONTROLLER_ID.
	    // Reordering either list requires reordering the other.
	    String searchString = varioflexLocation.getTicketNumber() + "#" + varioflexLocation.getLocationId() + "#" + userCredential.getUserId() + "#" +  Utils.dateToString(entryDatetime) + "#" +
		Utils.dateToString(exitDatetime) + "#" + userCredential.getPassMsisdn() + "#"+userCredential.getPassMsisdnPassword() + "#" +(varioflexLocation.getAmountToPay() + varioflexLocation.getConvenienceFee()) + "#" + 
		varioflexLocation.getAmountToPay() + "#" + Constants.API_METHOD + "#" + Constants.CONTROLLER_ID;
	    
		httpKeyList.add("ticketId");
		httpKeyList.add("locationId");
		httpKeyList.add("userId");
		httpKeyList.add("entryDate");
		httpKeyList.add("exitDate");
		httpKeyList.add("passMsisdn");
		httpKeyList.add("passMsisdnPassword");
		httpKeyList.add("passFee");
		httpKeyList.add("amountToPay");
		httpKeyList.add("method");
		httpKeyList.add("controllerId");
		
		processVarioflexPayment.setHttpKeyList(httpKeyList);
		processVarioflexPayment.setProgressDialogTitle(getString(R.string.dtitle_pay_ticket));
		processVarioflexPayment.setInBackground(false);
		 
		// The endpoint is the call object's base URL followed by the path kept in the string
		// resource.
		processVarioflexPayment.StartCall(PBTVarioflexPayment.this, searchString, processVarioflexPayment.getPBT_URL() + getString(R.string.PBT_PROCESS_VARIOFLEX_PAYMENT));
	}
	
	public void backToParentScreen(View v){
		finish();
	}

	/**
	 * Amounts are held in cents and divided by 100 for display: amountToPay 1250 and fee 50 give a
	 * summary of 12.50 + 0.50 after the currency sign and a total of 13.00. The balance string is
	 * parsed and shown without that division.
	 */
	private void setTicketDetailsOnScreen() {
	
		ticket_number.setText(varioflexLocation.getTicketNumber());
		//set location info
		location_info.setText(varioflexLocation.getLocationName() + "/" + varioflexLocation.getLocationCode());
		entry_time.setText(Utils.dateToDisplayShortString(this,new Date(Long.valueOf(varioflexLocation.getEntryDatetimeMillisecond()))));
		exit_time.setText(Utils.dateToDisplayShortString(this,new Date(Long.valueOf(varioflexLocation.getExitDatetimeMillisecond()))));
		
		//set account balance
		account_balance.setText(getString(R.string.currency) + Utils.formatDouble2d(Double.parseDouble(userCredential.getAccountBalance())));
		
		// Saved here so that processPayment sends exactly the times shown on screen.
		entryTimeMilliSecond = varioflexLocation.getEntryDatetimeMillisecond();
		exitTimeMilliSecond = varioflexLocation.getExitDatetimeMillisecond();
		
		//set amounttopay
		double amountToPay = varioflexLocation.getAmountToPay();
		double fee = varioflexLocation.getConvenienceFee();
		//set cost details
		summary.setText(getString(R.string.currency) + Utils.formatDouble2d(amountToPay/100) + " + " + getString(R.string.currency) + Utils.formatDouble2d(fee/100));
		//set total cost
		totalCost.setText(getString(R.string.currency) + Utils.formatDouble2d(amountToPay/100 + fee/100));
	}
	
	
	/**
	 * A network error and a server error take the same route as an unknown response code.
	 */
	public void processVarioflexPaymentCallNetWorkErrorDidFinish(){
		goToFailureScreen();
	}
	public void processVarioflexPaymentCallErrorDidFinish(){
		goToFailureScreen();
	}
	
	/**
	 * 0 opens the success screen. INVALID_EXIT_TIME_PAID_ALREADY_CODE and INSUFFICIENT_BALANCE_CODE
	 * show their own messages through showAlertOkFinish. VARIOFLEX_SETUP_API_FAILURE_CODE, every
	 * other code and any parse exception open the failure screen.
	 */
	public void processVarioflexPaymentCallDidFinish(String results) {
		JSONObject responseJsonData;
		try {
			// getInt throws if responseCode is absent or not numeric, and the catch blocks send
			// that case to the failure screen.
			responseJsonData = new JSONObject(results);
			int responseCode = responseJsonData.getInt("responseCode");
			if(responseCode==Constants.RESPONSE_CODE_SUCCESS){
				Intent intent = new Intent(this, PBTVarioflexSuccess.class);
				// The success screen gets the same location, so it shows the amounts that were
				// just paid.
				intent.putExtra("com.evvanex.model.VarioflexLocation", varioflexLocation);
				startActivity(intent);
				finish();
			} else if(responseCode==Constants.VARIOFLEX_SETUP_API_FAILURE_CODE) {
				goToFailureScreen();
			} else if(responseCode==Constants.INVALID_EXIT_TIME_PAID_ALREADY_CODE) {
				// Exit time paid already
				Utils.showAlertOkFinish(this, getString(R.string.dialog_name), getString(R.string.invalid_exit_time_paid_already));
			} else if(responseCode==Constants.INSUFFICIENT_BALANCE_CODE) {
				// Insufficient PBT account balance
				Utils.showAlertOkFinish(this, getString(R.string.dialog_name), getString(R.string.Insufficient_pbt_account_balance));
			} else {
				goToFailureScreen();
			}
			
		} catch (JSONException e) {
			goToFailureScreen();
		}
		catch (Exception e) {
			goToFailureScreen();
		}
	}
	
	/**
	 * Passes the location on; the failure screen keeps only its ticket and location fields for the
	 * ticket number screen.
	 */
	public void goToFailureScreen(){
		Intent intent = new Intent(this, PBTVarioflexFailure.class);
    	intent.putExtra("com.evvanex.model.VarioflexLocation", varioflexLocation);
		startActivity(intent);
		finish();
	}
}
