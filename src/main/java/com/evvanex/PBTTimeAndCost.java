package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvanex.common.Constants;
import com.evvanex.exceptions.PBTException;
import com.evvanex.model.UserCredential;
import com.evvanex.model.VarioflexLocation;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;
import com.evvanex.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one varioflex ticket. The user picks a new exit time, the server returns the updated
 * price, and the result is passed on to the payment screen.
 */
public class PBTTimeAndCost extends Activity{
	EditText exit_time, entry_time;
	TextView location_info, totalCost, summary;
	UserCredential userCredential;
	/**
	 * varioflexLocation keeps the values received from the previous screen.
	 * varioflexLocationForPayment takes the server's updated price and times and is the only one
	 * sent to payment.
	 */
	VarioflexLocation varioflexLocation, varioflexLocationForPayment;
	PbtRemoteCall getVarioflexTicketDetailsAndPrice;
	/**
	 * -1 means no exit time has been picked yet. The location's millisecond fields use the same -1
	 * convention for "not set".
	 */
	Long userPickedExitTimeMilliSecond = Long.valueOf(-1);
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_and_cost);
		Utils.log("onCreate");
		location_info = (TextView)findViewById(R.id.location_info);
		entry_time = (EditText)findViewById(R.id.entry_time);
		exit_time = (EditText)findViewById(R.id.exit_time);
		
		totalCost = (TextView)findViewById(R.id.cost);
		summary = (TextView)findViewById(R.id.summary);
		getVarioflexTicketDetailsAndPrice = new PbtRemoteCall(PBTTimeAndCost.this,PbtRemoteCall.PBT_GET_VARIOFLEX_TICKET_DETAILS_AND_PRICE);

		Bundle bundle = this.getIntent().getExtras();
		//get varioflex location from previous intent
		varioflexLocation = new VarioflexLocation();
		// Replaces the object constructed above. If the extra is absent this is null, and every
		// later access throws.
		varioflexLocation = bundle.getParcelable("com.evvanex.model.VarioflexLocation");
		//keep original varioflex location value, to revert to if the price update is dropped
		varioflexLocationForPayment = VarioflexLocation.passValueFrom(varioflexLocation);

		//get the user credential from last intent
		userCredential = new UserCredential();
		userCredential = bundle.getParcelable("com.evvanex.model.UserCredential");
		
		//set location, entry time, exit time and cost
		setTicketDetailsOnScreen(varioflexLocation);

		// The exit time is chosen on the picker screen rather than typed. The result comes back in
		// onActivityResult under request code SET_DATETIME_VARIOFLEX_CODE.
		exit_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PBTTimeAndCost.this,
				        PBTSetStartTimeScreen.class);
				Bundle dateBundle = new Bundle();
				dateBundle.putBoolean("isVarioflexExitTime", true);
				// A paid-to time of -1 means nothing is paid yet, so both the comparison time and
				// the initial picker value are the current exit time.
				if(varioflexLocation.getPaidToTimeMillisecond().longValue()==-1){
					dateBundle.putString("comparedDatetime", Utils.dateToString(new Date(Long.valueOf(varioflexLocation.getExitDatetimeMillisecond()))));
					dateBundle.putString("currentExitDateTime", Utils.dateToString(new Date(Long.valueOf(varioflexLocation.getExitDatetimeMillisecond()))));
				}
				else{
					//picked exit time is compared against the paid to time
					dateBundle.putString("comparedDatetime", Utils.dateToString(new Date(Long.valueOf(varioflexLocation.getPaidToTimeMillisecond()))));
					if(varioflexLocation.getExitDatetimeMillisecond().longValue()!=-1){
					dateBundle.putString("currentExitDateTime", Utils.dateToString(new Date(Long.valueOf(varioflexLocation.getExitDatetimeMillisecond()))));
					}
					else{
						//no exit time yet, default to paid to time
						dateBundle.putString("currentExitDateTime", Utils.dateToString(new Date(Long.valueOf(varioflexLocation.getPaidToTimeMillisecond()))));
					}
				}
				intent.putExtra("varioflexDateBundle", dateBundle);
				// SET_DATETIME_VARIOFLEX_CODE must match the request code checked in onActivityResult.
				startActivityForResult(intent, Constants.SET_DATETIME_VARIOFLEX_CODE);
			}
		});
		
		// The ticket is already paid up to some time, so the user is told to pick an exit time
		// after it.
		if(varioflexLocation.getPaidToTimeMillisecond().longValue()!=-1){
			String paidToTimeString = Utils.dateToDisplayString(new Date(Long.valueOf(varioflexLocation.getPaidToTimeMillisecond())));
			Utils.showAlertOk(PBTTimeAndCost.this, getString(R.string.dialog_name), getString(R.string.dialog_your_paidtotime_and_select_new_exittime,varioflexLocation.getTicketNumber(), paidToTimeString));
		}


	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled picks and results from any other request.
		if (resultCode != RESULT_OK || requestCode != Constants.SET_DATETIME_VARIOFLEX_CODE)
			return;
		
		Bundle datePickedBundle = data.getExtras();
		
		boolean userPicked = datePickedBundle.getBoolean("userPicked");
		
		if (userPicked == true) {
			String pickedDate = datePickedBundle.getString("pickedDate");
			userPickedExitTimeMilliSecond = Utils.stringToDate(pickedDate).getTime();
			// Only a time that differs from the original exit time triggers a price request.
			// Picking the original again restores the original display and payment copy,
			// discarding any earlier update.
			if((userPickedExitTimeMilliSecond.longValue() - varioflexLocation.getExitDatetimeMillisecond().longValue()) !=0){
				//changed
				exit_time.setText(Utils.dateToDisplayString(new Date(Long.valueOf(userPickedExitTimeMilliSecond))));
				// Clears the old price so it is not shown while the new one is loading, and drops
				// an earlier update, so a failed request leaves the original values to pay.
				totalCost.setText("");
				summary.setText("");
				varioflexLocationForPayment = VarioflexLocation.passValueFrom(varioflexLocation);
				//call api
				callGetTicketDetailsAndPrice();
			}
			else{
				//not change -set value back
				//set value as the first time
				setTicketDetailsOnScreen(varioflexLocation);
				varioflexLocationForPayment = VarioflexLocation.passValueFrom(varioflexLocation);
			}
		}
	}
	
	/**
	 * Refuses to continue when the exit time check throws PBTException. Otherwise it sends the
	 * payment copy, which holds the last successful price update or the original values.
	 */
	public void goToPayScreen(View v){
		String exitTimeString = exit_time.getText().toString(); 
		try {
			ValidationUtils.isExitTimePickedByUser(exitTimeString);
			Intent intent = new Intent(PBTTimeAndCost.this,PBTVarioflexPayment.class);
			intent.putExtra("com.evvanex.model.VarioflexLocation", varioflexLocationForPayment);
			intent.putExtra("com.evvanex.model.UserCredential", userCredential);
			startActivity(intent);
		} catch (PBTException e) {
			Utils.showAlertOk(this, getString(R.string.dialog_name), "Exit time can not be empty");
		}
	}
	
	public void backToParentScreen(View v){
		Bundle bundle = this.getIntent().getExtras();
		// Empties this screen's intent extras before closing; getExtras gives a copy, so the
		// emptied copy replaces them.
		bundle.clear();
		this.getIntent().replaceExtras(bundle);
		finish();
	}
	/**
	 * Shows ticket details from vfLocation, except the location name, which always comes from
	 * varioflexLocation. An exit time of -1 leaves the exit field unchanged. Amounts are in cents:
	 * amountToPay 1250 and fee 50 show as "12.50 + 0.50" with a total of "13.00", each prefixed by
	 * the currency string.
	 */
	private void setTicketDetailsOnScreen(VarioflexLocation vfLocation) {
	
		//set location info
		location_info.setText(varioflexLocation.getLocationName() + "/" + vfLocation.getLocationCode());
		entry_time.setText(Utils.dateToDisplayShortString(this,new Date(Long.valueOf(vfLocation.getEntryDatetimeMillisecond()))));
		
		if(vfLocation.getExitDatetimeMillisecond().longValue()!=-1)
			//change
			exit_time.setText(Utils.dateToDisplayShortString(this,new Date(Long.valueOf(vfLocation.getExitDatetimeMillisecond()))));
		//set amounttopay
		double amountToPay = vfLocation.getAmountToPay();
		double fee = vfLocation.getConvenienceFee();
		//set cost details
		summary.setText(getString(R.string.currency) + Utils.formatDouble2d(amountToPay/100) + " + " + getString(R.string.currency) + Utils.formatDouble2d(fee/100));
		//set total cost
		totalCost.setText(getString(R.string.currency) + Utils.formatDouble2d(amountToPay/100 + fee/100));
	}
	
	public void callGetTicketDetailsAndPrice(){
		List<String> httpKeyList;
		httpKeyList = new ArrayList<String>();
		Date exitDatetime = new Date(Long.valueOf(userPickedExitTimeMilliSecond));
		// The body is '#'-joined values in the same order as httpKeyList below: ticket, location
		// id, picked exit date, method API_METHOD. Both lists must change together.
		String searchString = varioflexLocation.getTicketNumber() + "#" + varioflexLocation.getLocationId() + "#" + Utils.dateToString(exitDatetime) + "#" + Constants.API_METHOD;
		
		httpKeyList.add("ticketId");
		httpKeyList.add("locationId");
		httpKeyList.add("exitDate");
		httpKeyList.add("method");
		getVarioflexTicketDetailsAndPrice.setHttpKeyList(httpKeyList);
		getVarioflexTicketDetailsAndPrice.setProgressDialogTitle(getString(R.string.dtitle_load_ticket));
		getVarioflexTicketDetailsAndPrice.setInBackground(false);
		 
		getVarioflexTicketDetailsAndPrice.StartCall(PBTTimeAndCost.this, searchString, getVarioflexTicketDetailsAndPrice.getPBT_URL() + getString(R.string.PBT_GET_VARIOFLEX_TICKET_DETAILS_AND_PRICE));
	}
	
	/**
	 * Network failure reverts the display to the original values, which varioflexLocationForPayment
	 * holds again since the pick.
	 */
	public void getAPIVarioflexTicketDetailsAndPriceCallNetWorkErrorDidFinish(){
		Utils.showAlertOk(PBTTimeAndCost.this, getString(R.string.dialog_name), getString(R.string.dialog_update_ticket_failed));
		//set value as the first time
		setTicketDetailsOnScreen(varioflexLocation);
	}
	/**
	 * Same handling as a network failure: alert, then show the original values.
	 */
	public void getAPIVarioflexTicketDetailsAndPriceCallErrorDidFinish(){
		Utils.showAlertOk(PBTTimeAndCost.this, getString(R.string.dialog_name), getString(R.string.dialog_update_ticket_failed));
		//set value as the first time
		setTicketDetailsOnScreen(varioflexLocation);
	}
	
	/**
	 * responseCode 0 means success. "result" is itself a JSON string holding cents amounts and
	 * date strings. Any other code, or any exception while parsing, shows an alert and redisplays
	 * the original values.
	 */
	public void  getAPIVarioflexTicketDetailsAndPriceCallDidFinish(String results) {
		JSONObject responseJsonData;
		try {
			responseJsonData = new JSONObject(results);
			int responseCode = responseJsonData.getInt("responseCode");
			String responseResult = ValidationUtils.jsonToString(responseJsonData, "result");
			if(responseCode==Constants.RESPONSE_CODE_SUCCESS){
				//parse result: amountToPay, convenienceFee, entryDateTime, exitDateTime
				JSONObject responseResultData = new JSONObject(responseResult);
				int amountToPay = ValidationUtils.jsonToInt(responseResultData, "amountToPay");
				int convenienceFee = ValidationUtils.jsonToInt(responseResultData, "convenienceFee");
				
				String entryDateTimeString = ValidationUtils.jsonToString(responseResultData, "entryDateTime");
				
				String exitDateTimeString = ValidationUtils.jsonToString(responseResultData, "exitDateTime");
				//convert string to date
				
				Date entryDateTime = Utils.stringToDate(entryDateTimeString);
				Date exitDateTime = Utils.stringToDate(exitDateTimeString);
				//update varioflexlocationForPayment
				varioflexLocationForPayment.setAmountToPay(amountToPay);
				varioflexLocationForPayment.setConvenienceFee(convenienceFee);
				
				varioflexLocationForPayment.setEntryDatetimeMillisecond(entryDateTime.getTime());
				varioflexLocationForPayment.setExitDatetimeMillisecond(exitDateTime.getTime());
				//re-display screen
				setTicketDetailsOnScreen(varioflexLocationForPayment);
				
				
			}
			else{
				Utils.showAlertOk(PBTTimeAndCost.this, getString(R.string.dialog_name), getString(R.string.dialog_update_ticket_failed));
				//set value as the first time
				setTicketDetailsOnScreen(varioflexLocation);
			}
			
		} catch (JSONException e) {
			Utils.showAlertOk(PBTTimeAndCost.this, getString(R.string.dialog_name), getString(R.string.dialog_update_ticket_failed));
			//set value as the first time
			setTicketDetailsOnScreen(varioflexLocation);
		}
		catch (Exception e) {
			Utils.showAlertOk(PBTTimeAndCost.this, getString(R.string.dialog_name), getString(R.string.dialog_update_ticket_failed));
			//set value as the first time
			setTicketDetailsOnScreen(varioflexLocation);
		}
	}
}
