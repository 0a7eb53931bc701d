/*
 * Runs the last step of buying a parking pass. It reads the location, period, fees and dates from
 * the launching Intent, lets the user confirm the car registration and try a voucher, and sends
 * the pass to the server. Fees are whole hundredths of the currency unit and are divided by 100
 * only for display. ProcessVoucherCodeTask checks a voucher, and its callback lowers passFee while
 * passFeeOrg keeps the undiscounted fee. createParkingPass stores the pass locally through
 * DBAdapter before the remote call. The createPassForAccount callbacks then delete it, hand it to
 * the log screen after a timeout or connection error, or open the confirmation screen.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evvanex.api.voucher.ProcessVoucherCodeTask;
import com.evvanex.api.voucher.ProcessVoucherCodeTaskComplete;
import com.evvanex.common.Constants;
import com.evvanex.exceptions.PBTException;
import com.evvanex.model.AppPass;
import com.evvanex.model.Voucher;
import com.evvanex.model.VoucherApiResponse;
import com.evvanex.utils.ApiUtils;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own voucher-task listener. Names such as VOUCHER_LENGTH, RESPONSE_CODE_SUCCESS and
 * CONTROLLER_ID come from the Constants interface it implements.
 */
public class PBTParkFinalScreen extends Activity implements Constants, ProcessVoucherCodeTaskComplete
{
    private String name;
    private String locationCode;
    /**
     * Starts empty but is overwritten in setDisplay by the "car_reg" extra. An empty value there
     * means the account's first registration is used instead.
     */
    private String transfer_car_reg = "";
    private String final_car_reg = "";
    private String code;
    private int periodCount;
    private String periodCountDisplay;
    /**
     * Fee in hundredths that is sent with the pass. After a voucher is accepted it holds the
     * discounted amount, never below 0.
     */
    private Integer passFee;
    private int convenienceFee;
    private int periodType;
    private EditText parkherefinal_reg;
    private CheckBox saveForQuickParking;
    private Button applyVoucherBtn;
    private EditText voucher_code_et;
    private TextView discountValueLb;
    private TableRow discountRow;
    private TextView location_info;
    private TextView final_period;
    private TextView final_start; 
    private TextView final_end; 
    private TextView summary;
    private TextView total_fee;
    private ImageButton parkherefinal_park_btn;
    private ImageButton back_btn;
    private Date startDate;
    private Date finishDate;
    private long tariffId;
    /**
     * When true, the summary line leaves out the convenience fee.
     */
    private boolean isTotalFee;
    private int feePer;
    private long locationId;
       
    /**
     * Created once in onCreate for the create-pass API and reused for every press of the park
     * button. onDestroy clears its dialogs.
     */
    private PbtRemoteCall remoteCallCreateParking;

    /**
     * Static, so the pass outlives this Activity instance. It is the object passed on to PBTAppLog
     * or PBTConfirmationScreen.
     */
    private static AppPass appPass;
    
    private DBAdapter dbAdapter;
	private String voucherCode;
	/**
	 * Text of the form original fee minus voucher amount. It is shown in the discount row and
	 * copied onto the pass as its discount summary.
	 */
	private String discountCalculation;
	/**
	 * Voucher discount in hundredths for fixed vouchers. Zero means no voucher is in force, and
	 * createParkingPass refuses to send a voucher code while this is zero or below.
	 */
	private int voucherFee;
	private Integer voucherType;
	/**
	 * Fee exactly as read from the Intent. Every voucher calculation and reset starts again from
	 * this value.
	 */
	private int passFeeOrg;
    /**
     * Given to ProcessVoucherCodeTask as its completion callback, so
     * processVoucherCodeTaskComplete below receives the voucher result.
     */
    public ProcessVoucherCodeTaskComplete processVoucherCodeTaskCompleteListener = this;

    
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        // Must run before setDisplay, whose findViewById calls need this layout.
        setContentView(R.layout.parkherefinal);

        ((AnalyticsSampleApp) getApplication()).getTracker(AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);
        
        dbAdapter = new DBAdapter(this);
        remoteCallCreateParking  = new PbtRemoteCall(this, PbtRemoteCall.API_CREATE_PASS_FOR_ACCOUNT);
        
        
        // Any exception while reading the extras or finding views closes the screen. The return
        // skips the listener setup below, which needs the buttons setDisplay finds.
        try 
        {
            setDisplay();
		}
        catch (Exception e) 
        {
			this.finish();
			return;
		}
        
