/*
 * Shows the quoted price for a mini park session, lets the user pick another exit time, and
 * requests a new quote for it before going on to confirmation. Two MiniParkLocation objects are
 * kept: miniParkLocation as received holds the original quote and is never changed here, while
 * miniParkLocationPayment, built from it by passValueFrom, holds the quote that will be paid and
 * is what goToConfirmationScreen forwards. Tapping the exit time opens PBTSetStartTimeScreen for a
 * result; onActivityResult either restores the original quote when the same time comes back, or
 * clears the totals and calls callGetMiniParkSessionPrice. The reply handler writes the new quote
 * into the payment object only, and each failure path redraws the original.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvanex.common.Constants;
import com.evvanex.exceptions.PBTException;
import com.evvanex.model.MiniParkLocation;
import com.evvanex.model.UserCredential;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;
import com.evvanex.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PBTMiniParkPaymentScreen extends Activity {
	TextView location_info;
	TextView entry_time;
	EditText exit_time;
	TextView totalCost;
	TextView summary;
	/**
	 * Exit time picked by the user, in milliseconds; -1 until a pick arrives in onActivityResult.
	 */
	Long userPickedExitTimeMilliSecond = -1L;
	
	private MiniParkLocation miniParkLocation;
	private MiniParkLocation miniParkLocationPayment;
	private UserCredential userCredential;
	private PbtRemoteCall callGetMiniParkSessionPrice;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minipark_payment_screen);
        
        location_info = (TextView)findViewById(R.id.location_info);
        entry_time = (TextView)findViewById(R.id.mini_park_paymnet_entry_time);
        exit_time = (EditText)findViewById(R.id.exit_time);
        totalCost = (TextView)findViewById(R.id.cost);
        summary = (TextView)findViewById(R.id.summary);
        
        // Built with the payment-screen request type, separate from the one the movements screen
        // uses.
        callGetMiniParkSessionPrice = new PbtRemoteCall(this, PbtRemoteCall.PBT_GET_MINI_PARK_SESSION_PRICE_PAYMENT);
        
        Bundle bundle = getIntent().getExtras();
        
        miniParkLocation = new MiniParkLocation();
        miniParkLocation = bundle.getParcelable("com.evvanex.model.MiniParkLocation");
        miniParkLocationPayment = MiniParkLocation.passValueFrom(miniParkLocation);
        
        userCredential = new UserCredential();
        userCredential = bundle.getParcelable("com.evvanex.model.UserCredential");
        
        Utils.log("PAYMENT SCREEN MiniParkLocation = "+miniParkLocation.toString());
        
        //set location info, entry time info and payment details
        setPaymentDetailsOnScreen(miniParkLocation);
        
        exit_time.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(PBTMiniParkPaymentScreen.this, PBTSetStartTimeScreen.class);
				Bundle dateBundle = new Bundle();
			    dateBundle.putBoolean("isMiniParkExitTime",true);
				
			    // A paid-to time of -1 means none, so the picker is bounded by and starts at the
			    // quoted exit time; otherwise the paid-to time is the bound.
			    if(miniParkLocation.getPaidToTimeMillisecond() == -1){
			    	dateBundle.putString("comparedDatetime",Utils.dateToString(new Date(miniParkLocation.getExitDatetimeMillisecond())));
			    	dateBundle.putString("currentExitDateTime",Utils.dateToString(new Date(miniParkLocation.getExitDatetimeMillisecond())));
			    }
			    else{
			    	dateBundle.putString("comparedDatetime",Utils.dateToString(new Date(miniParkLocation.getPaidToTimeMillisecond())));
			    	
			    	//Fall back to the paid-to time when no exit time is known
					if(miniParkLocation.getExitDatetimeMillisecond() != -1){
						dateBundle.putString("currentExitDateTime",Utils.dateToString(new Date(miniParkLocation.getExitDatetimeMillisecond())));
					}
					else{
						dateBundle.putString("currentExitDateTime",Utils.dateToString(new Date(miniParkLocation.getPaidToTimeMillisecond())));
					}	
			    }
			    
				
				intent.putExtra("miniParkDateBundle", dateBundle);
				// SET_DATETIME_MINIPARK_CODE must match the case in onActivityResult.
				startActivityForResult(intent, Constants.SET_DATETIME_MINIPARK_CODE);
			}
			
		});
    }
    
    public void goToConfirmationScreen(View v){
    	Utils.log("MiniPARKLOCATIONPAYment = "+miniParkLocationPayment.toString());
    	String exitTimeString = exit_time.getText().toString();
    	try{
    		// A PBTException from this check stops navigation and shows the empty exit time alert
    		// instead.
    		ValidationUtils.isExitTimePickedByUser(exitTimeString);
    		
    		Intent intent = new Intent(this, PBTMiniParkConfirmPaymentScreen.class);
        	// Forwards the payment object, so a new quote, when one succeeded, is what gets
        	// confirmed.
        	intent.putExtra("com.evvanex.model.MiniParkLocation", miniParkLocationPayment);
        	intent.putExtra("com.evvanex.model.UserCredential", userCredential);
            startActivity(intent);
    	}catch(PBTException ex){
    		Utils.showAlertOk(this, getString(R.string.dialog_name), "Exit time can not be empty");
    	}
    	
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results and other request codes leave the screen unchanged.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
				case Constants.SET_DATETIME_MINIPARK_CODE:{
					Bundle datePickedBundle = data.getExtras();
					
					// When userPicked is false nothing changes, including any earlier new quote.
					if(datePickedBundle.getBoolean("userPicked")){
						// The picked date string is parsed by Utils.stringToDate and kept in
						// milliseconds for callGetMiniParkSessionPrice.
						userPickedExitTimeMilliSecond = Utils.stringToDate(datePickedBundle.getString("pickedDate")).getTime();
					
						// Compared with the original quote's exit time, not the payment object's,
						// so picking the originally quoted time again after a new quote restores
						// the original.
						if((userPickedExitTimeMilliSecond - miniParkLocation.getExitDatetimeMillisecond()) != 0){
						
							exit_time.setText((Utils.dateToDisplayString(new Date(userPickedExitTimeMilliSecond))));
						    
						    //Set summary field to void and call MiniPark to get new quotation
						    totalCost.setText("");
						    summary.setText("");
						    // A failed quotation then leaves the original quote to pay.
						    miniParkLocationPayment = MiniParkLocation.passValueFrom(miniParkLocation);
						    
							// Must run after userPickedExitTimeMilliSecond is set above, because
							// the request reads that field for its exit time.
							callGetMiniParkSessionPrice();							
						}else{
							//Same exit time as the original quotation, so restore the original details
							setPaymentDetailsOnScreen(miniParkLocation);
							miniParkLocationPayment = MiniParkLocation.passValueFrom(miniParkLocation);
						}
					}
				}
			}
		}
	}
	
	public void callGetMiniParkSessionPrice()
	{
		// Entry time comes from the original location and exit time from the user's pick; values
		// join with "#" in the key order below.
		Date entryDatetime = new Date(miniParkLocation.getEntryDatetimeMillisecond());
		Date exitDatetime = new Date(userPickedExitTimeMilliSecond);			
		
		List<String> httpKeyList = new ArrayList<String>();
		
		String searchString = miniParkLocation.getLocationId()+
				"#" + Utils.dateToString(entryDatetime)+"#"+Utils.dateToString(exitDatetime);
		httpKeyList.add("locationId");
		httpKeyList.add("entryTime");
		httpKeyList.add("exitTime");
		
		callGetMiniParkSessionPrice.setHttpKeyList(httpKeyList);
		
		callGetMiniParkSessionPrice.setProgressDialogTitle(getString(R.string.dtitle_load_ticket));			
		callGetMiniParkSessionPrice.setInBackground(false);
		callGetMiniParkSessionPrice.StartCall(this,searchString, callGetMiniParkSessionPrice.getPBT_URL()+ getString(R.string.PBT_GET_MINIPARK_SESSION_PRICE));
	}
    
    private void setPaymentDetailsOnScreen(MiniParkLocation miniParkLocation){
    	// Draws whichever location is passed in, so the same method shows either the original or
    	// the new quote.
    	location_info.setText(miniParkLocation.getLocationName()+"/"+miniParkLocation.getLocationCode());
    	entry_time.setText(getResources().getString(R.string.label_entry_time)+" "+Utils.dateToDisplayString(new Date(miniParkLocation.getEntryDatetimeMillisecond())));
    	
    	// An exit time of -1 means none, and the exit field then keeps its current text.
    	if(miniParkLocation.getExitDatetimeMillisecond() != -1)
    		exit_time.setText((Utils.dateToDisplayString(new Date(miniParkLocation.getExitDatetimeMillisecond()))));
    	
    	// Amounts are divided by 100 for display; amountToPay 250 and convenienceFee 30 give a
    	// summary of 2.5 plus 0.3 and a total of 2.8 before formatting, each with the currency
    	// prefix.
    	double amountToPay = miniParkLocation.getAmountToPay();
        double convenienceFee = miniParkLocation.getConvenienceFee();
        
        summary.setText(getString(R.string.currency)+ Utils.formatDouble2d(amountToPay/100) +" + "+ getString(R.string.currency)+ Utils.formatDouble2d(convenienceFee/100));
        totalCost.setText(getString(R.string.currency)+ Utils.formatDouble2d(amountToPay/100 + convenienceFee/100));
    }
    
    public void getMiniParkSessionPriceCallNetWorkErrorDidFinish(){
		Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));
		// The payment object was already reset to the original in onActivityResult, so the
		// original quote is both shown and kept for payment.
		setPaymentDetailsOnScreen(miniParkLocation);
	}
	
	public void getMiniParkSessionPriceCallErrorDidFinish(){
		Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));
		setPaymentDetailsOnScreen(miniParkLocation);
	}
	
	/**
	 * Only the payment copy is updated, so the original quote is kept for a later restore. A
	 * failure shows the original quote again, which the payment copy then holds.
	 */
	public void getMiniParkSessionPriceCallDidFinish(String results){
		try {
			JSONObject responseJsonData = new JSONObject(results);
			int responseCode = responseJsonData.getInt("responseCode");
			String responseResult = ValidationUtils.jsonToString(responseJsonData, "result");
			
			if (responseCode == Constants.RESPONSE_CODE_SUCCESS) {
				
				JSONObject responseResultData = new JSONObject(responseResult);
				
				int amountPayable 		 = ValidationUtils.jsonToInt(responseResultData, "amountPayable");
				long validUntil  = ValidationUtils.jsonToLong(responseResultData, "validUntil");
				
				miniParkLocationPayment.setAmountToPay(amountPayable);
				// validUntil is read as seconds and stored as milliseconds, as on the movements
				// screen.
				miniParkLocationPayment.setExitDatetimeMillisecond(validUntil*1000);
				
				setPaymentDetailsOnScreen(miniParkLocationPayment);			
				
			}else if( responseCode == Constants.INVALID_REG_CHARS_CODE ){
				Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_invalid_carreg));
				setPaymentDetailsOnScreen(miniParkLocation);
			}else if( responseCode == Constants.INVALID_REG_LENGTH_CODE){
				Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_invalid_carreg));
				setPaymentDetailsOnScreen(miniParkLocation);
			}else{
				// The failure alerts here carry a suffix of 1, 2 or 3 that tells which path
				// failed.
				Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed)+"1");
				setPaymentDetailsOnScreen(miniParkLocation);
			}
		} catch (JSONException e) {
			Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed)+"2");
			setPaymentDetailsOnScreen(miniParkLocation);
		}catch (Exception exc){
			Utils.log("Exception = "+exc.toString());
			Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed)+"3");
			setPaymentDetailsOnScreen(miniParkLocation);
		}
	}
    
    public void backToParentScreen(View v){
		finish();
	}
}
