/*
 * The intent brings in the location filled by the card lookup and the credential, and onCreate
 * displays them. processPayment sends one settlement request built from seven '#'-joined values
 * matched by a key list in the same order. The handlers after it turn the call's outcome into the
 * next screen or an alert.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvanex.common.Constants;
import com.evvanex.model.DesignaLocation;
import com.evvanex.model.UserCredential;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the amount due for a Designa card and settles it with the server. Success opens
 * PBTDesignaSuccess, and codes INVALID_EXIT_TIME_PAID_ALREADY_CODE and INSUFFICIENT_BALANCE_CODE
 * show an alert. Every other outcome, including network and server errors, opens PBTDesignaFailure.
 */
public class PBTDesignaPayment extends Activity{
	
	PbtRemoteCall setDesignaCardSettlement;

	 TextView designa_card_number;
	 TextView location_info;
	 TextView entry_time;
	 TextView exit_time;
	 TextView account_balance;
	 
	 TextView summary;
	 TextView totalCost;
	 Long entryTimeMilliSecond;
	 Long exitTimeMilliSecond;
	 
	 DesignaLocation designaLocation;
	 /**
	  * Read from this screen's own intent extras. The card number screen fills that extra from
	  * PBTMainScreen.userCredential.
	  */
	 UserCredential userCredential;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.designa_payment);
          designa_card_number = (TextView) findViewById(R.id.designa_card_number);
          location_info = (TextView) findViewById(R.id.location_info);
          entry_time= (TextView) findViewById(R.id.entry_time);
          exit_time=(TextView) findViewById(R.id.exit_time);
          account_balance = (TextView) findViewById(R.id.account_balance);
          totalCost=(TextView) findViewById(R.id.cost);
          summary=(TextView) findViewById(R.id.summary);

         

          setDesignaCardSettlement = new PbtRemoteCall(this, PbtRemoteCall.PBT_SET_DESIGNA_CARD_SETTLEMENT);
          Bundle bundle = this.getIntent().getExtras();
          designaLocation = new DesignaLocation();
          designaLocation=bundle.getParcelable("com.evvanex.model.DesignaLocation");
          userCredential = new UserCredential();
          // The new instance above is replaced, so the extras must carry the credential under this
          // key.
          userCredential=bundle.getParcelable("com.evvanex.model.UserCredential");
          setTicketDetailsOnScreen();
    }
    
    public void processPayment (View view){
    	
          List<String> httpKeyList = new ArrayList<String>();

          // For example, location 7, card 123456789012, user 42 and amount 5 start the string
          // "7#123456789012#42#5", followed by the pass MSISDN, its password and CONTROLLER_ID.
          String searchString = designaLocation.getLocationId()
  	          				+"#"+designaLocation.getDesignaCardNumber()
  	          				+"#"+userCredential.getUserId()
  	          				+"#"+designaLocation.getAmountToPay()
  	          				+"#"+userCredential.getPassMsisdn()
  	          				+"#"+userCredential.getPassMsisdnPassword()
          					+"#"+Constants.CONTROLLER_ID;
          
          httpKeyList.add("locationId");
          httpKeyList.add("cardNumber");
          httpKeyList.add("userId");
          httpKeyList.add("amountToBePaid");
          httpKeyList.add("passMsisdn");
          httpKeyList.add("passMsisdnPassword");
          httpKeyList.add("controllerId");


          setDesignaCardSettlement.setHttpKeyList(httpKeyList);

          setDesignaCardSettlement.setProgressDialogTitle(this.getString(R.string.dtitle_pay_ticket));
          
          setDesignaCardSettlement.setInBackground(false);
          
          setDesignaCardSettlement.StartCall(this, searchString
    				, setDesignaCardSettlement.getPBT_URL()+this.getString(R.string.PBT_SET_DESIGNA_CARD_SETTLEMENT));
    }    
    
    public void backToParentScreen (View v){
    	finish();
    }
    
    private void  setTicketDetailsOnScreen(){	
  	  
  	  
		designa_card_number.setText(designaLocation.getDesignaCardNumber());
		location_info.setText(designaLocation.getLocationName() + "/"
				+ designaLocation.getLocationCode());

		// Uses the short, context-aware date format, while the success screen uses
		// dateToDisplayString.
		entry_time.setText(Utils.dateToDisplayShortString(this, new Date(designaLocation
				.getEntryDatetimeMillisecond())));
		exit_time.setText(Utils.dateToDisplayShortString(this, new Date(designaLocation
				.getExitDatetimeMillisecond())));

		  // Double.parseDouble throws on a null or non-numeric balance string, which would stop
		  // onCreate here.
		  this.account_balance.setText(this.getString(R.string.currency)
				+Utils.formatDouble2d(Double.parseDouble(userCredential.getAccountBalance())));

		entryTimeMilliSecond = designaLocation
				.getEntryDatetimeMillisecond();
		exitTimeMilliSecond = designaLocation
				.getExitDatetimeMillisecond();

		// For example, amount 5 and fee 150 give a total of 5 + 1.5 = 6.5, and a summary built
		// from 5 and 1.5.
		double amountToPay = designaLocation.getAmountToPay();
		double convenienceFee = designaLocation.getConvenienceFee();

		// convenience fee is given in cents
		this.totalCost
				.setText(this.getString(R.string.currency)
						+ Utils.formatDouble2d(amountToPay
								+ (convenienceFee / 100.0)));


		summary.setText(this.getString(R.string.currency)
				+ Utils.formatDouble2d(amountToPay)
				+ " + "
				+ this.getString(R.string.currency)
				+ Utils.formatDouble2d(convenienceFee / 100.0));



    }	  


    //CALL WEBSERVICE ONLINE  
    //invoke when processDesignaPayment Network Error happened  
    public void processDesignaPaymentCallNetWorkErrorDidFinish ()
    {
    	goToFailureScreen ();
    }
     
    //invoke when processDesignaPayment returned an error  
    public void processDesignaPaymentCallErrorDidFinish ()
    {	 
    	goToFailureScreen ();
    }   
    
    public void processDesignaPaymentCallDidFinish (String result)
    {
	  	     JSONObject responseJsonData;
	  	     
			try {
				responseJsonData = new JSONObject(result);
	  	     
	  	     int responseCode = responseJsonData.getInt("responseCode");
	  	   
			
	  	         // The screen finishes on success, so going back from the success screen does not
	  	         // return here.
	  	         if (responseCode == Constants.RESPONSE_CODE_SUCCESS){
	  	        	 
			  		Intent intent = new Intent(this, PBTDesignaSuccess.class);
			  		intent.putExtra("com.evvanex.model.DesignaLocation", designaLocation);
			  		startActivity (intent);
			  		finish();
	  	         }
	  	      else if(responseCode == Constants.DESIGNA_SETUP_API_FAILURE_CODE) {
	  	    	  
	  	    	goToFailureScreen ();
	    	  }
	  	      else if(responseCode == Constants.INVALID_EXIT_TIME_PAID_ALREADY_CODE) {
	  	    	  
	  	    	Utils.showAlertOkFinish(this, this.getString(R.string.dialog_name),this.getString(R.string.invalid_exit_time_paid_already));
	    	  }
	  	      else if(responseCode == Constants.INSUFFICIENT_BALANCE_CODE) {
	  	    	  
	  	    	Utils.showAlertOkFinish(this, this.getString(R.string.dialog_name),this.getString(R.string.Insufficient_pbt_account_balance));
	    	  }
	  	     
	  	     else{ 
	  	    	  
	  	    	goToFailureScreen ();
	    	  }
		} catch (JSONException e) {
			goToFailureScreen ();
		}
		catch (Exception e) {
			goToFailureScreen ();
		}
    }
    
    /**
     * Sends the full location, and PBTDesignaFailure keeps only its card and location fields.
     */
    public void goToFailureScreen (){
        Intent intent = new Intent(this, PBTDesignaFailure.class);
        intent.putExtra("com.evvanex.model.DesignaLocation", designaLocation);
    	startActivity (intent);	
    	finish();
    }
    
}
