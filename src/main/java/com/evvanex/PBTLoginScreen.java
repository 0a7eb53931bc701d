/*
 * Runs a login screen: it reads a mobile number and password, normalises the number, validates
 * both, and sends them to the account-details service through a single PbtRemoteCall.
 * getAccountDetailCallDidFinish parses the JSON reply into UserAccountDetails. It accepts the
 * login only if the typed number matches an active mobile on the account, and then fills the
 * static PBTMainScreen.userCredential and finishes. The last successfully used number is saved in
 * shared preferences and offered as an autocomplete suggestion the next time the screen opens.
 * Analytics activity reporting is paired across onStart and onStop.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Entity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvanex.common.Constants;
import com.evvanex.exceptions.PBTException;
import com.evvanex.model.UserAccountDetails;
import com.evvanex.model.UserCardDetails;
import com.evvanex.model.UserCredential;
import com.evvanex.model.UserMsisdn;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;
import com.evvanex.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBTLoginScreen extends Activity {
	
	/**
	 * Seeded from shared preferences; callSignin overwrites its text with the normalised number,
	 * and the success path reads that text back to store it.
	 */
	private AutoCompleteTextView mobileNumber;
	private EditText password;
	private ImageButton signin_btn;
	private ImageButton register_btn;
	private ImageButton back_btn;
	private TextView reset_password;
	/**
	 * Normalised number kept between callSignin and the reply handler, which compares its last
	 * four digits with the account's mobiles.
	 */
	private String mobile;
	/**
	 * Set only by the reply handler, and true only when the first account mobile whose last four
	 * digits match is active.
	 */
	private Boolean isActive;
	/**
	 * Kept until the reply arrives so it can go into the credential, and cleared on every failure
	 * path.
	 */
	private String passWordInput;

	private PbtRemoteCall remoteCallLogin;
	
	/**
	 * Static, so other screens can read it without an instance; each successful reply replaces it.
	 */
	public static UserAccountDetails userAccountDetails;
	public static Entity submitUserMobiles;
	
	public String MyPREFERENCES;
	public String PhoneKey;
	SharedPreferences sharedpreferences;
	/**
	 * Read once in onCreate, with an empty default when nothing has been saved yet.
	 */
	public String storedPhoneNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.loginnew);
		
		((AnalyticsSampleApp) getApplication()).getTracker(
				AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);
		
		// Both names come from resources, so onCreate reads from the same preferences file and key
		// that storePhoneNumber writes to.
		MyPREFERENCES = getResources().getString(R.string.MyPrefs);
		PhoneKey = getResources().getString(R.string.PhoneKey);
		sharedpreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
		storedPhoneNumber =sharedpreferences.getString(PhoneKey, "");
			
		
		mobileNumber = (AutoCompleteTextView) findViewById(R.id.mobileNumber);
		password = (EditText) findViewById(R.id.editPassword);
		signin_btn = (ImageButton) findViewById(R.id.signin_btn);
		register_btn = (ImageButton) findViewById(R.id.register_btn);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		reset_password = (TextView) findViewById(R.id.reset_password);
		
		
		// The adapter holds exactly one entry, the stored number, and threshold 1 shows the
		// suggestion after a single typed character.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_item,new String[]{storedPhoneNumber});
	    mobileNumber.setAdapter(adapter);
	    mobileNumber.setThreshold(1);	
	    
	    
	    String text = getString(R.string.visit_web_resetpassword);
	    reset_password.setText(Html.fromHtml(text));
	    
	    // Without LinkMovementMethod, links produced by Html.fromHtml are displayed but cannot be
	    // tapped.
	    reset_password.setMovementMethod(LinkMovementMethod.getInstance());
		
		// A single remote-call object serves every sign-in attempt on this screen; onDestroy uses
		// it again to dismiss its dialogs.
		remoteCallLogin = new PbtRemoteCall(PBTLoginScreen.this, PbtRemoteCall.API_GET_ACCOUNT_DETAILS);
			
	    
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
							
				finish();
			}
		});		
		
		signin_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				callSignin();
			}
		});		
		
		register_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				startActivity(new Intent(PBTLoginScreen.this, PBTRegisterScreen.class));
			}
		});		
		mobileNumber.setOnFocusChangeListener( new View.OnFocusChangeListener(){

	        public void onFocusChange(View v, boolean hasFocus){
	            if (hasFocus) {
	            	mobileNumber.setTextColor(getResources().getColor(R.color.onEditColor));
	            }
	        }
	    } 
	        );
		
		mobileNumber.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                	// The colour is reset on every change as well as on focus, so any edit
                	// restores the editing colour.
                	mobileNumber.setTextColor(getResources().getColor(R.color.onEditColor));
                }
        });
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public void onDestroy () {
		
		super.onDestroy();
		// Dismisses the helper's dialogs so that none stay attached to the destroyed activity's
		// window.
		Utils.clearDialog(remoteCallLogin.getAlertDialog()); 
		Utils.clearProgressDialog(remoteCallLogin.getProgressDialog());		

	}
	
	public boolean validateForm(String mb, String ps) throws PBTException {
		boolean result = true;

		// Both checks always run, and the result is true only when both return true; either helper
		// may throw PBTException, which callSignin reports in an alert.
		result = Utils.checkMobileValidForLogin(this, mb);
		boolean passwordValid = Utils.checkPasswordForLogin(ps);
		if (result && passwordValid) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}
	
	// pop up to internet web site in browser
	public void openWebURL(String inURL) {
		
	    // Uri.parse does not validate the string; Android's startActivity throws
	    // ActivityNotFoundException if no app can view it.
	    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(inURL));
	    startActivity(browse);
	}
	
	public void callSignin() {
		
		mobile = mobileNumber.getText().toString();
		passWordInput = password.getText().toString();
		
		// Normalisation happens before validation, so validateForm and the request both see the
		// converted number.
		mobile=Utils.getValidMsisdn(PBTLoginScreen.this, mobile);
		
		// Writing the normalised number back means the success path later saves that form, not
		// what the user typed.
		mobileNumber.setText(mobile);
		
		try {
				
			List<String> httpKeyList = new ArrayList<String>();
			
				if (validateForm(mobile,passWordInput)) {

					// The two parts joined by '#' follow the same order as the two keys added to
					// httpKeyList below.
					String searchString=mobile+"#"+passWordInput;
					
					httpKeyList.add("msisdn");
					httpKeyList.add("msisdnPassword");
					
					remoteCallLogin.setHttpKeyList(httpKeyList);
					remoteCallLogin.setProgressDialogTitle(getString(R.string.dtitle_signin));
					// The call is marked as not in the background and given a sign-in progress
					// title.
					remoteCallLogin.setInBackground(false);
					
					remoteCallLogin.StartCall(PBTLoginScreen.this, searchString,
							remoteCallLogin.getPBT_URL()
									+ getString(R.string.PBT_GET_ACCOUNT_DETAILS));
			
				}
				
		} catch (PBTException e) {
			// Validation messages from PBTException are shown as they are; any other exception
			// only produces a short failure toast.
			Utils.showAlertOk(this, getString(R.string.dialog_name),e.getMessage());			
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.dialog_login_fail), Toast.LENGTH_SHORT).show();
		}

		// Runs after every outcome, whether the form was rejected, the call was started, or an
		// exception was caught.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(signin_btn.getWindowToken(), 0);	
		
	}
	
	// called when the network is down
	public void getAccountDetailCallNetWorkErrorDidFinish() {
				
	}
	
	public void getAccountDetailCallErrorDidFinish() {
		
		// Error handler: clears both the field and the cached password so the user has to retype
		// it.
		password.setText("");
		passWordInput="";
	}
	
	public void getAccountDetailCallDidFinish(String result) {
		
		try {
			// The reply must carry result, responseCode and responseText at the top level; if any
			// is missing, a JSONException goes to the generic failure alert below.
			JSONObject responseData = new JSONObject(result);
			JSONObject resultData = responseData.getJSONObject("result");
			int responseCode = responseData.getInt("responseCode");
			String responseText = responseData.getString("responseText");
			
			
			if (responseCode == Constants.RESPONSE_CODE_SUCCESS) {
				
				
				// Saved as soon as the code is a success, before the active check, so an inactive
				// number is still suggested next time.
				storePhoneNumber(mobileNumber.getText().toString());
				long userId = ValidationUtils.jsonToLong(resultData,"userId");
				String email = ValidationUtils.jsonToString(resultData,"email");
				
				String carReg1 = ValidationUtils.jsonToString(resultData,"carReg1");
				String carReg2 = ValidationUtils.jsonToString(resultData,"carReg2");
				
				// The balance arrives as an integer in hundredths and is divided by 100 for the
				// credential, e.g. 1250 becomes "12.5".
				int balanceAmount = ValidationUtils.jsonToInt(resultData,"balanceAmount");
				int autoTopUpThreshold = ValidationUtils.jsonToInt(resultData,"autoTopUpThreshold");
				int autoTopUpAmount = ValidationUtils.jsonToInt(resultData,"autoTopUpAmount");
				long corporateAccountID = ValidationUtils.jsonToLong(resultData,"corporateAccountID");
				
				
				boolean corporateAccountIsParkingReminder = ValidationUtils.jsonToBoolean(resultData,"corporateAccountIsParkingReminder");
				boolean corporateAccountIsCarRegEditable = ValidationUtils.jsonToBoolean(resultData,"corporateAccountIsCarRegEditable");
				boolean corporateAccountIsEmailEditable = ValidationUtils.jsonToBoolean(resultData,"corporateAccountIsEmailEditable");
				boolean autoTopUp = ValidationUtils.jsonToBoolean(resultData,"autoTopUp");
				boolean active= ValidationUtils.jsonToBoolean(resultData,"active");
				boolean parkingReminder = ValidationUtils.jsonToBoolean(resultData,"parkingReminder");
				boolean promotionAllowed= ValidationUtils.jsonToBoolean(resultData,"promotionAllowed");
				
				
				
				JSONArray userMobilesData = ValidationUtils.jsonToArray(resultData,"userMobiles");
				List<UserMsisdn> userMobiles=new ArrayList<UserMsisdn>();
				// Each array element becomes one UserMsisdn, in server order; that order decides
				// which match the last-four-digit check finds first.
				for( int i =0 ; i < userMobilesData.length();i++)
				{
					
					JSONObject userMobileData   = userMobilesData.getJSONObject(i) ;
					String msisdnNumber = ValidationUtils.jsonToString(userMobileData,"msisdnNumber");
					boolean isActive = ValidationUtils.jsonToBoolean(userMobileData,"isActive");
					long dateCreated = ValidationUtils.jsonToLong(userMobileData,"dateCreated");
					String activationCode = ValidationUtils.jsonToString(userMobileData,"activationCode");
					long dateActivated = ValidationUtils.jsonToLong(userMobileData,"dateActivated");
					UserMsisdn tempMsisdn = new UserMsisdn(msisdnNumber,isActive,dateCreated,activationCode,dateActivated);
					  
					userMobiles.add(tempMsisdn);
				}
				
				JSONArray cardDetailsData = ValidationUtils.jsonToArray(resultData,"cardDetails");
				
				List<UserCardDetails> cardDetails= new ArrayList<UserCardDetails>();
				
				// Card entries are copied field by field into UserCardDetails in server order.
				for( int i =0 ; i < cardDetailsData.length();i++)
				{
					
					JSONObject cardDetailData   = cardDetailsData.getJSONObject(i) ;
					boolean isSecureCard = ValidationUtils.jsonToBoolean(cardDetailData,"isSecureCard");
					String cardNumberLast4Digits = ValidationUtils.jsonToString(cardDetailData,"cardNumberLast4Digits");
					String userCardReferenceId = ValidationUtils.jsonToString(cardDetailData,"userCardReferenceId");
					String corporateAccountCardReferenceId = ValidationUtils.jsonToString(cardDetailData,"corporateAccountCardReferenceId");
					UserCardDetails tempCardDetails=new UserCardDetails(isSecureCard,cardNumberLast4Digits,userCardReferenceId,corporateAccountCardReferenceId); 
					
					cardDetails.add(tempCardDetails);
				}
				
				 userAccountDetails = new UserAccountDetails();
				 
				 userAccountDetails.setUserId(userId);
				 userAccountDetails.setEmail(email);
				 userAccountDetails.setCarReg1(carReg1);
				 userAccountDetails.setCarReg2(carReg2);
				 
				 userAccountDetails.setBalanceAmount(balanceAmount);
				 userAccountDetails.setAutoTopUpThreshold(autoTopUpThreshold);
				 userAccountDetails.setAutoTopUpAmount(autoTopUpAmount);
				 userAccountDetails.setCorporateAccountID(corporateAccountID);
				 
				 userAccountDetails.setUserMobiles(userMobiles);
				 userAccountDetails.setCardDetails(cardDetails);
				 
				 
				 // The flags are stored as 1 for true and 0 for false.
				 userAccountDetails.setCorporateAccountIsParkingReminder(corporateAccountIsParkingReminder?1:0);
				 userAccountDetails.setCorporateAccountIsCarRegEditable(corporateAccountIsCarRegEditable?1:0);
				 userAccountDetails.setCorporateAccountIsEmailEditable(corporateAccountIsEmailEditable?1:0);
				 userAccountDetails.setAutoTopUp(autoTopUp?1:0);
				 userAccountDetails.setActive(active?1:0);
				 userAccountDetails.setParkingReminder(parkingReminder?1:0);
				 userAccountDetails.setPromotionAllowed(promotionAllowed?1:0);
				 
				 
				 
				 
				this.isActive=false;
				// match the login number with the account's numbers by their last four digits
				String msisdnInLogin = mobile.substring(mobile.length()-4);
				for(int i=0; i<userMobiles.size();i++)
				{
					UserMsisdn tempMsisdn = userMobiles.get(i);
					if(msisdnInLogin.equalsIgnoreCase(tempMsisdn.getMsisdnNumber().substring(tempMsisdn.getMsisdnNumber().length()-4)))
					{
						if(tempMsisdn.isActive())
						{
							isActive=true;
						}
						else
						{
							isActive=false;
						}
						// Stops at the first match, so a later mobile with the same last four
						// digits never changes the outcome.
						break;
					}
				}
				
				if(isActive)
				{
					// The credential is stored in a static field on PBTMainScreen and holds the
					// normalised number, the password and the balance as a decimal string.
					PBTMainScreen.userCredential = new UserCredential();
					
					PBTMainScreen.userCredential.setUserId(""+userId);
					PBTMainScreen.userCredential.setIsLogin(true);
					PBTMainScreen.userCredential.setPassMsisdn(mobile);
					PBTMainScreen.userCredential.setPassMsisdnPassword(passWordInput);
					PBTMainScreen.userCredential.setAccountBalance(Double.toString((Double.valueOf(balanceAmount)/100))); 
					
					// The activity result is RESULT_OK with an Intent; finish then returns it to
					// whichever screen started this one.
					setResult(RESULT_OK, new Intent(this, PBTMapScreen.class));
					setResult(RESULT_OK, new Intent(this, PBTSelectPeriodScreen.class));
					setResult(RESULT_OK, new Intent(this, PBTQuickParkingScreen.class));
					setResult(RESULT_OK, new Intent(this, PBTTicketNubmerScreen.class));
					setResult(RESULT_OK, new Intent(this, PBTLocationListScreen.class));
					finish();
				}
				else
				{
					// A matching but inactive mobile, or no match at all, lands here; the password
					// is cleared and an alert shown.
					password.setText("");
					passWordInput="";
					Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_mobile_isnot_active));
				}
			}
			else
			{
				
				// A non-success code clears the password and appends the server's responseText on
				// a new line after the standard failure text.
				password.setText("");
				passWordInput="";
				
				if(responseText!= null)
				{
					Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_login_fail)+ "\n"+ responseText);

				}
				else
				{
					Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_login_fail));

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Parse failures give the same failure alert as a rejected login, without the server
			// text.
			Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_login_fail));
		} 		

	}
	
	private void storePhoneNumber(String phNumber) {
		
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString(PhoneKey, phNumber);
    	// commit writes synchronously, so the number is already on disk when the activity finishes
    	// right after a successful login.
    	editor.commit();
	}

}
