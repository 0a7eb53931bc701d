/*
 * Collects a Designa card number for the parking location passed in the launching intent,
 * validates it, makes sure a user is logged in, and then asks the server what is due on that card.
 * The location arrives as a parcelable under its class-name key and is kept in designaLocation.
 * The lookup and the result handlers at the end both read and update that field. If no login is
 * active, the login screen is started for a result, and onActivityResult resumes the lookup after
 * a successful login. A usable reply fills the location and opens the payment screen with it and
 * the shared credential.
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
import com.evvanex.model.DesignaLocation;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;
import com.evvanex.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PBTDesignaCardNumberScreen extends Activity{

	/**
	 * Built once in onCreate and reused for every lookup. callGetDesignaCardInformation sets its
	 * key list, dialog title and background flag again before each call.
	 */
	PbtRemoteCall getDesignaCardInformation;
	TextView location_info;
	EditText designa_card_number;
	ImageButton next_btn;
	/**
	 * Replaced from the intent extras in onCreate and again in nextButtonClick. The success
	 * handler fills it with amount, fee and times before payment opens.
	 */
	DesignaLocation designaLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.designa_card_number_screen);
        location_info = (TextView) findViewById(R.id.location_info);
        designa_card_number=(EditText) findViewById(R.id.designa_card_number);
        next_btn=(ImageButton) findViewById(R.id.next_btn);
        getDesignaCardInformation = new PbtRemoteCall(this, PbtRemoteCall.PBT_GET_DESIGNA_CARD_INFORMATION);
        Bundle bundle = this.getIntent().getExtras();
        designaLocation = new DesignaLocation();
        // The instance made on the line above is replaced at once, so the extras must carry the
        // location under this key or the next line fails.
        designaLocation=bundle.getParcelable("com.evvanex.model.DesignaLocation");
        location_info.setText(designaLocation.getLocationName() + "/"
                + designaLocation.getLocationCode());
        // Prefills any card number already on the location, such as the one PBTDesignaFailure
        // sends back after a failed payment.
        designa_card_number.setText(designaLocation.getDesignaCardNumber());
        designa_card_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void afterTextChanged(Editable s) {
                String cardNumber = designa_card_number.getText().toString();
                // The keyboard is hidden only when exactly 12 characters are present. Shorter or
                // longer input leaves it open.
                if (cardNumber.length() == 12) {
                    Utils.closeKeyboard(PBTDesignaCardNumberScreen.this, designa_card_number);
                }
            }
        });
    }

	
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {  
    	super.onActivityResult(requestCode, resultCode, data); 
      // A cancelled or failed login returns without a lookup, so the user stays on this screen
      // with the number still typed.
      if (resultCode == RESULT_OK) 
      {	
      // LOGIN_DESIGNA_CODE must match the request code nextButtonClick starts the login screen with.
      if (requestCode == Constants.LOGIN_DESIGNA_CODE)
    	  if (PBTMainScreen.userCredential.isLogin())
    	  {
    		  new AlertDialog.Builder(this)  
	            .setTitle(getString(R.string.dialog_name))  
	            .setMessage("Login Successful.\nAccount Balance: " + getResources().getString(R.string.currency) + Utils.formatDouble2d(Double.valueOf(PBTMainScreen.userCredential.getAccountBalance())))
	            .setNegativeButton("OK", new DialogInterface.OnClickListener(){  
	                  @Override
	                  public void onClick(DialogInterface dialog, int id) {  
	                	  // The lookup starts only after the user dismisses the balance dialog,
	                	  // and only if the network check passes.
	                	  if(PbtRemoteCall.CheckNetworkConnection(PBTDesignaCardNumberScreen.this))
	                		  callGetDesignaCardInformation();
	                  }  
              }).show();
    	  }
      }
    }
    
	
    /**
     * Runs from the layout's next button: it hides the keyboard, validates, stores the number on
     * the location, and either looks the card up or sends the user to log in first.
     */
    public void nextButtonClick (View view){
    	
    	Utils.closeKeyboard(this, next_btn);
    	
    	String designaCardNumberInput = designa_card_number.getText().toString();
    	
        // With no connection nothing further happens here, and the typed number stays in the
        // field.
        if(PbtRemoteCall.CheckNetworkConnection(this))
        {
 	           try 
 	           {	
 	        	   // Failure is signalled by throwing PBTException, whose message becomes the
 	        	   // alert text. The return value is not used.
 	        	   ValidationUtils.isValidDesignaCardNumber(designaCardNumberInput);
 	        	   // Re-reads the location from the launching intent before the typed number is
 	        	   // stored on it.
 	        	   designaLocation=this.getIntent().getExtras().getParcelable("com.evvanex.model.DesignaLocation");
 	        	   designaLocation.setDesignaCardNumber(designaCardNumberInput);
 	        	   // Both a missing shared credential and a logged-out one lead to the login
 	        	   // screen.
 	        	   if (PBTMainScreen.userCredential != null
								&& PBTMainScreen.userCredential.isLogin())
 	        	   {
 	        		  callGetDesignaCardInformation();
  	        	  }
 	        	  else
 	        	  {
 	        		 Intent login = new Intent(this, PBTLoginScreen.class);
								// The result comes back through onActivityResult under this same
								// request code.
								startActivityForResult(login,
										Constants.LOGIN_DESIGNA_CODE);
 	        	  }
 	           } 
 	           catch (PBTException e) 
 	           {
 	        	   Utils.showAlertOk(this, this.getString(R.string.dialog_name), e.getMessage());
 	           }
 	           catch(Exception e)
 	           {
 	        	   // Any other exception, such as a missing location extra, closes the screen
 	        	   // without a message.
 	        	   finish();
 	           }
        }
    }
    
    /**
     * This screen is not finished, so going back from payment returns here with the number still
     * entered.
     */
    public void goToPaymentScreen(){

		Intent intent = new Intent(this, PBTDesignaPayment.class);
        intent.putExtra("com.evvanex.model.DesignaLocation", designaLocation);
        intent.putExtra("com.evvanex.model.UserCredential", PBTMainScreen.userCredential);
        startActivity(intent);
    }
    
    public void backToParentScreen (View v){
    	finish();
    }
    
    public void callGetDesignaCardInformation()
    {
  	  // Keys are listed in the same order as the '#'-separated values in searchString: card number
  	  // first, then location id.
  	  List<String> httpKeyList = new ArrayList<String>();

  	  Utils.log("DESIGNA CARD NUMBER ="+designaLocation.getDesignaCardNumber());
      Utils.log("Location ID ="+designaLocation.getLocationId());

      // For example, card 123456789012 at location id 7 gives "123456789012#7".
      String searchString = designaLocation.getDesignaCardNumber()
      		+"#"+designaLocation.getLocationId();
  	  
      Utils.log("Search String ="+searchString);
      
  	  httpKeyList.add("cardNumber");
  	  httpKeyList.add("locationId");


  	  getDesignaCardInformation.setHttpKeyList(httpKeyList);

  	  getDesignaCardInformation.setProgressDialogTitle(this.getString(R.string.dtitle_load_designa_card));
  	  
  	  getDesignaCardInformation.setInBackground(false);
  	  
  	  // The endpoint is the base URL from getPBT_URL followed by the path held in a string
  	  // resource.
  	  getDesignaCardInformation.StartCall(this, searchString
  				, getDesignaCardInformation.getPBT_URL()+this.getString(R.string.PBT_GET_DESIGNA_CARD_INFORMATION));
    }
    
    //CALL WEBSERVICE ONLINE  
    //invoke when getDesignaCardInformation Network Error happened  
    public void getDesignaCardInformationCallNetWorkErrorDidFinish ()
    {
	   Utils.showAlertOk(this, this.getString(R.string.dialog_name),this.getString(R.string.dialog_load_designa_card_failed));
    }
     
    //invoke when getDesignaCardInformation returned an error  
    public void getDesignaCardInformationCallErrorDidFinish ()
    {	 
		  // The trailing " 2" tells this server-error alert apart from the network-error one,
		  // which uses the same text.
		  Utils.showAlertOk(this, this.getString(R.string.dialog_name),this.getString(R.string.dialog_load_designa_card_failed) + " 2");
    }   

	/**
	 * Code 0 fills the location with amount, fee and period, then opens payment.
	 * INVALID_DESIGNA_CARD_NUMBER_CODE reports an invalid card number. RESPONSE_CODE_INVALID_EXIT_TIME
	 * needs both responseText and index, read as paid-to time and entry time. Any other code or
	 * parse failure shows the load-failed alert.
	 */
	public void getDesignaCardInformationCallDidFinish(String results) {
		JSONObject responseJsonData;
		try {
			responseJsonData = new JSONObject(results);
			int responseCode = responseJsonData.getInt("responseCode");

			// The result field is read as a string and parsed again as JSON, but only in the
			// success branch.
			String responseResult = ValidationUtils.jsonToString(
					responseJsonData, "result");

			if (responseCode == Constants.RESPONSE_CODE_SUCCESS) {

				JSONObject responseResultData = new JSONObject(responseResult);

				String designaCardNumber = ValidationUtils.jsonToString(
						responseResultData, "cardNumber");
				String isoNumber = ValidationUtils.jsonToString(
						responseResultData, "isoNumber");
				// Amount and fee are stored as ints. The payment screen shows the fee divided by
				// 100 but the amount as it is.
				int amountDueCurrency = ValidationUtils.jsonToInt(
						responseResultData, "amountDueCurrency");
				int convenienceFee = ValidationUtils.jsonToInt(
						responseResultData, "convenienceFee");

				long amountDuePeriodStart = ValidationUtils.jsonToLong(
						responseResultData, "amountDuePeriodStart");
				long amountDuePeriodEnd = ValidationUtils.jsonToLong(
						responseResultData, "amountDuePeriodEnd");

				// The Date objects only wrap the millisecond values, so the setters receive the
				// same numbers the server sent.
				Date entryDateTime = new Date(amountDuePeriodStart);
				Date exitDateTime = new Date(amountDuePeriodEnd);

				designaLocation.setDesignaCardNumber(designaCardNumber);
				designaLocation.setIsoNumber(isoNumber);
				designaLocation.setAmountToPay(amountDueCurrency);
				designaLocation.setConvenienceFee(convenienceFee);
				designaLocation.setEntryDatetimeMillisecond(entryDateTime.getTime());
				designaLocation.setExitDatetimeMillisecond(exitDateTime.getTime());

				// goToPaymentScreen reads designaLocation, so every setter above must run before
				// it.
				goToPaymentScreen();
			}

			else if (responseCode == Constants.INVALID_DESIGNA_CARD_NUMBER_CODE) {
				Utils.showAlertOk(this, this.getString(R.string.dialog_name),
						this.getString(R.string.invalid_designa_card_number));
			}
			else if (responseCode==Constants.RESPONSE_CODE_INVALID_EXIT_TIME){
				
				// In this case the times come from the top-level responseText and index fields,
				// not from result. Amount, fee and exit time on the location are left as they
				// were.
				String responseTextPaidtoTime = ValidationUtils.jsonToString(responseJsonData, "responseText");
				String responseIndexEntryTime = ValidationUtils.jsonToString(responseJsonData, "index");
				
				// If either time string is empty, the user gets the load-failed alert instead of
				// the payment screen.
				if(responseTextPaidtoTime.equalsIgnoreCase("") || responseIndexEntryTime.equalsIgnoreCase("")){
					
					Utils.showAlertOk(this, this.getString(R.string.dialog_name), this.getString(R.string.dialog_load_designa_card_failed));
					
				}else{
				
					Date entryDateTime = Utils.stringToDate(responseIndexEntryTime);
					Date paidDateTime = Utils.stringToDate(responseTextPaidtoTime);

					designaLocation.setEntryDatetimeMillisecond(entryDateTime.getTime());
					designaLocation.setPaidToTimeMillisecond(paidDateTime.getTime());
					
					goToPaymentScreen();
				}
			} else {

				Utils.showAlertOk(this, this.getString(R.string.dialog_name),
						this.getString(R.string.dialog_load_designa_card_failed));
			}

		}

		catch (JSONException e) {

			Utils.showAlertOk(this, this.getString(R.string.dialog_name),
					this.getString(R.string.dialog_load_designa_card_failed));
		}

		catch (Exception e) {

			// Any other runtime failure, for example from date parsing, ends in the same
			// load-failed alert.
			Utils.showAlertOk(this, this.getString(R.string.dialog_name),
					this.getString(R.string.dialog_load_designa_card_failed));

		}

	}


	
}
