/*
 * Android screen where a logged-in user edits account settings and sends them to the server. The
 * settings are email, two car registrations, auto top-up with a threshold and an amount, a parking
 * reminder and a promotion opt-in. onCreate loads the account held in the static
 * PBTLoginScreen.userAccountDetails into the widgets through setInterface, then attaches listeners
 * that clear settingIsSaved on each user edit. updateAccount merges typed input with the current
 * values, joins them with "#" and starts a PbtRemoteCall. updateAccountCallDidFinish parses the
 * reply and, on success, copies the values back into the shared account object.
 */
package com.evvanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvanex.common.Constants;
import com.evvanex.exceptions.PBTException;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PBTAccountSettingScreen extends Activity {

	private ImageButton						back_btn, save_account_btn;
	private EditText						my_account_email, my_account_car_reg1, my_account_car_reg2;				
	private CheckBox						my_account_check_auto, my_account_check_reminder,
											my_account_check_promotion;
	private MySpinner						my_account_sp_auto_amount, my_account_sp_threshold;

	private PbtRemoteCall					remoteCallUpdateAccount;

	/**
	 * Current values for the three text settings: filled by setInterface from the account,
	 * replaced by updateAccount only when a non-empty typed value passes validation, and these are
	 * what get sent and stored on success.
	 */
	private String							email = "", carReg1 = "", carReg2 = "";
	/**
	 * Spinner labels; onCreate prefixes each entry in place with the currency string, so with
	 * currency "X" the entry "5" becomes "X5". Index order matches the position switches in the
	 * spinner listeners and setInterface.
	 */
	private String[]						autoThreshold = {"5", "10", "15", "20"};
	private String[]						autoAmount = {"20", "30", "40", "50"};
	private String							EMAIL, CAR_REGISTRATION1, CAR_REGISTRATION2, currency;
	
	/**
	 * Server values picked by the spinner listeners, kept as strings for the "#" payload and
	 * parsed with Integer.parseInt after a successful save; they hold null until a listener has
	 * fired.
	 */
	private String							selectedAutoThreshold, selectedAutoAmount;
	
	/**
	 * True after loading and after a successful save, false after any user edit; the back button
	 * reads it to decide whether to offer saving.
	 */
	private boolean							settingIsSaved;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setting);
		
		((AnalyticsSampleApp) this.getApplication()).getTracker(
			    AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);
		
		// Resource labels reused as hint prefixes in setInterface and setHintAndText.
		EMAIL = getResources().getString(R.string.as_email);
		CAR_REGISTRATION1 = getResources().getString(R.string.as_car_reg_1);
		CAR_REGISTRATION2 = getResources().getString(R.string.as_car_reg_2);
		currency = getResources().getString(R.string.currency);
		
		// The watchers and click listeners are attached after setInterface runs, and setInterface
		// sets only hints and checked states, so loading the account does not clear this flag.
		settingIsSaved = true;
		
		int i;
		for (i = 0; i < autoThreshold.length; i++)
			autoThreshold[i] = currency + autoThreshold[i];
		
		for (i = 0; i < autoAmount.length; i++)
			autoAmount[i] = currency + autoAmount[i];
	
		my_account_email = (EditText) findViewById(R.id.my_account_email);
		my_account_car_reg1 = (EditText) findViewById(R.id.my_account_car_reg1);
		my_account_car_reg2 = (EditText) findViewById(R.id.my_account_car_reg2);
		
		my_account_check_auto = (CheckBox) findViewById(R.id.my_account_check_auto);
		my_account_check_reminder = (CheckBox) findViewById(R.id.my_account_check_reminder);
		// Label is the reminder text followed by the currency_c string and a closing parenthesis.
		my_account_check_reminder.setText(getString(R.string.enable_parking_reminder) + 
										  getString(R.string.currency_c) + ")");
		my_account_check_promotion = (CheckBox) findViewById(R.id.my_account_check_promotion);
		
		my_account_sp_threshold = (MySpinner) findViewById(R.id.my_account_sp_threshold);
		my_account_sp_auto_amount = (MySpinner) findViewById(R.id.my_account_sp_auto_amount);
		
		save_account_btn = (ImageButton) findViewById(R.id.save_account_btn);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		
		remoteCallUpdateAccount = new PbtRemoteCall(this, PbtRemoteCall.API_UPDATE_ACCOUNT);
		
		// finish() only schedules the activity to close, so with no account loaded onCreate still
		// goes on to attach every listener below.
		if (PBTLoginScreen.userAccountDetails != null)
			setInterface();
		else {
			finish();
		}
		
		// The three text watchers react to any change in field text, including the clear done by
		// setHintAndText during updateAccount.
		my_account_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				settingIsSaved = false;
			}
			
		});
		
		my_account_car_reg1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				settingIsSaved = false;
			}
			
		});
		
		my_account_car_reg2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				settingIsSaved = false;
			}
			
		});
		
		// A click listener rather than the checked-change listener marks the form unsaved, so only
		// user taps count as edits.
		my_account_check_auto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingIsSaved = false;
			}
		});
		
		// Keeps the two spinners enabled only while auto top-up is checked; setInterface sets the
		// same state directly because this listener is added after it runs.
		my_account_check_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					my_account_sp_threshold.setEnabled(true);
					my_account_sp_auto_amount.setEnabled(true);
				}
				else {
					my_account_sp_threshold.setEnabled(false);
					my_account_sp_auto_amount.setEnabled(false);
				}
			}
			
		});
		
		my_account_check_reminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingIsSaved = false;
			}
		});
		
		my_account_check_promotion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingIsSaved = false;
			}
		});
		
		my_account_sp_threshold.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Maps the displayed position to the server value, the inverse of the switch in
				// setInterface: position 2 gives "1500". A position outside 0 to 3 leaves the
				// previous value.
				switch (position) {
					case 0:
						selectedAutoThreshold = "500";
						break;
					case 1:
						selectedAutoThreshold = "1000";
						break;
					case 2:
						selectedAutoThreshold = "1500";
						break;
					case 3:
						selectedAutoThreshold = "2000";
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		// MySpinner's button closes the spinner's own dialog without changing the selection.
		my_account_sp_threshold.setButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				my_account_sp_threshold.getDialog().dismiss();
			}
		});
		
		my_account_sp_auto_amount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position to server value for the top-up amount: position 1 gives "3000",
				// mirroring setInterface.
				switch (position) {
					case 0:
						selectedAutoAmount = "2000";
						break;
					case 1:
						selectedAutoAmount = "3000";
						break;
					case 2:
						selectedAutoAmount = "4000";
						break;
					case 3:
						selectedAutoAmount = "5000";
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		my_account_sp_auto_amount.setButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				my_account_sp_auto_amount.getDialog().dismiss();
			}
		});
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With unsaved edits, OK calls updateAccount and leaves the screen open, while
				// Cancel closes it and discards the edits; with nothing unsaved Back closes at
				// once.
				if (!settingIsSaved) {
					AlertDialog.Builder myBuilder = new AlertDialog.Builder(PBTAccountSettingScreen.this);
					myBuilder.setTitle("Save Account Setting");
					myBuilder.setMessage("You did not save your current setting, click ok to save.");
					myBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							updateAccount();
						} 
			        });
			        
			        myBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			            	finish();
			                dialog.cancel();
			            }
			        });
			        
			        myBuilder.show();
				}
				else
					finish();
			}
		});
		
		save_account_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateAccount();
			}
		});
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Start and stop are reported to Google Analytics in pairs so the screen view is timed.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Dismisses any alert or progress dialog the remote call still holds so it does not
		// outlive the activity window.
		Utils.clearDialog(remoteCallUpdateAccount.getAlertDialog());
		Utils.clearProgressDialog(remoteCallUpdateAccount.getProgressDialog());
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void setHintAndText(EditText editText, String hintHeader) {
		String text = editText.getText().toString();
		editText.setHint(hintHeader + text);
		editText.setText("");
	}
	
	private void setInterface() {
		
		// A non-zero corporate account ID hides the auto top-up rows and disables its checkbox.
		// The corporate flags then decide whether the email, the car registrations and the
		// reminder checkbox stay editable, and locked fields get the background and hint colours
		// of the app.
		if (PBTLoginScreen.userAccountDetails.getCorporateAccountID() != 0) {
			TableRow my_account_check_auto_row = (TableRow)findViewById(R.id.my_account_check_auto_row);
			TableRow my_account_check_auto_sp_row1 = (TableRow)findViewById(R.id.my_account_check_auto_sp_row1);
			TableRow my_account_check_auto_sp_row2 = (TableRow)findViewById(R.id.my_account_check_auto_sp_row2);
			
			my_account_check_auto_row.setVisibility(View.INVISIBLE);
			my_account_check_auto_sp_row1.setVisibility(View.INVISIBLE);
			my_account_check_auto_sp_row2.setVisibility(View.INVISIBLE);
			
			my_account_check_auto.setEnabled(false);
			
			if (!PBTLoginScreen.userAccountDetails.getCorporateAccountIsEmailEditable()) {
				my_account_email.setEnabled(false);
				my_account_email.setBackgroundColor(getResources().getColor(R.color.app_background));
				my_account_email.setHintTextColor(getResources().getColor(R.color.sub_title));
			} else {
				my_account_email.setEnabled(true);
			}
			
			if (!PBTLoginScreen.userAccountDetails.getCorporateAccountIsCarRegEditable()) {
				my_account_car_reg1.setEnabled(false);
				my_account_car_reg2.setEnabled(false);
				my_account_car_reg1.setBackgroundColor(getResources().getColor(R.color.app_background));
				my_account_car_reg1.setHintTextColor(getResources().getColor(R.color.sub_title));
				my_account_car_reg2.setBackgroundColor(getResources().getColor(R.color.app_background));
				my_account_car_reg2.setHintTextColor(getResources().getColor(R.color.sub_title));
			} else {
				my_account_car_reg1.setEnabled(true);
				my_account_car_reg2.setEnabled(true);
			}
			
			if (PBTLoginScreen.userAccountDetails.getCorporateAccountIsParkingReminder()) {
				my_account_check_reminder.setEnabled(true);
			} else {
				my_account_check_reminder.setEnabled(false);
			}
		}
		
		// Initial spinner enabled state mirrors the stored auto top-up flag, as the checked-change
		// listener would.
		if (PBTLoginScreen.userAccountDetails.getIsAutoTopUp()) {
			my_account_sp_threshold.setEnabled(true);
			my_account_sp_auto_amount.setEnabled(true);
		}
		else {
			my_account_sp_threshold.setEnabled(false);
			my_account_sp_auto_amount.setEnabled(false);
		}
		
		// A stored value is shown only in the hint, as label, space, value, and copied into the
		// matching field, leaving the edit text empty so untouched fields keep their current
		// value.
		if (!PBTLoginScreen.userAccountDetails.getEmail().equalsIgnoreCase("")) {
			my_account_email.setHint(EMAIL + " " + PBTLoginScreen.userAccountDetails.getEmail());
			email = PBTLoginScreen.userAccountDetails.getEmail();
		}
		else {
			my_account_email.setHint("" + EMAIL);
		}
		
		if (!PBTLoginScreen.userAccountDetails.getCarReg1().equalsIgnoreCase("")) {
			my_account_car_reg1.setHint(CAR_REGISTRATION1 + " " + PBTLoginScreen.userAccountDetails.getCarReg1());
			carReg1 = PBTLoginScreen.userAccountDetails.getCarReg1();
		}
		else {
			my_account_car_reg1.setHint("" + CAR_REGISTRATION1);
		}
		
		if (!PBTLoginScreen.userAccountDetails.getCarReg2().equalsIgnoreCase("")) {
			my_account_car_reg2.setHint(CAR_REGISTRATION2 + " " + PBTLoginScreen.userAccountDetails.getCarReg2());
			carReg2 = PBTLoginScreen.userAccountDetails.getCarReg2();
		}
		else {
			my_account_car_reg2.setHint("" + CAR_REGISTRATION2);
			carReg2 = "";
		}
		
		if (PBTLoginScreen.userAccountDetails.getIsAutoTopUp())
			my_account_check_auto.setChecked(true);
		else
			my_account_check_auto.setChecked(false);
		
		if (PBTLoginScreen.userAccountDetails.getIsParkingReminder())
			my_account_check_reminder.setChecked(true);
		else
			my_account_check_reminder.setChecked(false);
		
		if (PBTLoginScreen.userAccountDetails.getIsPromotionAllowed())
			my_account_check_promotion.setChecked(true);
		else
			my_account_check_promotion.setChecked(false);
		
		// The adapters are always attached, so a zero stored value leaves the first row selected.
		ArrayAdapter<String> autoTopupAdapter = new ArrayAdapter<String>(PBTAccountSettingScreen.this, android.R.layout.simple_spinner_item, autoThreshold);
		autoTopupAdapter.setDropDownViewResource(R.layout.row_myspinner);
		my_account_sp_threshold.setAdapter(autoTopupAdapter);
		// Inverse of the listener mapping: 1000 selects position 1. A value that is not one of the
		// four listed values leaves the default first row.
		if (PBTLoginScreen.userAccountDetails.getAutoTopUpThreshold() != 0) {
    		switch (PBTLoginScreen.userAccountDetails.getAutoTopUpThreshold()) {
				case 500:
					my_account_sp_threshold.setSelection(0);
					break;
				case 1000:
					my_account_sp_threshold.setSelection(1);
					break;
				case 1500:
					my_account_sp_threshold.setSelection(2);
					break;
				case 2000:
					my_account_sp_threshold.setSelection(3);
					break;
			}
		}
		        
		ArrayAdapter<String> autoAmountAdapter = new ArrayAdapter<String>(PBTAccountSettingScreen.this, android.R.layout.simple_spinner_item, autoAmount);
		// The amount list uses the platform dropdown row, while the threshold list uses the app's
		// row_myspinner layout.
		autoAmountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		my_account_sp_auto_amount.setAdapter(autoAmountAdapter);
		if (PBTLoginScreen.userAccountDetails.getAutoTopUpAmount() != 0) {
    		switch (PBTLoginScreen.userAccountDetails.getAutoTopUpAmount()) {
				case 2000:
					my_account_sp_auto_amount.setSelection(0);
					break;
				case 3000:
					my_account_sp_auto_amount.setSelection(1);
					break;
				case 4000:
					my_account_sp_auto_amount.setSelection(2);
					break;
				case 5000:
					my_account_sp_auto_amount.setSelection(3);
					break;
			}
		}
		
	}
	
	/**
	 * Builds the update request from the form and starts the remote call; the result arrives
	 * separately and is handled in updateAccountCallDidFinish.
	 */
	public void updateAccount() {
		try {
			String tempEmail = my_account_email.getText().toString().trim();
			String tempCarReg1, tempCarReg2;
			
			// An empty field falls back to the current value. Typed text replaces email only if it
			// is non-empty and passes Utils.checkEmail. Typed "abc" that fails the check keeps the
			// old email for the request and leaves "abc" in the field.
			if (tempEmail.equals(""))
				tempEmail = email;
			if (Utils.checkEmail(tempEmail) && !my_account_email.getText().toString().trim().equals("")) {
				email = my_account_email.getText().toString().trim();
				setHintAndText(my_account_email, EMAIL);
			}
			
			// Same rule as the email: a valid non-empty entry replaces carReg1 and moves into the
			// hint; otherwise the old value is sent.
			tempCarReg1 = my_account_car_reg1.getText().toString().trim();
			if (tempCarReg1.equals(""))
				tempCarReg1 = carReg1;
			if (Utils.checkCarRegValid(tempCarReg1) && !my_account_car_reg1.getText().toString().trim().equals("")) {
				carReg1 = my_account_car_reg1.getText().toString().trim();
				setHintAndText(my_account_car_reg1, CAR_REGISTRATION1);
			}
			
			// Unlike the first registration, an empty second field skips validation entirely, and
			// a typed value is checked with checkCarRegValid2 instead.
			tempCarReg2 = my_account_car_reg2.getText().toString().trim();
			if (tempCarReg2.equals(""))
				tempCarReg2 = carReg2;
			else {
				if (Utils.checkCarRegValid2(tempCarReg2) && !my_account_car_reg2.getText().toString().trim().equals("")) {
					carReg2 = my_account_car_reg2.getText().toString().trim();
					setHintAndText(my_account_car_reg2, CAR_REGISTRATION2);
				}
			}
			
			List<String> httpKeyList = new ArrayList<String>();
			
			// Eleven "#"-joined fields whose order must match httpKeyList below one to one;
			// booleans are sent as "true" or "false". The values come from the fields as just
			// updated, not from the typed text.
			String searchString = PBTLoginScreen.userAccountDetails.getUserId() + 
			"#" + this.carReg1 +
			"#" + this.carReg2 + 
			"#" + this.email + 
			"#" + Boolean.toString(my_account_check_auto.isChecked()) + 
			"#" + selectedAutoThreshold +
			"#" + selectedAutoAmount + 
			"#" + Boolean.toString(my_account_check_reminder.isChecked()) +
			"#" + Boolean.toString(my_account_check_promotion.isChecked()) + 
			"#" + PBTMainScreen.userCredential.getPassMsisdn() +
			"#" + PBTMainScreen.userCredential.getPassMsisdnPassword();
			
			// Key names in payload order; inserting or reordering a field in one list without the
			// other would shift every later value onto the wrong key.
			httpKeyList.add("userId");
			httpKeyList.add("carReg1");
			httpKeyList.add("carReg2");
			httpKeyList.add("email");
			httpKeyList.add("isAutoTopup");
			httpKeyList.add("autoTopupThreshold");
			httpKeyList.add("autoTopupAmount");
			httpKeyList.add("isParkingReminder");
			httpKeyList.add("isPromotionAllowed");
			httpKeyList.add("passMsisdn");
			httpKeyList.add("passMsisdnPassword");
			
			remoteCallUpdateAccount.setHttpKeyList(httpKeyList);
			remoteCallUpdateAccount.setProgressDialogTitle(getString(R.string.dtitle_update_account_setting));
			remoteCallUpdateAccount.setInBackground(false);

			// The endpoint is the base URL from the remote call plus the PBT_UPDATE_ACCOUNT path
			// string.
			remoteCallUpdateAccount.StartCall(this, searchString, remoteCallUpdateAccount.getPBT_URL() + getString(R.string.PBT_UPDATE_ACCOUNT));

		} catch (PBTException e) {
			// A PBTException message is shown in an OK alert, and any other failure while building
			// or starting the call shows a short toast.
			Utils.showAlertOk(this, getString(R.string.dialog_name), e.getMessage());
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.dialog_update_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void updateAccountCallNetWorkErrorDidFinish() {
	}
	
	public void updateAccountCallErrorDidFinish() {
	}
	
	public void updateAccountCallDidFinish(String result) {
		// Expects comma-separated key=value pairs with the code first and the text second. For
		// "code=1,text=Done" the code is 1 and the text is "Done"; a reply without these parts
		// throws here.
		String response[] = result.split(",");
		int responseCode = Integer.valueOf(response[0].split("=")[1]);
		String responseText = response[1].split("=")[1];

		// On success the shared account object is updated so later screens, and the next
		// setInterface, see the saved values; the flag is reset so Back leaves without asking.
		if (responseCode == Constants.RESPONSE_CODE_SUCCESS) {
			PBTLoginScreen.userAccountDetails.setEmail(email);
			PBTLoginScreen.userAccountDetails.setCarReg1(carReg1);
			PBTLoginScreen.userAccountDetails.setCarReg2(carReg2);
			PBTLoginScreen.userAccountDetails.setAutoTopUp(my_account_check_auto.isChecked() ? 1 : 0);
			// parseInt requires both spinner values to have been set by their listeners; a null
			// value throws NumberFormatException.
			PBTLoginScreen.userAccountDetails.setAutoTopUpThreshold(Integer.parseInt(selectedAutoThreshold));
			PBTLoginScreen.userAccountDetails.setAutoTopUpAmount(Integer.parseInt(selectedAutoAmount));
			PBTLoginScreen.userAccountDetails.setParkingReminder(my_account_check_reminder.isChecked() ? 1 : 0);
			PBTLoginScreen.userAccountDetails.setPromotionAllowed(my_account_check_promotion.isChecked() ? 1 : 0);
			
			Utils.showAlertOk(PBTAccountSettingScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_success_setting));
			settingIsSaved = true;
		} else {
			// Failure alerts append the server's response text on a new line after the generic
			// update-failed message.
			if (responseText != null)
				Utils.showAlertOk(PBTAccountSettingScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_update_fail) + "\n" + responseText);
			else
				Utils.showAlertOk(PBTAccountSettingScreen.this, getString(R.string.dialog_name), getString(R.string.dialog_update_fail));
		}
	}
}
