/*
 * Collects a parking ticket number for a location, checks that the user is logged in, and fetches
 * the ticket's details and price before opening PBTTimeAndCost. The VarioflexLocation passed in
 * the start intent is shared state. nextButtonClick stores the entered ticket number on it,
 * callGetTicketDetailsAndPrice builds the request from it, and the response handler writes times
 * and amounts into it before goToTimeCostScreen forwards it. If the user is not logged in, the
 * request waits until PBTLoginScreen returns and a confirmation dialog is dismissed. The getAPI…
 * methods turn a response string, or a failure, into either the next screen or an alert.
 */
package com.evvanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvanex.common.Constants;
import com.evvanex.exceptions.PBTException;
import com.evvanex.model.VarioflexLocation;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;
import com.evvanex.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PBTTicketNubmerScreen extends Activity {
	
	EditText ticket_number;
	ImageButton next_btn; 
	TextView location_info;
	PbtRemoteCall getVarioflexTicketDetailsAndPrice;
	VarioflexLocation varioflexLocation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_number_screen);
		
		
		location_info = (TextView)findViewById(R.id.location_info);
		ticket_number = (EditText)findViewById(R.id.ticket_number);
		next_btn = (ImageButton)findViewById(R.id.next_btn);
		
		getVarioflexTicketDetailsAndPrice = new PbtRemoteCall(this, PbtRemoteCall.PBT_GET_VARIOFLEX_TICKET_DETAILS_AND_PRICE);
		Bundle bundle = getIntent().getExtras();
	
		varioflexLocation = new VarioflexLocation();
		// Read from the extras under the class's full name. Its name, code and any earlier ticket
		// number fill the screen.
		varioflexLocation = bundle.getParcelable(VarioflexLocation.class.getName());
		
		location_info.setText(varioflexLocation.getLocationName() + "/" + varioflexLocation.getLocationCode() );
		ticket_number.setText(varioflexLocation.getTicketNumber());
		
		ticket_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { 
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String ticketNumber = ticket_number.getText().toString();
				// Hides the keyboard when the text is exactly 9 characters long, for example right
				// after the ninth character is typed.
				if (ticketNumber.length() == 9) {
					Utils.closeKeyboard(PBTTicketNubmerScreen.this, ticket_number);
				}
			}
		});
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	
        super.onActivityResult(requestCode, resultCode, data);
        
        // LOGIN_VARIOFLEX_CODE must match the request code nextButtonClick starts PBTLoginScreen with.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.LOGIN_VARIOFLEX_CODE){
        	
        	// If the login screen returned OK but the user is still not logged in, nothing further
        	// happens.
        	if (PBTMainScreen.userCredential.isLogin()){
        		
        		new AlertDialog.Builder(this)
	  		    .setTitle(getString(R.string.dialog_name))
	  		    .setMessage("Login Successful.\n" + "Account Balance: " + getResources().getString(R.string.currency) 
	  		    			+ Utils.formatDouble2d(Double.valueOf(PBTMainScreen.userCredential.getAccountBalance())))
	  		    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	  		    	public void onClick(DialogInterface dialog, int id) {
	  		    		
	  		    		// Connectivity is checked again because the request only starts when the
	  		    		// dialog is dismissed, which may be much later.
	  		    		if(PbtRemoteCall.CheckNetworkConnection(PBTTicketNubmerScreen.this)){
	        				callGetTicketDetailsAndPrice();
	        			}
	  		    	}
	  		    }
	  		    ).show();	
        	}
        }
    }
	
	public void nextButtonClick(View view){
		Utils.closeKeyboard(PBTTicketNubmerScreen.this, next_btn);
		
		String ticketNumberInput = ticket_number.getText().toString();
		// Without a connection the click does nothing more here.
		if(PbtRemoteCall.CheckNetworkConnection(this)){
		try {
			
			// An invalid number throws PBTException, whose message is shown in the alert below.
			ValidationUtils.isValidTicketNumber(ticketNumberInput);
			
			Bundle bundle = getIntent().getExtras();
			// Re-reads the location from the start intent and gives it the new ticket number,
			// which callGetTicketDetailsAndPrice then reads from the field.
			varioflexLocation  = bundle.getParcelable(VarioflexLocation.class.getName());
			varioflexLocation.setTicketNumber(ticketNumberInput);
			
			if(PBTMainScreen.userCredential != null && PBTMainScreen.userCredential.isLogin()){
				callGetTicketDetailsAndPrice();
			}else{
            	Intent intent = new Intent(this, PBTLoginScreen.class);
            	startActivityForResult(intent,Constants.LOGIN_VARIOFLEX_CODE);
            }
			
		} catch (PBTException exception) {
			
			Utils.showAlertOk(this, getString(R.string.dialog_name), exception.getMessage());
			
		} catch (Exception e){
			finish();
		}
		}
	}
	
	public void goToTimeCostScreen(){
		
		Intent intent = new Intent(this, PBTTimeAndCost.class);
		intent.putExtra(VarioflexLocation.class.getName(), varioflexLocation);
		// The credential is passed under the full class-name string of UserCredential.
		intent.putExtra("com.evvanex.model.UserCredential", PBTMainScreen.userCredential);
		startActivity(intent);
		
	}
	
	public void backToParentScreen(View v){ 
	     finish();
	}
	
	public void callGetTicketDetailsAndPrice(){
		
		List<String> httpKeyList = new ArrayList<String>(); 
		
		Utils.log("TICKET NUMVER =" + varioflexLocation.getTicketNumber());
		Utils.log("Location ID =" + varioflexLocation.getLocationId());
		
		// Values are joined with "#" in the same order as the three keys added below. For example,
		// ticket "123456789" at location 42 gives "123456789#42#" followed by API_METHOD.
		String searchString = varioflexLocation.getTicketNumber() + "#" + 
								varioflexLocation.getLocationId() + "#" + Constants.API_METHOD;
		
		Utils.log("Search String =" + searchString);
		
		httpKeyList.add("ticketId");
		httpKeyList.add("locationId");
		httpKeyList.add("method");
		getVarioflexTicketDetailsAndPrice.setHttpKeyList(httpKeyList);
		getVarioflexTicketDetailsAndPrice.setProgressDialogTitle(getString(R.string.dtitle_load_ticket));
		getVarioflexTicketDetailsAndPrice.setInBackground(false);
		getVarioflexTicketDetailsAndPrice.StartCall(this, 
													searchString, 
													getVarioflexTicketDetailsAndPrice.getPBT_URL() + getString(R.string.PBT_GET_VARIOFLEX_TICKET_DETAILS_AND_PRICE));
	
	}
	
	/**
	 * Network failures and error responses both end in the same load-failed alert.
	 */
	public void getAPIVarioflexTicketDetailsAndPriceCallNetWorkErrorDidFinish(){
		
		Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_ticket_failed));
		
	}
	
	public void getAPIVarioflexTicketDetailsAndPriceCallErrorDidFinish(){
		
		Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_ticket_failed));
		
	}
	
	public void getAPIVarioflexTicketDetailsAndPriceCallDidFinish( String results){
		try {
			
			// A missing or non-numeric "responseCode" throws JSONException and ends in the
			// load-failed alert.
			JSONObject responseJsonData = new JSONObject(results);
			int responseCode = responseJsonData.getInt("responseCode");
			String responseResult = ValidationUtils.jsonToString(responseJsonData, "result");
			
			if( responseCode == Constants.RESPONSE_CODE_SUCCESS ){
				
				// "result" arrives as a string holding a nested JSON object, so it is parsed a
				// second time.
				JSONObject responseResultData = new JSONObject(responseResult);
				int amountToPay = ValidationUtils.jsonToInt(responseResultData, "amountToPay");
				int convenienceFee = ValidationUtils.jsonToInt(responseResultData, "convenienceFee");
				String entryDateTimeString = ValidationUtils.jsonToString(responseResultData, "entryDateTime");
				String exitDateTimeString = ValidationUtils.jsonToString(responseResultData, "exitDateTime");
				String paidDateTimeString = ValidationUtils.jsonToString(responseResultData, "paidDateTime");
				Date entryDateTime = Utils.stringToDate(entryDateTimeString);
				Date exitDateTime = Utils.stringToDate(exitDateTimeString);
				
				// The paid-to time is optional: an empty string or an unparsable date leaves it
				// unset.
				if(! paidDateTimeString.equalsIgnoreCase("")){
					Date paidDateTime = Utils.stringToDate(paidDateTimeString);
					if (paidDateTime != null){
						varioflexLocation.setPaidToTimeMillisecond(paidDateTime.getTime());
					}
				}
				varioflexLocation.setAmountToPay(amountToPay);
				varioflexLocation.setConvenienceFee(convenienceFee);
				// The entry and exit times are required. If either fails to parse, the call throws
				// and lands in the generic failure alert.
				varioflexLocation.setEntryDatetimeMillisecond(entryDateTime.getTime());
				varioflexLocation.setExitDatetimeMillisecond(exitDateTime.getTime());
				goToTimeCostScreen();
			}else if (responseCode == Constants.INVALID_TICKET_ID_CODE){
				
				Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.invalid_ticket_id));
				
			}else if (responseCode == Constants.RESPONSE_CODE_INVALID_EXIT_TIME){
				
				// An invalid-exit-time response still leads to the next screen. It carries the
				// paid-to time in "responseText" and the entry time in "index", and it sets no
				// amounts.
				String responseTextPaidtoTime = ValidationUtils.jsonToString(responseJsonData, "responseText");
				String responseIndexEntryTime = ValidationUtils.jsonToString(responseJsonData, "index");
				// If either field is empty, the load-failed alert is shown instead of continuing.
				if (responseTextPaidtoTime.equalsIgnoreCase("") || responseIndexEntryTime.equalsIgnoreCase("")){
					Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_ticket_failed));
				}else{	
					Date entryDateTime = Utils.stringToDate(responseIndexEntryTime);
					Date paidDateTime = Utils.stringToDate(responseTextPaidtoTime);
					varioflexLocation.setEntryDatetimeMillisecond(entryDateTime.getTime());
					varioflexLocation.setPaidToTimeMillisecond(paidDateTime.getTime());
					goToTimeCostScreen();
				}
			}else{
				// Any other response code is treated as a failed load.
				Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_ticket_failed));
			}
				
			
		} catch (JSONException e) {
			
			Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_ticket_failed));
			
		} catch (Exception e) {
			
			Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_ticket_failed));
			
		}
	}
	
	
}