        parkherefinal_park_btn.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	createParkingPass();
            }
        });
        
        applyVoucherBtn.setOnClickListener(applyVoucherClickListener());
        
     // Handle the back button
        
        back_btn.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	finish();
            }
        });
    }
    
    @Override
    protected void onStart() 
    {
      super.onStart();
        // Paired with reportActivityStop in onStop so Google Analytics sees when the screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
     
    }

    @Override
    protected void onStop() 
    {
      super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


	@Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Clears the alert and progress dialogs held by the remote call as the screen is
    	// destroyed.
    	Utils.clearDialog(remoteCallCreateParking.getAlertDialog());
		Utils.clearProgressDialog(remoteCallCreateParking.getProgressDialog());
    }
    
    private View.OnClickListener applyVoucherClickListener() 
    {
		return new View.OnClickListener() 
		{
            public void onClick(View v) 
            {
            	// The code becomes the voucher in use only once it passes these checks.
            	String newVoucherCode = voucher_code_et.getText().toString();
            	// An empty field only shows an alert. Any voucher already accepted stays in force.
            	if(newVoucherCode == null || newVoucherCode.isEmpty())
            	{
            		Utils.showAlertOk(PBTParkFinalScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_invalid_voucher_code_empty_msg));
            		return;
            	}
            	
            	// the fixed voucher code length is 8
            	if(newVoucherCode.length() != VOUCHER_LENGTH)
            	{
            		Utils.showAlertOk(PBTParkFinalScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_invalid_voucher_code_length_msg));
            		return;
            	}
            	// Stored before the server check. If the server rejects the code,
            	// resetVoucherDetails empties it again.
            	voucherCode = newVoucherCode;
            	startProcessVoucherCodeTask(voucherCode);
            }
        };
    }

    private void setDisplay()
    {
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        
        name = data.getString("name");
        locationCode = data.getString("code");
        code = locationCode;
        periodCount = data.getInt("periodCount");
        periodCountDisplay = data.getString("periodCountDisplay");
        // The int extra is boxed into the Integer field. A missing key gives 0.
        passFee = data.getInt("passFee");
        passFeeOrg = passFee;
        periodType = data.getInt("periodType");
        // Both dates arrive as strings and are parsed by Utils.stringToDate. They are later sent
        // back as strings through Utils.dateToString.
        startDate = Utils.stringToDate(data.getString("startDate"));
        finishDate = Utils.stringToDate(data.getString("finishDate"));
        transfer_car_reg = data.getString("car_reg");
        tariffId = data.getLong("tariffId");
        isTotalFee = data.getBoolean("isTotalFee");
        feePer = data.getInt("passFeePer");
        convenienceFee = data.getInt("convenienceFee");
        locationId = data.getLong("locationId");
        
        
        location_info = (TextView) findViewById(R.id.location_info);
        final_period = (TextView) findViewById(R.id.final_period);
        summary = (TextView) findViewById(R.id.summary);
        total_fee = (TextView) findViewById(R.id.total_fee);
        final_start = (TextView) findViewById(R.id.final_start);
        final_end = (TextView) findViewById(R.id.final_end);
        parkherefinal_reg = (EditText) findViewById(R.id.parkherefinal_reg);
        saveForQuickParking = (CheckBox)findViewById(R.id.saveForQuickParking);
		discountRow = (TableRow) findViewById(R.id.discount_row);
		applyVoucherBtn = (Button)findViewById(R.id.apply_voucher_btn);
        voucher_code_et = (EditText)findViewById(R.id.voucher_code_edit_text);
        discountValueLb= (TextView) findViewById(R.id.discount_value_lb);
        
        // Only corporate accounts, those with a non-zero ID, can have the registration field
        // locked. Other accounts keep the layout's default state.
        if (PBTLoginScreen.userAccountDetails.getCorporateAccountID()!=0)
        {
        	if(!PBTLoginScreen.userAccountDetails.getCorporateAccountIsCarRegEditable())
        	{
        		parkherefinal_reg.setEnabled(false);
        		parkherefinal_reg.setBackgroundColor(getResources().getColor(R.color.app_background));
        		parkherefinal_reg.setTextColor(getResources().getColor(R.color.sub_title));
        	}
        	else
        	{
        		// allow the user to edit it
        		parkherefinal_reg.setEnabled(true);
        	}
        }
        
        // A missing "car_reg" extra makes getString return null. This call then throws, and the
        // catch in onCreate closes the screen.
        if (transfer_car_reg.equals(""))
        {
        	parkherefinal_reg.setText(Utils.formatCarReg(PBTLoginScreen.userAccountDetails.getCarReg1()));
        }
        else
        {
        	parkherefinal_reg.setText(Utils.formatCarReg(transfer_car_reg));
        }
        
        // Read back from the field, so it holds the formatted registration rather than the raw
        // extra.
        final_car_reg = parkherefinal_reg.getText().toString();
        
        location_info.setText(name + " / " + code);
        final_period.setText(periodCountDisplay);
        // The fee is divided by 100 before formatting. For example, 1250 becomes 12.5, which
        // Utils.formatDouble2d then turns into display text.
        total_fee.setText(getString(R.string.currency)+Utils.formatDouble2d(Double.parseDouble(Integer.toString(passFee)) / 100));
        
        String convenienceFeeString = Utils.formatDouble2d(Double.parseDouble(Integer.toString(convenienceFee)) / 100);
        String passFeePerString;
        if (tariffId>0)
        {
        	passFeePerString = Utils.formatDouble2d(Double.parseDouble(Integer.toString(feePer)) / 100);
        }
        else
        {
        	passFeePerString = Utils.formatDouble2d(Double.parseDouble(Integer.toString(feePer)) / 100);
        }
        
        
    	// With a per-period fee of 300 and a convenience fee of 20, the line reads the period
    	// text, " at ", the currency and 3.0 formatted, then " + ", the currency and 0.2
    	// formatted. A total-fee tariff drops the part after the plus sign.
    	if (!isTotalFee)
    	{
    		summary.setText(periodCountDisplay + " at " + getString(R.string.currency)+ passFeePerString + " + " + getString(R.string.currency)+ convenienceFeeString);
        }
    	else
    	{
    		summary.setText(periodCountDisplay + " at " + getString(R.string.currency) + passFeePerString);
    	}
        
        final_start.setText(Utils.buildDateTimeForDisplay(this, startDate));
        final_end.setText(Utils.buildDateTimeForDisplay(this, finishDate));
        
        // Both buttons are found last. onCreate attaches their listeners only after this method
        // returns without an exception.
        parkherefinal_park_btn = (ImageButton) findViewById(R.id.parkherefinal_park_btn);

        back_btn = (ImageButton) findViewById(R.id.back_btn);
        
    }
       
    public void createParkingPass()
    {
    	final List<String> httpKeyList = new ArrayList<String>();
    	
        // Reads the field again, so any edit the user made after the screen opened is used.
        final_car_reg = parkherefinal_reg.getText().toString();
        
        try {
            // The formatted value is written back to the field, so the user sees exactly the
            // registration that gets sent.
            final_car_reg = Utils.formatCarReg(final_car_reg);
            parkherefinal_reg.setText(Utils.formatCarReg(final_car_reg));
            
            // A PBTException from either check lands in the first catch below, which shows the
            // invalid registration alert and removes stored passes.
            Utils.checkCarRegValid(final_car_reg);
            Utils.compareDates(this, startDate);
            // Built with an empty reference. Utils.createPassRefId returns the pass with its
            // reference filled in, and that reference becomes the apiRef value.
            appPass = new AppPass( "" + PBTLoginScreen.userAccountDetails.getUserId(),
            		Long.toString(locationId), 
            		Utils.dateToString(startDate),
            		Integer.toString(periodType),
            		Integer.toString(periodCount),
            		final_car_reg,
            		PBTMainScreen.userCredential.getPassMsisdn(),
            		Integer.toString(passFee),
            		Integer.toString(CONTROLLER_ID), // controller id
            		Integer.toString(API_METHOD), // method how app created
            		Long.toString(tariffId),
            		PBTMainScreen.userCredential.getPassMsisdnPassword(),
            		"", // this will be the pass Ref Id
            		name,
            		periodCountDisplay,
            		Utils.buildDateTimeForDisplay(this, finishDate),
            		summary.getText().toString()
            );

            appPass = Utils.createPassRefId(this, appPass);

            // The pass is saved before the request is sent. This keeps a local record if the
            // network fails mid-call, and each failure or success path below decides whether to
            // delete it.
            dbAdapter.open();
    		dbAdapter.enterAppPass(appPass);
			dbAdapter.close();
            
            // The values are joined with "#" in the same order as the keys added to httpKeyList
            // below. Keys and values must stay aligned one to one, and the voucher branch appends
            // to both lists at their ends.
            String searchString  = PBTLoginScreen.userAccountDetails.getUserId() + "#" +
	        		Long.toString(locationId) + "#" +
	            	Utils.dateToString(startDate) + "#" + 
	        		Integer.toString(periodType) + "#" + 
	        		Integer.toString(periodCount) + "#" + 
	        		final_car_reg + "#" + 
	        		PBTMainScreen.userCredential.getPassMsisdn() + "#" + 
	        		Integer.toString(passFee) + "#" + 
	        		Integer.toString(CONTROLLER_ID) + "#" + // controller id
	        		Integer.toString(API_METHOD) + "#" + // method how app created
	        		Long.toString(tariffId) + "#" + 
	        		PBTMainScreen.userCredential.getPassMsisdnPassword() + "#" +
	        		appPass.getPassRefId();
            
        // build a list of key words
            
            httpKeyList.add("userId");
            httpKeyList.add("locationId");
            httpKeyList.add("dateFrom");
            httpKeyList.add("periodType");
            httpKeyList.add("periodCount");
            httpKeyList.add("carReg");
            httpKeyList.add("passMsisdn");
            httpKeyList.add("passFee");
            httpKeyList.add("controllerId");
            httpKeyList.add("method");
            httpKeyList.add("tariffId");
            httpKeyList.add("passMsisdnPassword");
            httpKeyList.add("apiRef");
            
            // The voucher is included only when a code survived the server check, meaning
            // processVoucherCodeTaskComplete did not reset it.
            if (voucherCode!=null && !voucherCode.isEmpty()){
            	
            	if (voucherFee<=0){
            		Utils.showAlertOk(PBTParkFinalScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_invalid_voucher_fee_msg));
            		// Nothing is sent, so the pass stored above is dropped, as in the catch blocks.
            		dbAdapter.open();
            		dbAdapter.deleteAllAppPass();
            		dbAdapter.close();
            		return;
            	}
            	
            	String _voucherFee;
            	// if normal discount - convert it to pound
            	if (voucherType.intValue() == VOUCHER_FIXED_AMOUNT){
            		// The pence are kept. For example, a fixed voucherFee of 250 is sent as 2.5 and
            		// one of 200 as 2. A percentage voucher is sent unchanged.
            		_voucherFee = new BigDecimal(voucherFee).movePointLeft(2).stripTrailingZeros().toPlainString();
            	}
            	else
            		_voucherFee = Integer.toString(voucherFee);
            	
            	// Only a pass that includes a voucher gets the discount line, which later screens
            	// can read from appPass.
            	appPass.setDisocuntSummary(discountCalculation);
            	searchString  += "#"+voucherCode + "#" + _voucherFee;
            	httpKeyList.add("voucherCode");
            	httpKeyList.add("voucherFee");
            }
            
            // The outcome comes back through the createPassForAccountCall methods below.
            remoteCallCreateParking.setHttpKeyList(httpKeyList);
            remoteCallCreateParking.setProgressDialogTitle(getString(R.string.dtitle_submit_parking));
            remoteCallCreateParking.setInBackground(false);
            remoteCallCreateParking.StartCall(this, searchString, remoteCallCreateParking.getPBT_URL() + getString(R.string.PBT_CREATE_PASS_FOR_ACCOUNT));
        } 
        catch (PBTException e) 
        {
            // Any PBTException shows the registration message, including one thrown by
            // Utils.compareDates.
            Utils.showAlertOk(PBTParkFinalScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_invalid_carreg));
            
            // deleteAllAppPass removes every stored pass, including the one entered above.
            dbAdapter.open();
    		dbAdapter.deleteAllAppPass();
    		dbAdapter.close();
        }
        catch (Exception e)
        {
    		Utils.showAlertOk(PBTParkFinalScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_create_pass_failed));
    		
    		e.printStackTrace();
    		
    		dbAdapter.open();
    		dbAdapter.deleteAllAppPass();
    		dbAdapter.close();
        }
    }
       
    public void createPassForAccountCallNetWorkErrorDidFinish() 
    {
   }

    /**
     * The pass count fetched here is not used by this method.
     */
    public void createPassForAccountCallErrorDidFinish(String error)
    {
    	dbAdapter.open();
    	dbAdapter.fetchAppPassCount();
    	dbAdapter.close();
      
    	// On a timeout or failed connection, it is unknown whether the server created the pass.
    	// The stored pass is kept and handed to PBTAppLog with auto-checking turned off, and this
    	// screen closes.
    	if (error.equals("SocketTimeoutException") ||
    		error.equals("ConnectException"))
    	{
    		PBTAppLog.setAppPass(appPass);
    		PBTAppLog.setIsAutoCheckingPass(false);
    		startActivity(new Intent(PBTParkFinalScreen.this, PBTAppLog.class));
    		this.finish();
    	}
    	else
    	{
        	// Any other error means no pass was created. The stored copy is removed and the user
        	// stays on this screen.
        	dbAdapter.open();
        	dbAdapter.deleteAllAppPass();
        	dbAdapter.close();
        	
    	}
   }

    public void createPassForAccountCallDidFinish(String jsonString)
    {
        try
        {
        	// A reply without responseCode or responseText throws JSONException, which shows an
        	// alert and finishes the screen.
        	JSONObject jsonObject = new JSONObject(jsonString);
        	int responseCode = jsonObject.getInt("responseCode");
        	String responseText = jsonObject.getString("responseText");
        	
        	if(responseCode == RESPONSE_CODE_SUCCESS)
        	{
        		// A success code carrying "-1" or "Duplicate Pass." returns at once. The stored
        		// pass stays and the user remains on this screen.
        		if (responseText.equalsIgnoreCase("-1") || responseText.equalsIgnoreCase("Duplicate Pass."))
        		{
        			return;
        		}
        		
        		// From here the server accepted the pass, so the local copy kept for failure
        		// recovery is no longer needed.
        		dbAdapter.open();
            	dbAdapter.deleteAllAppPass();
            	dbAdapter.close();
            	
            	if (saveForQuickParking.isChecked())
                {
                	// A quick-parking entry is added only if none exists yet for the same trimmed
                	// location code and registration. This keeps repeat purchases from creating
                	// duplicates.
                	dbAdapter.open();
                	boolean savedfav = dbAdapter.isSavedFav(code.trim(), final_car_reg.trim());
                	dbAdapter.close();
                	
                	if (!savedfav)
                	{
                		dbAdapter.open();
                		dbAdapter.enterQuickParking(code.trim(), name, periodType, periodCount, final_car_reg.trim());
                		dbAdapter.close();
                	}
                    
                }
        		
        		//***********GOOGLE ANALYTIC****************
        		Tracker t = ((AnalyticsSampleApp) getApplication()).getTracker(AnalyticsSampleApp.TrackerName.APP_TRACKER, this);
    			// Sent on the APP_TRACKER, unlike the GLOBAL_TRACKER set up in onCreate.
    			t.send(new HitBuilders.EventBuilder()
    	        		.setCategory("ui_action")
    	        		.setAction("show_alert")
    	        		.setLabel("Success Alert")
    	        		.build());
        		
        		// The static setter must be called before startActivity so the confirmation screen
        		// can read the pass.
        		PBTConfirmationScreen.setAppPass(appPass);
        		startActivity(new Intent(PBTParkFinalScreen.this, PBTConfirmationScreen.class));
        		this.finish();
        	}
        	else
        	{
        		if(responseText!=null)
        		{
            		// The server's text is added on a new line under the generic failure message.
            		// The screen stays open so the user can retry.
            		Utils.showAlertOk(PBTParkFinalScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_create_pass_failed) + "\n" + responseText);
        		}
        		else
        		{
            		Utils.showAlertOk(PBTParkFinalScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_create_pass_failed));
        		}
        	}
       }
       catch(JSONException jsonException)
       {
    		jsonException.printStackTrace();
    		// Uses the finishing variant of the alert, unlike the server-rejection path above,
    		// which leaves the screen open.
    		Utils.showAlertOkFinish(this, getString(R.string.dialog_name), getString(R.string.dialog_create_pass_failed));
       }
       catch(Exception exception)
       {
    		exception.printStackTrace();
    		Utils.showAlertOkFinish(this, getString(R.string.dialog_name), getString(R.string.dialog_create_pass_failed));
       }
    }
    
    
    // ----------------- VOUCHER METHOD ---------------------
	private void startProcessVoucherCodeTask(String voucherCode) {
		// The request always carries the undiscounted fee and the location code read from the
		// Intent.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("voucherCode", voucherCode));
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(PBTLoginScreen.userAccountDetails.getUserId())));
        nameValuePairs.add(new BasicNameValuePair("passMsisdn", String.valueOf(PBTMainScreen.userCredential.getPassMsisdn())));
        nameValuePairs.add(new BasicNameValuePair("passMsisdnPassword", String.valueOf(PBTMainScreen.userCredential.getPassMsisdnPassword())));
        // This sends the fee from before any voucher, even when an earlier voucher was applied.
        nameValuePairs.add(new BasicNameValuePair("passFee", String.valueOf(passFeeOrg)));
        nameValuePairs.add(new BasicNameValuePair("locationCode", locationCode));
        
        
        // ApiUtils.buildNameValuePairs returns the list actually sent, replacing the one built
        // above.
        nameValuePairs = ApiUtils.buildNameValuePairs(getApplicationContext(), nameValuePairs);
        
        String url = ApiUtils.getPBTApiUrl(getApplicationContext(), getString(R.string.PBT_PROCESS_VOUCHER_CODE));
        
        ProcessVoucherCodeTask processVoucherCodeTask = new ProcessVoucherCodeTask(this, url, nameValuePairs, processVoucherCodeTaskCompleteListener);
        // Runs asynchronously. The result arrives in processVoucherCodeTaskComplete through the
        // listener field.
        processVoucherCodeTask.execute(new String[0]);
	}

	@Override
	public void processVoucherCodeTaskComplete(VoucherApiResponse apiResponse) {
		Utils.log(apiResponse.toString());
		if(apiResponse.getResponseCode().intValue() == RESPONSE_CODE_SUCCESS){
			
			// the voucher applies to the original passFee, not to one an earlier voucher lowered
			passFee = passFeeOrg;
			Voucher voucher = apiResponse.getVoucher();
			// Kept so createParkingPass can tell a fixed amount from a percentage when it formats
			// the voucher fee for the request.
			voucherType = voucher.getType();
			// A fixed voucher's value is taken as the discount in hundredths. For example, a fee
			// of 1000 with a value of 250 leaves passFee at 750, and the discount line reads 10.0
			// minus 2.5 before formatting.
			if (voucher.getType().intValue() == VOUCHER_FIXED_AMOUNT)
				voucherFee = voucher.getTypeVaule().intValue();
			else if (voucher.getType().intValue() == VOUCHER_PERCENTAGE_AMOUNT)
			{
				voucherFee = passFee.intValue() * (voucher.getTypeVaule().intValue()/100);
				//re-calculate for per
				voucherFee = voucherFee/100;
			}
			else
			{
        		// An unknown voucher type shows an alert and closes the whole screen.
        		Utils.showAlertOkFinish(this, getString(R.string.dialog_name), getString(R.string.dialog_invalid_voucher_code_type_msg));
        		return;
			}
			
			// passFee is lowered in place, so later steps use the discounted amount: the
			// create-pass call and its search string. passFeeOrg keeps the fee from before any
			// voucher, for the discount line and any further voucher request.
			passFee = passFee - voucherFee;		
			String passFeeOrgCal = Utils.formatDouble2d(Double.parseDouble(Integer.toString(passFeeOrg)) / 100);
			String voucherFeeCal = Utils.formatDouble2d(Double.parseDouble(Integer.toString(voucherFee)) / 100);
			
			discountCalculation = getString(R.string.currency)+passFeeOrgCal+" - " +getString(R.string.currency)+voucherFeeCal;
			
			// The floor at 0 is applied after discountCalculation is built, so the line still
			// shows the full voucher amount. A fee of 200 with a fixed value of 500 gives -300,
			// stored as 0, while the line reads 2.0 minus 5.0.
			if (passFee<0)
				passFee = 0;
			
			discountRow.setVisibility(View.VISIBLE);
			discountValueLb.setText(discountCalculation);
			total_fee.setText(getString(R.string.currency)+Utils.formatDouble2d(Double.parseDouble(Integer.toString(passFee)) / 100));
			
		}else{
			// The server's own message is shown, and every trace of the rejected or earlier
			// voucher is cleared.
			Utils.getAlertOk(this, getString(R.string.dialog_name), apiResponse.getResponseText());
			resetVoucherDetails();
		}
		
	}

	private void resetVoucherDetails() {
		// Zeroing voucherFee and emptying voucherCode means createParkingPass skips the voucher
		// branch, and the fee goes back to the one from before any voucher. Clearing the summary
		// on appPass removes the discount line from a pass already built.
		voucherFee=0;
		passFee = passFeeOrg;
		total_fee.setText(getString(R.string.currency)+Utils.formatDouble2d(Double.parseDouble(Integer.toString(passFee)) / 100));
		voucherCode="";
		voucher_code_et.setText("");
		discountValueLb.setText("");
		discountRow.setVisibility(View.GONE);
		// appPass is static and set only in createParkingPass, so it is null until a pass has been
		// built.
		if (appPass!=null)
			appPass.setDisocuntSummary("");

	}

}
