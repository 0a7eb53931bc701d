/*
 * Lets a logged-in user add credit to their account balance, paying either with a saved card
 * reference or with newly typed card details. onCreate fills the dropdowns from fixed arrays and
 * wires spinner listeners that copy each choice into fields, and setInterface picks saved-card or
 * new-card mode from the account details held statically on PBTLoginScreen. topup validates the
 * form, builds a '#'-joined value string matched position by position with a key list, and starts
 * a remote payment call whose outcome arrives through the public *DidFinish methods. On success
 * the balance is raised locally, and the dialog's Ok button starts an account refresh whose
 * callback rebuilds the shared account details and opens MyAccountTabs.
 */
package com.evvanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvanex.common.Constants;
import com.evvanex.exceptions.PBTException;
import com.evvanex.model.UserAccountDetails;
import com.evvanex.model.UserCardDetails;
import com.evvanex.model.UserMsisdn;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;
import com.evvanex.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBTTopUpScreen extends Activity
{
    /**
     * Selected amount as a plain whole number string with no currency prefix, e.g. "20"; topup and
     * the payment callback multiply it by 100, so 20 goes out and is added to the balance as 2000
     * minor units.
     */
    private String topupAmount;
    /**
     * Set by the card type spinner to the displayed resource string; topup upper-cases it with
     * Locale.US before sending a new card.
     */
    private String cardType;
    private String cardNumber;
    /**
     * cardNumber, cardHolderName and cvv are read from the text fields only when topup runs,
     * whereas cardType, cardExpiryMonth and cardExpiryYear are set as the spinners change.
     */
    private String cardHolderName;
    private String cardExpiryMonth;
    private String cardExpiryYear;
    private String cvv;

    /**
     * True means saved-card mode. Set by setInterface and by the two switch buttons, and unboxed
     * in topup and switchCardInput.
     */
    private Boolean isSecureCard;
    /**
     * Last four digits and reference id of the saved card picked in select_card_sp; sent only in
     * saved-card mode.
     */
    private String selectUserCardReference;
    private String selectUserCardReferenceId;

    /**
     * Display labels: onCreate prefixes each entry with the currency in place.
     * topupAmountListValues keeps the bare digits so a spinner position maps to a parseable
     * number; both arrays must keep the same length and order.
     */
    private String[] topupAmountList = new String[]{"10","20","30","40","50"};
    private String[] topupAmountListValues = new String[]{"10","20","30","40","50"};
    /**
     * Filled in onCreate from the project string resource; spinner positions index into it.
     */
    private String[] cardTypeList;

    /**
     * Zero-padded so that month and two-digit year line up with the YYMM form used by
     * validateForm.
     */
    private String[] expiryMonths = {"01","02","03","04","05","06","07","08","09","10","11","12"};
    /**
     * Two-digit years only, from this year on. cardExpiryYear is sent in this form, e.g. "27".
     */
    private String[] expiryYears = new String[10];
    {
        // Instance initializer, run at construction before onCreate; (thisYear + i) % 100 keeps
        // the last two digits, giving ten consecutive years starting with the current one.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < expiryYears.length; i++) {
            expiryYears[i] = Integer.toString((thisYear + i) % 100);
        }
    }

    private String[][] cardReferenceList = null;
    /**
     * Labels such as "**** 1234", built in setInterface in the same order as the account's card
     * list, so a spinner position also indexes that list.
     */
    private String[] cardReferenceDropDown = null;

    private ImageButton back_btn;
    private ImageButton topup_btn;
    private ImageButton use_another_card_btn;
    private ImageButton use_saved_card_btn;

    private TextView my_account_sp_balance_amount;
    private MySpinner topup_amount_sp;
    private MySpinner select_card_sp;
    private MySpinner card_type_sp;
    private EditText card_number;
    private EditText card_holder_name;
    private EditText cv2;
    private MySpinner month_sp;
    private MySpinner year_sp;

    /**
     * Read from resources in onCreate and used as the prefix of amount labels, the balance text
     * and the success message.
     */
    public static String currency;

    
	/**
	 * One remote call per API: payment processing and account details. onDestroy clears the
	 * dialogs of both.
	 */
	private PbtRemoteCall remoteCallTopUp;
    private PbtRemoteCall remoteCallLogin;
    private TableLayout select_card_table;
    private TableLayout new_card_table;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.topup);
        
        // Obtain the shared Tracker instance.
	     AnalyticsSampleApp application = (AnalyticsSampleApp) getApplication();
	     application.getTracker(AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);
        
        // The card type list is chosen by comparing the project string resource; three variants
        // get the same four types, the fourth adds a fifth entry. For any other value cardTypeList
        // stays null.
        if (getString(R.string.parkbytext_project).equals("parkbytextUKWhoosh"))
        {
        	cardTypeList = new String[]{getResources().getString(R.string.CARD_TYPE_VISA),
        			                    getResources().getString(R.string.CARD_TYPE_VISADEBIT),
			                    		getResources().getString(R.string.CARD_TYPE_MASTERCARD),
			                    		getResources().getString(R.string.CARD_TYPE_DEBITMASTERCARD)};
        }
        else if (getString(R.string.parkbytext_project).equals("parkbytextUK"))
        {
        	cardTypeList = new String[]{getResources().getString(R.string.CARD_TYPE_VISA),
		                                getResources().getString(R.string.CARD_TYPE_VISADEBIT),
		                        		getResources().getString(R.string.CARD_TYPE_MASTERCARD),
		                        		getResources().getString(R.string.CARD_TYPE_DEBITMASTERCARD)};
        }
        else if (getString(R.string.parkbytext_project).equals("parkbytextIE"))
        {
        	cardTypeList = new String[]{getResources().getString(R.string.CARD_TYPE_VISA),
		                                getResources().getString(R.string.CARD_TYPE_VISADEBIT),
		                        		getResources().getString(R.string.CARD_TYPE_MASTERCARD),
		                        		getResources().getString(R.string.CARD_TYPE_DEBITMASTERCARD)};
        }
        else if (getString(R.string.parkbytext_project).equals("parkbytextUS"))
        {
        	cardTypeList = new String[]{getResources().getString(R.string.CARD_TYPE_VISA),
		                                getResources().getString(R.string.CARD_TYPE_VISADEBIT),
		                        		getResources().getString(R.string.CARD_TYPE_MASTERCARD),
		                        		getResources().getString(R.string.CARD_TYPE_DEBITMASTERCARD),
		                        		getResources().getString(R.string.CARD_TYPE_AMEX)};
        }

		// Created before setInterface and the listeners so that topup, refresh and onDestroy
		// always have a call object to use.
		remoteCallTopUp = new PbtRemoteCall(this,PbtRemoteCall.API_PROCESS_ACCOUNT_PAYMENT);
		remoteCallLogin = new PbtRemoteCall(this,PbtRemoteCall.API_GET_ACCOUNT_DETAILS);

		currency = getResources().getString(R.string.currency);
		
        // Runs once per instance because the array is an instance field; with currency "X", "10"
        // becomes "X10".
        for (int i=0; i < topupAmountList.length; i++)
        {
        	topupAmountList[i] = currency + topupAmountList[i];
        }
        
        my_account_sp_balance_amount = (TextView)findViewById(R.id.my_account_sp_balance_amount);
        topup_amount_sp = (MySpinner)findViewById(R.id.topup_amount_sp);
        select_card_sp = (MySpinner)findViewById(R.id.select_card_sp);
        card_type_sp = (MySpinner)findViewById(R.id.card_type_sp);
        card_number = (EditText)findViewById(R.id.card_number);
        card_holder_name = (EditText)findViewById(R.id.card_holder_name);
        cv2 = (EditText)findViewById(R.id.cv2);
        month_sp = (MySpinner)findViewById(R.id.month_sp);
        year_sp = (MySpinner)findViewById(R.id.year_sp);

        select_card_table = (TableLayout)findViewById(R.id.select_card_table);
        new_card_table = (TableLayout)findViewById(R.id.new_card_table);
        
        back_btn = (ImageButton)findViewById(R.id.back_btn);
        topup_btn = (ImageButton)findViewById(R.id.topup_btn);
        use_another_card_btn = (ImageButton)findViewById(R.id.use_another_card_btn);
        use_saved_card_btn = (ImageButton)findViewById(R.id.use_saved_card_btn);

        // setInterface reads the static account details, so it runs only when they exist. finish()
        // does not end onCreate, so the adapter and listener setup below still runs.
        if (PBTLoginScreen.userAccountDetails != null)
        {
        	setInterface();
        }
        else //should not go here
        {
        	this.finish();
        }
        
        // The amount spinner shows the currency-prefixed labels, while its listener reads the bare
        // values by position.
        ArrayAdapter<String> amountAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, topupAmountList);
        amountAdapter.setDropDownViewResource(R.layout.row_myspinner);
        topup_amount_sp.setAdapter(amountAdapter);

        ArrayAdapter<String> cardTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, cardTypeList);
        cardTypeAdapter.setDropDownViewResource(R.layout.row_myspinner);
        card_type_sp.setAdapter(cardTypeAdapter);

        ArrayAdapter<String> expiryMonthAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, expiryMonths);
        expiryMonthAdapter.setDropDownViewResource(R.layout.row_myspinner);
        month_sp.setAdapter(expiryMonthAdapter);

        ArrayAdapter<String> expiryYearAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, expiryYears);
        expiryYearAdapter.setDropDownViewResource(R.layout.row_myspinner);
        year_sp.setAdapter(expiryYearAdapter);
        
        // Android spinners normally report their initial selection too, so topupAmount and the
        // other selection fields get the first entry without user action.
        topup_amount_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
		    @Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long arg3)
		    {
				// Parsing and reprinting yields a normalized integer string, e.g. "10" stays "10".
				topupAmount = Integer.toString(Integer.parseInt(topupAmountListValues[position]));
			}

		    @Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
         });
        
        // Pressing the button of the spinner's dialog dismisses that dialog; the same pattern
        // repeats for each spinner below.
        topup_amount_sp.setButtonClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0)
			{
				topup_amount_sp.getDialog().dismiss();
			}
        });
        
        card_type_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
		    @Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long arg3)
		    {
				// Stores the displayed name, not an index; the upper-case form is what topup
				// sends.
				cardType = cardTypeList[position];
			}

		    @Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
         });
        
        card_type_sp.setButtonClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0)
			{
				card_type_sp.getDialog().dismiss();
			}
        });
        
        month_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
		    @Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long arg3)
		    {
				// Stores the padded month, e.g. position 0 gives "01".
				cardExpiryMonth = expiryMonths[position];
			}

		    @Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
         });
        
        month_sp.setButtonClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0)
			{
				month_sp.getDialog().dismiss();
			}
        });
        
        year_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
		    @Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long arg3)
		    {
				// Stores the two-digit year string from expiryYears at the same position.
				cardExpiryYear = expiryYears[position];
			}

		    @Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
         });
        
        year_sp.setButtonClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0)
			{
				year_sp.getDialog().dismiss();
			}
        });
        
        back_btn.setOnClickListener(new View.OnClickListener()
        {
        	@Override
			public void onClick(View v)
			{
        		// Closes this screen without any call.
        		PBTTopUpScreen.this.finish();
			}

        });
        
        topup_btn.setOnClickListener(new View.OnClickListener()
        {
        	@Override
			public void onClick(View v)
			{
        		// All validation and sending happen in topup.
        		topup();
			}
        });
    }

    @Override
    public void onResume()
    {
      	super.onResume();
      	
      	// Typed card number, holder name and CVV are wiped each time the screen returns to the
      	// foreground; spinner choices and the stored selection fields are kept.
      	card_number.setText("");
      	card_holder_name.setText("");
      	cv2.setText("");
      	
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees this screen's visible span.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    @Override
    public void onDestroy()
    {
      super.onDestroy();
      // Dismisses the alert and progress dialogs of both remote calls so none stays attached to
      // the destroyed activity.
      Utils.clearDialog(remoteCallTopUp.getAlertDialog());
      Utils.clearProgressDialog(remoteCallTopUp.getProgressDialog());
      Utils.clearDialog(remoteCallLogin.getAlertDialog());
      Utils.clearProgressDialog(remoteCallLogin.getProgressDialog());  
    }
    
    // Validates the card details against the current year and month (YYMM)
    public boolean validateForm(Boolean isSecureCard,List<UserCardDetails> cardDetails, String[] cardUserFillinDetails) throws PBTException
    { 
      // Date.getYear is years since 1900 and getMonth is zero-based, hence the +1900 and +1.
      // substring(2) keeps the last two year digits. A month value of 3 becomes "3", is padded to
      // "03", and with year part "27" the string passed on is "2703".
      Date now = new Date();
      String year = Integer.toString(now.getYear()+1900).substring(2);
      String month = Integer.toString(now.getMonth()+1);
      
      
      if (month.length() < 2)
      {
    	  month = "0"+month;
      }
      
      // The fill-in array order is type, number, holder, month, year, CVV, as built in topup. A
      // PBTException thrown here goes up to topup, which shows its message in an alert.
      return ValidationUtils.validateMandatoryCardDetails(this, isSecureCard, cardDetails, cardUserFillinDetails, year+month);
    	  
    }
    
    /**
     * Collapses one table to height 0 and lets the other wrap its content, then swaps the two
     * buttons; INVISIBLE keeps each button's space in the layout. The else-if branch is the exact
     * complement of the first.
     */
    private void switchCardInput(Boolean isSecureCard)
    {
    	if (!isSecureCard)
    	{
            ViewGroup.LayoutParams newCardParams = new_card_table.getLayoutParams();
            newCardParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            new_card_table.setLayoutParams(newCardParams);

            ViewGroup.LayoutParams selectCardParams = select_card_table.getLayoutParams();
            selectCardParams.height = 0;
            select_card_table.setLayoutParams(selectCardParams);
    		
    		use_another_card_btn.setVisibility(View.INVISIBLE);
    		use_saved_card_btn.setVisibility(View.VISIBLE);
    		
    	}
    	else if (isSecureCard)
    	{
            ViewGroup.LayoutParams newCardParams = new_card_table.getLayoutParams();
            newCardParams.height = 0;
            new_card_table.setLayoutParams(newCardParams);

            ViewGroup.LayoutParams selectCardParams = select_card_table.getLayoutParams();
            selectCardParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            select_card_table.setLayoutParams(selectCardParams);
    		
    		use_another_card_btn.setVisibility(View.VISIBLE);
    		use_saved_card_btn.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Re-requests account details with the stored credentials; the key list order matches the
     * '#'-separated values, msisdn then password. The reply arrives in
     * getAccountDetailCallDidFinish, and any exception while starting the call shows the
     * refresh-failure alert.
     */
    private void refresh(String mobile, String passWordInput)
    {
        String searchString = mobile+"#"+passWordInput;

        try
        {
        	List<String> httpKeyList = new ArrayList<String>();
        	
        	httpKeyList.add("msisdn");
        	httpKeyList.add("msisdnPassword");

        	remoteCallLogin.setHttpKeyList(httpKeyList);
        	
        	// Title of the progress dialog shown by the remote call while it runs.
        	remoteCallLogin.setProgressDialogTitle(getString(R.string.dtitle_refresh_user_details));
        	remoteCallLogin.setInBackground(false);
        	
        	remoteCallLogin.StartCall(this, searchString,remoteCallLogin.getPBT_URL()+getString(R.string.PBT_GET_ACCOUNT_DETAILS));         			
            
        }
        catch (Exception e) // generic exception
        {
    		Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_refresh_userdetails_fail));
  		}
        
    }
    
  	public void topup()
  	{
  		
  		  // Fixed fields sent with every payment: the controller id from Constants, type 1 and a
  		  // fixed description.
  		  int controllerId = Constants.CONTROLLER_ID;
  		  int type = 1;
  		  String description = "Android APP Topup";

  		  // Text fields are trimmed, so surrounding spaces never reach validation or the request.
  		  cardNumber = card_number.getText().toString().trim();
  		  cardHolderName = card_holder_name.getText().toString().trim();
  		  cvv = cv2.getText().toString().trim();

          // Holds whatever the fields contain at this moment, including values that do not apply
          // in saved-card mode; the validator receives isSecureCard to tell which apply.
          String[] cardUserFillinDetails = {cardType,cardNumber,cardHolderName,cardExpiryMonth,cardExpiryYear,cvv};
          
          try
          {
        	  List<String> httpKeyList = new ArrayList<String>();

              // Nothing is sent unless validation returns true; a false result without an
              // exception leaves the screen silent here.
              if (validateForm(isSecureCard,PBTLoginScreen.userAccountDetails.getCardDetails(),cardUserFillinDetails))
              {
            	  // The value string and the key list are built in step: the nth '#'-separated
            	  // value pairs with the nth key. The amount is sent in minor units, e.g. "20"
            	  // becomes "2000". Each block ends with '#' so the next block can be appended
            	  // directly.
            	  String searchString = controllerId+
        				                "#"+PBTLoginScreen.userAccountDetails.getUserId()+
        				                "#"+Integer.toString(Integer.parseInt(topupAmount)*100)+
        				                "#"+type+
        				                "#"+description+
        				                "#";
            	  
            	  httpKeyList.add("controllerId");
            	  httpKeyList.add("userId");
            	  httpKeyList.add("amount");
            	  httpKeyList.add("type");
            	  httpKeyList.add("description");
            	  
            	  // New card: six values and six keys. With the common and closing blocks the
            	  // request carries 14 fields in this mode.
            	  if (!isSecureCard)
            	  {
            		  cardType = cardType.toUpperCase(Locale.US);
            		  searchString += cardType+
            				          "#"+cardNumber+
            				          "#"+cardHolderName+
            				          "#"+cardExpiryMonth+
            				          "#"+cardExpiryYear+
            				          "#"+cvv+
            				          "#";
            		  
            		  httpKeyList.add("cardType");
                	  httpKeyList.add("cardNumber");
                	  httpKeyList.add("cardHolderName");
                	  httpKeyList.add("cardExpiryMonth");
                	  httpKeyList.add("cardExpiryYear");
                	  httpKeyList.add("cvv");
            	  }
            	  
            	  if (isSecureCard)
            	  {
                	  // Saved card: the literal SECURECARD fills the cardType slot, then the last
                	  // four digits and the reference id, giving 11 fields in this mode.
                	  searchString += "SECURECARD"+
        				              "#"+selectUserCardReference+
        				              "#"+selectUserCardReferenceId+
        				              "#";
            		  
                	  httpKeyList.add("cardType");
                	  httpKeyList.add("cardNumberLast4Digits");
                	  httpKeyList.add("userCardReferenceId");
            	  }
            	  
                  // Closing block common to both modes: the mode flag as "true"/"false" and the
                  // stored credentials from PBTMainScreen.
                  searchString +=  Boolean.toString(isSecureCard)+
                		          "#"+PBTMainScreen.userCredential.getPassMsisdn()+
                		          "#"+PBTMainScreen.userCredential.getPassMsisdnPassword()+
		                          "#";

                  httpKeyList.add("isSecureCard");
            	  httpKeyList.add("passMsisdn");
            	  httpKeyList.add("passMsisdnPassword");
            	  
            	  // The key list must be set before StartCall, since the call pairs it with
            	  // searchString.
            	  remoteCallTopUp.setHttpKeyList(httpKeyList);
            	  
            	  remoteCallTopUp.setProgressDialogTitle(getString(R.string.dtitle_processing_topup));
            	  remoteCallTopUp.setInBackground(false);
            	  
            	  // The endpoint is the base URL plus the payment path resource; the outcome
            	  // arrives in processAccountPaymentCallDidFinish or one of the error callbacks.
            	  remoteCallTopUp.StartCall(this, searchString,remoteCallTopUp.getPBT_URL()+getString(R.string.PBT_PROCESS_ACCOUNT_PAYMENT));         			
          
              }

            }
          catch (PBTException pbte)
          {
        	  // Validation failures carry a user-facing message, shown as an alert.
        	  Utils.showAlertOk(this, getString(R.string.dialog_name), pbte.getMessage());
          }
          catch (Exception e) // generic exception
          {
        	  // Any other exception in building or starting the request only shows a short toast.
        	  Toast.makeText(this, getString(R.string.dialog_topup_fail), Toast.LENGTH_SHORT).show();
          }

    }
  	
    private void setInterface()
    {
          // The balance is stored in minor units; dividing by 100 and formatting to two decimals
          // turns 1250 into "12.50" after the currency prefix.
          my_account_sp_balance_amount.setText(currency+Utils.formatDouble2d(Double.valueOf(Double.valueOf(PBTLoginScreen.userAccountDetails.getBalanceAmount())/100)));

          // With at least one saved card the screen opens in saved-card mode with a dropdown of
          // them; otherwise it opens in new-card mode. The switch-button listeners are registered
          // only in the saved-card branch.
          if (PBTLoginScreen.userAccountDetails.getCardDetails().size() > 0)
          {
        	  
        	  isSecureCard = true;
        	  
        	  //switch view to secure card
        	  switchCardInput(isSecureCard);
        	  
        	  // One label per saved card, in list order, so dropdown positions match card indices.
        	  cardReferenceDropDown = new String[PBTLoginScreen.userAccountDetails.getCardDetails().size()];

        	  for (int i=0; i < PBTLoginScreen.userAccountDetails.getCardDetails().size(); i++)
        	  {
        		  UserCardDetails tempCard = PBTLoginScreen.userAccountDetails.getCardDetails().get(i);
        		  cardReferenceDropDown[i] = "**** "+tempCard.getCardNumberLast4Digits();
        	  }
        	  
              ArrayAdapter<String> cardReferenceAdapter = new ArrayAdapter<String>(this,
                      android.R.layout.simple_spinner_item, cardReferenceDropDown);
              cardReferenceAdapter.setDropDownViewResource(R.layout.row_myspinner);
              select_card_sp.setAdapter(cardReferenceAdapter);
        	  
        	  select_card_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
              {
      		    @Override
      			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,long arg3)
      		    {
      		    	
      		    	// Position indexes the same card list the labels were built from, so id and
      		    	// digits belong to the chosen label.
      		    	selectUserCardReferenceId = PBTLoginScreen.userAccountDetails.getCardDetails().get(position).getUserCardReferenceId();
      		    	selectUserCardReference = PBTLoginScreen.userAccountDetails.getCardDetails().get(position).getCardNumberLast4Digits();
      			}

      		    @Override
      			public void onNothingSelected(AdapterView<?> arg0)
      			{
      			}
               });
        	  
        	  select_card_sp.setButtonClickListener(new View.OnClickListener()
              {
      			@Override
      			public void onClick(View arg0)
      			{
      				select_card_sp.getDialog().dismiss();
      			}
              });
        	  
        	  use_another_card_btn.setOnClickListener(new View.OnClickListener()
              {
              	@Override
      			public void onClick(View v)
      			{
              		// Switches the view to the new-card table and clears the mode flag so topup
              		// sends typed details.
              		switchCardInput(false);
              		isSecureCard = false;
      			}

              });
        	  
        	  use_saved_card_btn.setOnClickListener(new View.OnClickListener()
              {
              	@Override
      			public void onClick(View v)
      			{
              		// Only switches back when there is at least one saved card label; otherwise it
              		// explains that none exists.
              		if (cardReferenceDropDown.length > 0)
              		{
                		switchCardInput(true);
                		isSecureCard = true;
              		}
              		else
              		{
                		Utils.showAlertOk(PBTTopUpScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_no_saved_creditcard));
              		}
      				
      			}

              });
        	  
          }
          else
          {
        	  // No saved cards: new-card mode, and the saved-card button is hidden because there
        	  // is nothing to switch back to.
        	  isSecureCard = false;
        	  
        	  switchCardInput(isSecureCard);
              use_saved_card_btn.setVisibility(View.INVISIBLE);
          }
    	
    }
    
    /* Call back functions */
    
	public void getAccountDetailCallNetWorkErrorDidFinish()
	{
    }
    
	/**
	 * Left empty, as is the network-error callback above; on these outcomes the screen stays as it
	 * is.
	 */
	public void getAccountDetailCallErrorDidFinish()
	{
    }
    
	public void getAccountDetailCallDidFinish(String result)
	{
		
		try
		{
            // getJSONObject("result") throws if the key is missing, even on a failure response,
            // which sends control to the JSONException branch.
            JSONObject responseData = new JSONObject(result);
            JSONObject resultData = responseData.getJSONObject("result"); 
            int responseCode = responseData.getInt("responseCode");
            String responseText = responseData.getString("responseText");
            
            if (responseCode == Constants.RESPONSE_CODE_SUCCESS) //success
            {
                // Each field is read through a ValidationUtils helper named for its type; the
                // values feed the new account object below.
                long userId = ValidationUtils.jsonToLong(resultData, "userId");
                String email = ValidationUtils.jsonToString(resultData, "email");
                String carReg1 = ValidationUtils.jsonToString(resultData, "carReg1");
                String carReg2 = ValidationUtils.jsonToString(resultData, "carReg2");
                int balanceAmount = ValidationUtils.jsonToInt(resultData, "balanceAmount");
                int autoTopUpThreshold = ValidationUtils.jsonToInt(resultData, "autoTopUpThreshold");
                int autoTopUpAmount = ValidationUtils.jsonToInt(resultData, "autoTopUpAmount");
                long corporateAccountID = ValidationUtils.jsonToLong(resultData, "corporateAccountID");
                
                boolean corporateAccountIsParkingReminder = ValidationUtils.jsonToBoolean(resultData, "corporateAccountIsParkingReminder");
                boolean corporateAccountIsCarRegEditable = ValidationUtils.jsonToBoolean(resultData, "corporateAccountIsCarRegEditable");
                boolean corporateAccountIsEmailEditable  = ValidationUtils.jsonToBoolean(resultData, "corporateAccountIsEmailEditable");
                boolean autoTopUp = ValidationUtils.jsonToBoolean(resultData, "autoTopUp");
                boolean active = ValidationUtils.jsonToBoolean(resultData, "active");
                boolean parkingReminder = ValidationUtils.jsonToBoolean(resultData, "parkingReminder");
                boolean promotionAllowed = ValidationUtils.jsonToBoolean(resultData, "promotionAllowed");
	                        
                JSONArray userMobilesData = ValidationUtils.jsonToArray(resultData, "userMobiles");
                List<UserMsisdn> userMobiles = new ArrayList<UserMsisdn>();
                
                // Builds one UserMsisdn per entry of the userMobiles array, in array order.
                for (int i = 0; i < userMobilesData.length(); i++)
                {
                	JSONObject userMobileData = userMobilesData.getJSONObject(i);
                	
                	String msisdnNumber = ValidationUtils.jsonToString(userMobileData, "msisdnNumber");
                	boolean isActive = ValidationUtils.jsonToBoolean(userMobileData, "isActive");
                	long dateCreated = ValidationUtils.jsonToLong(userMobileData, "dateCreated");
                	String activationCode = ValidationUtils.jsonToString(userMobileData, "activationCode");
                	long dateActivated = ValidationUtils.jsonToLong(userMobileData, "dateActivated");
                	
                	UserMsisdn tempMsisdn = new UserMsisdn(msisdnNumber,
                			                               isActive,
                			                               dateCreated,
                			                               activationCode,
                			                               dateActivated);
                	
                	userMobiles.add(tempMsisdn);
                	
                	Utils.log(tempMsisdn.toString());
                }
                
                JSONArray cardDetailsData = ValidationUtils.jsonToArray(resultData, "cardDetails");
                List<UserCardDetails> cardDetails = new ArrayList<UserCardDetails>();

                // Builds one UserCardDetails per entry; the local isSecureCard in this loop
                // shadows the field and does not change the screen's mode.
                for (int i = 0; i < cardDetailsData.length(); i++)
                {
                	JSONObject cardDetailData = cardDetailsData.getJSONObject(i);
                	
                	boolean isSecureCard = ValidationUtils.jsonToBoolean(cardDetailData, "isSecureCard");
                	String cardNumberLast4Digits = ValidationUtils.jsonToString(cardDetailData, "cardNumberLast4Digits");
                	String userCardReferenceId = ValidationUtils.jsonToString(cardDetailData, "userCardReferenceId");
                	String corporateAccountCardReferenceId = ValidationUtils.jsonToString(cardDetailData, "corporateAccountCardReferenceId");
                	
                	UserCardDetails tempCardDetails = new UserCardDetails(isSecureCard,
                			                                              cardNumberLast4Digits,
                			                                              userCardReferenceId,
                			                                              corporateAccountCardReferenceId);

                	cardDetails.add(tempCardDetails);
                	
                    Utils.log(tempCardDetails.toString());
                }
                
                // Replaces the shared static object, so every screen reading
                // PBTLoginScreen.userAccountDetails afterwards sees the refreshed data, including
                // the card list setInterface uses.
                PBTLoginScreen.userAccountDetails = new UserAccountDetails();
                
                PBTLoginScreen.userAccountDetails.setUserId(userId);
                PBTLoginScreen.userAccountDetails.setEmail(email);
                PBTLoginScreen.userAccountDetails.setCarReg1(carReg1);
                PBTLoginScreen.userAccountDetails.setCarReg2(carReg2);
                PBTLoginScreen.userAccountDetails.setBalanceAmount(balanceAmount);
                PBTLoginScreen.userAccountDetails.setAutoTopUpThreshold(autoTopUpThreshold);
                PBTLoginScreen.userAccountDetails.setAutoTopUpAmount(autoTopUpAmount);
                PBTLoginScreen.userAccountDetails.setCorporateAccountID(corporateAccountID);
                PBTLoginScreen.userAccountDetails.setUserMobiles(userMobiles);
                PBTLoginScreen.userAccountDetails.setCardDetails(cardDetails);

                // Boolean flags are stored on the account object as 1 or 0.
                PBTLoginScreen.userAccountDetails.setCorporateAccountIsParkingReminder(corporateAccountIsParkingReminder?1:0);
                PBTLoginScreen.userAccountDetails.setCorporateAccountIsCarRegEditable(corporateAccountIsCarRegEditable?1:0);
                PBTLoginScreen.userAccountDetails.setCorporateAccountIsEmailEditable(corporateAccountIsEmailEditable?1:0);
                PBTLoginScreen.userAccountDetails.setAutoTopUp(autoTopUp?1:0);
                PBTLoginScreen.userAccountDetails.setActive(active?1:0);
                PBTLoginScreen.userAccountDetails.setParkingReminder(parkingReminder?1:0);
                PBTLoginScreen.userAccountDetails.setPromotionAllowed(promotionAllowed?1:0);
                                
                PBTMainScreen.userCredential.setIsLogin(true);
                // The credential's balance is kept in major units as Double.toString output, e.g.
                // 2050 becomes "20.5".
                PBTMainScreen.userCredential.setAccountBalance(Double.toString(Double.valueOf(balanceAmount)/100));

                // After a successful refresh the account tabs open and this screen closes.
                this.startActivity(new Intent(this, MyAccountTabs.class));
				
				this.finish();
            }
            else
            {
            	// A failed refresh shows the server text when present, marks the user as logged
            	// out and closes this screen.
            	if (responseText != null)
            	{
            		Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_refresh_userdetails_fail)+"\n"+responseText);
            	}
            	else
            	{
            		Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_refresh_userdetails_fail));
            	}
                  
                 PBTMainScreen.userCredential.setIsLogin(false);
    			
                 this.finish();
            }
        } 
        catch (JSONException e)
        {
			// Malformed or incomplete JSON leaves the shared details unchanged and shows the
			// login-failure alert.
			e.printStackTrace();
			Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_login_fail));
		}

		
	}

	/**
	 * Left empty, as is the error callback below; no message is shown for these payment outcomes.
	 */
	public void processAccountPaymentCallNetWorkErrorDidFinish()
	{
    }
    
	public void processAccountPaymentCallErrorDidFinish()
	{
	}
	
	public void processAccountPaymentCallDidFinish(String result)
	{
		// The payment reply is a plain "key=value,key=value" string, not JSON: the value after '='
		// in the first comma piece is the code, and in the second the text. "code=5,text=Declined"
		// gives 5 and "Declined".
		String[] response = result.split(",");
		
		int responseCode = Integer.valueOf(response[0].split("=")[1]);
		String responseText = response[1].split("=")[1];

        if (responseCode == Constants.RESPONSE_CODE_SUCCESS) //success
        {
        	
        	// Adds the topped-up amount locally in minor units, e.g. "20" adds 2000, then redraws
        	// the balance label the same way setInterface does.
        	PBTLoginScreen.userAccountDetails.setBalanceAmount(PBTLoginScreen.userAccountDetails.getBalanceAmount() + Integer.parseInt(topupAmount)*100);
        	my_account_sp_balance_amount.setText(currency+Utils.formatDouble2d(Double.valueOf(Double.valueOf(PBTLoginScreen.userAccountDetails.getBalanceAmount())/100)));
        	
        	AlertDialog.Builder successTopupDialog = new AlertDialog.Builder(this);

        	successTopupDialog.setTitle(getString(R.string.dialog_name));
        	// The message ends with the currency and whole amount, e.g. the success text followed
        	// by "X20!".
        	successTopupDialog.setMessage(getString(R.string.dialog_topup_success)+" "+currency+Integer.toString(Integer.parseInt(topupAmount))+"!");
        	
        	// Ok starts a refresh of the account details; its callback replaces the shared details
        	// and moves on to MyAccountTabs.
        	successTopupDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener()
              {			
                	  @Override
                   public void onClick(DialogInterface arg0, int arg1)
                   {
                	   refresh(PBTMainScreen.userCredential.getPassMsisdn(),PBTMainScreen.userCredential.getPassMsisdnPassword());
			           
                   }
              });
            
        	successTopupDialog.show();
        }
        else
        {
        	// On failure the screen stays open with the typed details, showing the server text
        	// after the generic failure message.
        	if (responseText != null)
        	{
        		Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_topup_fail)+"\n"+responseText);
        	}
        	else
        	{
        		Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_topup_fail));
        	}
       }

	}
	
        
}
