/*
 * Registration screen that collects a mobile number, a password entered twice, a car registration,
 * an email and a terms checkbox, then submits them as a create-account request. registerAccount
 * reads the fields, normalises the mobile number, validates everything with validateForm and hands
 * a '#'-joined value string to the shared remote-call object. createAccountCallDidFinish parses
 * the delimited reply into the static account on PBTLoginScreen, records an activation row in the
 * local database, picks the matching activation for PBTMainScreen and sends the user to the
 * activation screen. The location methods reverse-geocode a fix to a US state and move the state
 * spinner, which needs stateList and select_state_sp set before any update arrives.
 */
package com.evvanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Entity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.model.LatLng;
import com.evvanex.common.Constants;
import com.evvanex.exceptions.PBTException;
import com.evvanex.model.USState;
import com.evvanex.model.UserAccountDetails;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PBTRegisterScreen extends Activity {

	/**
	 * Spinner whose selection the location listener moves to the geocoded state while
	 * theFirstTimeCheck is still 0.
	 */
	private MySpinner select_state_sp;
	private EditText reg_mobile, reg_password, reg_password_conf, reg_car_reg, reg_email;

	/**
	 * Cached field text, re-read on every submit; the password values are blanked after any failed
	 * registration.
	 */
	private String mobile, password, password_conf, car_reg, email;
	private CheckBox reg_term_check;
	private boolean checked;
	private ImageButton reg_reg_btn, back_btn;
	private PbtRemoteCall remoteCallRegister;
	private DBAdapter dbAdapter;
	private double defaultLat, defaultLon;
	/**
	 * Stays 0 while state lookups should continue and is incremented once a fix away from the
	 * default coordinates has been used, after which updates stop touching the spinner.
	 */
	private int theFirstTimeCheck = 0;
	/**
	 * Latest last-known position; when both providers have one, the GPS value wins because it is
	 * read second.
	 */
	private LatLng MYLOCATION;

	/**
	 * States searched by getCurrentState, whose index 0 is the fallback, so the array must not be
	 * empty.
	 */
	private USState[] stateList;
	private String[] stateNameList;
	private USState selectedState;
	private TextView termsLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registernew);
		((AnalyticsSampleApp) getApplication()).getTracker(AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);
		
		getResources().getString(R.string.parkbytext_project);

		reg_mobile = (EditText) findViewById(R.id.reg_mobile);
		reg_password = (EditText) findViewById(R.id.reg_password);
		reg_password_conf = (EditText) findViewById(R.id.reg_password_conf);
		reg_car_reg = (EditText) findViewById(R.id.reg_car_reg);
		reg_email = (EditText) findViewById(R.id.reg_email);
		reg_term_check = (CheckBox) findViewById(R.id.reg_term_check);
		reg_reg_btn = (ImageButton) findViewById(R.id.reg_reg_btn);
		back_btn = (ImageButton) findViewById(R.id.back_btn);

		termsLink = (TextView) findViewById(R.id.terms_link);

		// Initial values only; registerAccount overwrites all of them from the widgets before
		// validating.
		mobile = reg_mobile.getText().toString();
		password = reg_password.getText().toString();
		password_conf = reg_password_conf.getText().toString();
		car_reg = reg_car_reg.getText().toString();
		email = reg_email.getText().toString();
		checked = reg_term_check.isChecked();
		
		// The string resource is parsed as HTML and LinkMovementMethod makes any links in it
		// tappable.
		termsLink.setText(Html.fromHtml(getString(R.string.link_term_cond_reg)));
		termsLink.setMovementMethod(LinkMovementMethod.getInstance());
	

		// One remote-call object serves every submit from this screen, and its dialogs are cleared
		// in onDestroy.
		remoteCallRegister = new PbtRemoteCall(this, PbtRemoteCall.API_CREATE_ACCOUNT);
		dbAdapter = new DBAdapter(this);

		reg_reg_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerAccount();
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Runs all five checks before combining them and returns true only when every one passes.
	 * PBTException can come from the helpers, and registerAccount shows its message as a toast.
	 * Spaces are stripped from the car registration for the check only, so "AB 12" is checked as
	 * "AB12" but sent with its space.
	 */
	public boolean validateForm(String mobileNo, String passwordValue, String passwordConfirm, String carRegValue, String emailValue,
			boolean checked) throws PBTException {

		String carRegNoSpaces = carRegValue.replace(" ", "");

		boolean isvalidPhone = Utils.checkMobileValid(this, mobileNo);
		boolean passwordMatch = Utils.checkNewPassword(passwordValue, passwordConfirm);
		boolean isvalidCarReg = Utils.checkCarRegValid(carRegNoSpaces);
		boolean isvalidEmail = Utils.checkEmail(emailValue);
		boolean checkTermCondition = Utils.checkTermCondition(checked);
		return !isvalidPhone || !isvalidCarReg || !isvalidEmail || !checkTermCondition || !passwordMatch ? false : true;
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
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog the remote call still holds so none stays attached to the finished
		// activity.
		Utils.clearDialog(remoteCallRegister.getAlertDialog());
		Utils.clearProgressDialog(remoteCallRegister.getProgressDialog());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu6, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false for unknown items lets the framework carry on handling them.
		boolean returnVal = true;
		int itemId = item.getItemId();
		if (itemId == R.id.locations) {
			startActivity(new Intent(this, PBTLocationListScreen.class));
		}
		else if (itemId == R.id.helps) {
			startActivity(new Intent(this, PBTHelpScreen.class));
		}
		else {
			returnVal = false;
		}
		return returnVal;
	}

	/**
	 * Fills stateNameList so each display name sits at the same index as its state in stateList.
	 */
	public void createStateNameList(USState[] stateList) {
		stateNameList = new String[stateList.length];
		for (int i = 0; i < stateList.length; i++) {
			stateNameList[i] = stateList[i].getStateDisplay();
		}
	}

	/**
	 * Uses the first geocoder result only; an IOException or an empty result leaves the empty
	 * string, and the admin area of a found address can itself be null.
	 */
	public String getAdminArea(double lat, double lng) {
		Address address;
		String adminArea = "";
		Geocoder gcd = new Geocoder(this, Locale.getDefault());
		List<Address> addresses;
		try {
			addresses = gcd.getFromLocation(lat, lng, 1);
			if (addresses != null && !addresses.isEmpty()) {
				address = addresses.get(0);
				adminArea = address.getAdminArea();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return adminArea;
	}

	/**
	 * Returns the first state whose short or long name matches the given name through the Utils
	 * substring checks, scanning in array order; with no match it returns stateList[0].
	 */
	public USState getCurrentState(String givenStateName) {
		USState state = stateList[0];
		for (int i = 0; i < stateList.length; i++) {
			USState tempState = stateList[i];
			if (Utils.checkSubstring(tempState.getStateNameShort(), givenStateName) || Utils.checkSubstringCaseIn(tempState.getStateNameLong(), givenStateName)) {
				state = tempState;
				break;
			}
		}
		return state;
	}

	/**
	 * Compares the selectedState field, not the parameter, by reference and returns 0 when nothing
	 * is identical.
	 */
	public int getSelectedStateIndex(USState selectedState) {
		int stateSelection = 0;
		for (int i = 0; i < stateList.length; i++) {
			if (this.selectedState == stateList[i]) {
				stateSelection = i;
				break;
			}
		}
		return stateSelection;
	}

	// Start Locating
	public void startLocationLook() {
		final LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNETWORK = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// With both providers off the settings dialog is shown, but the method still goes on to
		// register the listener.
		if (!isGPS && !isNETWORK) {
			gotoLocationService();
		}
		// Default coordinates come from string resources; a non-numeric value throws
		// NumberFormatException here.
		defaultLat = Double.parseDouble(getResources().getString(R.string.ZOOM_LAT));
		defaultLon = Double.parseDouble(getResources().getString(R.string.ZOOM_LONG));
		// Seeds MYLOCATION before the first update so the default comparison has a value to test.
		setLastKnownLocation(locationManager);
		LocationListener locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				// MYLOCATION is refreshed from the providers' last-known fixes, while the state
				// lookup below uses the delivered location.
				setLastKnownLocation(locationManager);
				if (theFirstTimeCheck == 0) {
					String stateName = getAdminArea(location.getLatitude(), location.getLongitude());
					// Find state
					selectedState = getCurrentState(stateName);
					// Change my spinner
					select_state_sp.setSelection(getSelectedStateIndex(selectedState));
					// Stop updating the state once a location other than the default has been found
					if (MYLOCATION.latitude != defaultLat && MYLOCATION.longitude != defaultLon) {
						theFirstTimeCheck++;
					}
				}
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};

		// Both providers share one listener, with at least 30000 ms (30 s) between updates and a
		// minimum distance of 0 metres.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, locationListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 0, locationListener);
	}

	public void gotoLocationService() {
		// Ok opens the system location settings; Cancel finishes this activity.
		new AlertDialog.Builder(this).setMessage("To use location service, GPS or NETWORK service must be enabled.").setTitle("Location Services")
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intentSetting = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intentSetting);
					}
				}).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				}).show();
	}

	/**
	 * Network is read first and GPS second, so GPS overwrites it; with neither available
	 * MYLOCATION keeps its old value.
	 */
	private void setLastKnownLocation(LocationManager locationManager) {
		if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
			double lat = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude();
			double longi = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude();
			MYLOCATION = new LatLng(lat, longi);
		}
		if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
			double lat = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude();
			double longi = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude();
			MYLOCATION = new LatLng(lat, longi);
		}
	}

	public void registerAccount() {
		// Fields are read again here so that edits made after onCreate are the ones submitted.
		mobile = reg_mobile.getText().toString();
		password = reg_password.getText().toString();
		password_conf = reg_password_conf.getText().toString();
		car_reg = reg_car_reg.getText().toString();
		email = reg_email.getText().toString();
		checked = reg_term_check.isChecked();

		// The normalised number is used for validation, for the request and later for the local
		// activation row.
		mobile = Utils.getValidMsisdn(this, mobile);

		try {
			List<String> httpKeyList = new ArrayList<String>();
			// When validation returns false without throwing, this method shows no message of its
			// own.
			if (validateForm(mobile, password, password_conf, car_reg, email, checked) == true) {
				String searchString = mobile + "#" + password + "#" + car_reg + "#" + email;
				httpKeyList.add("msisdn");
				httpKeyList.add("msisdnPassword");
				httpKeyList.add("carReg");
				httpKeyList.add("email");
				remoteCallRegister.setHttpKeyList(httpKeyList);
				remoteCallRegister.setProgressDialogTitle(getString(R.string.dtitle_submit));
				remoteCallRegister.setInBackground(false);
				remoteCallRegister.StartCall(this, searchString, remoteCallRegister.getPBT_URL() + getString(R.string.PBT_CREATE_ACCOUNT));
			}
		} catch (PBTException e) {
			// Validation failures show their message as a toast; any other exception shows the
			// generic registration-failure alert.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_register_fail));
		}
	}

	public void createAccountCallNetWorkErrorDidFinish() {
	}

	/**
	 * After an error callback both password fields and their cached copies are blanked so the user
	 * must type them again.
	 */
	public void createAccountCallErrorDidFinish() {
		reg_password_conf.setText("");
		reg_password.setText("");
		password_conf = "";
		password = "";
	}

	public void createAccountCallDidFinish(String resultStr) {
		String responseNoMsisdnText;
		String responseMsisdn;

		String responseCodeText;
		String responseText;
		String[] responseDetails;
		String[] userDetailWithoutMobile;

		// The reply is comma-separated "name=value" pairs: the first holds the numeric code, the
		// second the text. Each value is the part between the first and second '=', so
		// "code=5,text=abc" gives 5 and "abc".
		String[] response = resultStr.split(",");
		if (response != null) {
			responseCodeText = response[0];
			responseCodeText = responseCodeText.split("=")[1];
			int responseCode = Integer.valueOf(responseCodeText).intValue();
			responseText = response[1];
			responseText = responseText.split("=")[1];

			if (responseCode == Constants.RESPONSE_CODE_SUCCESS) {
				// Only the part before the first "#####" is used. Before its "###" are
				// '#'-separated account fields (id, active, email, two car registrations, balance,
				// auto top-up flag, threshold and amount, reminder, promotion); after it come the
				// mobile fields (id, number, active, code).
				responseDetails = responseText.split("#####");
				responseNoMsisdnText = responseDetails[0];
				responseNoMsisdnText = responseNoMsisdnText.split("###")[0];
				userDetailWithoutMobile = responseNoMsisdnText.split("#");
				responseMsisdn = responseDetails[0];
				responseMsisdn = responseMsisdn.split("###")[1];
				String[] userMobile = responseMsisdn.split("#");
				// Replaces the static account that PBTLoginScreen exposes to the rest of the app;
				// boolean fields are stored as 1 or 0.
				PBTLoginScreen.userAccountDetails = new UserAccountDetails();
				PBTLoginScreen.userAccountDetails.setUserId(Long.parseLong(userDetailWithoutMobile[0]));
				PBTLoginScreen.userAccountDetails.setActive(Boolean.parseBoolean(userDetailWithoutMobile[1]) ? 1 : 0);
				PBTLoginScreen.userAccountDetails.setEmail(userDetailWithoutMobile[2]);
				PBTLoginScreen.userAccountDetails.setCarReg1(userDetailWithoutMobile[3]);
				PBTLoginScreen.userAccountDetails.setCarReg2(userDetailWithoutMobile[4]);
				PBTLoginScreen.userAccountDetails.setBalanceAmount(Integer.parseInt(userDetailWithoutMobile[5]));
				PBTLoginScreen.userAccountDetails.setAutoTopUp(Boolean.parseBoolean(userDetailWithoutMobile[6]) ? 1 : 0);
				PBTLoginScreen.userAccountDetails.setAutoTopUpThreshold(Integer.parseInt(userDetailWithoutMobile[7]));
				PBTLoginScreen.userAccountDetails.setAutoTopUpAmount(Integer.parseInt(userDetailWithoutMobile[8]));
				PBTLoginScreen.userAccountDetails.setParkingReminder(Boolean.parseBoolean(userDetailWithoutMobile[9]) ? 1 : 0);
				PBTLoginScreen.userAccountDetails.setPromotionAllowed(Boolean.parseBoolean(userDetailWithoutMobile[10]) ? 1 : 0);
				ContentValues newRegisteredMobile = new ContentValues();
				newRegisteredMobile.put("msisdnId", userMobile[0]);
				newRegisteredMobile.put("msisdn", userMobile[1]);
				newRegisteredMobile.put("isActive", userMobile[2]);
				newRegisteredMobile.put("Code", userMobile[3]);
				PBTLoginScreen.submitUserMobiles = new Entity(newRegisteredMobile);
				dbAdapter.open();
				// Stores the locally normalised mobile with the returned code, then scans every
				// activation row.
				dbAdapter.enterActivation(mobile, userMobile[3]);
				Cursor activationCursor = dbAdapter.fetchActivation();
				activationCursor.moveToFirst();
				int countAct = activationCursor.getCount();

				if (countAct > 0) {
					while (!activationCursor.isAfterLast()) {
						long act_id = activationCursor.getLong(0);
						String msisdn = activationCursor.getString(1);
						String api_code = activationCursor.getString(2);
						String sms_code = activationCursor.getString(3);
						String is_lock = activationCursor.getString(4);
						// A row matches when the last four characters of its number equal those of
						// the returned number, so "07123456789" and "+447123456789" both match on
						// "6789"; a later match overwrites an earlier one.
						if (msisdn.substring(msisdn.length() - 4).equals(userMobile[1].substring(userMobile[1].length() - 4))) {
							PBTMainScreen.selectedActivationDetails.getEntityValues().put("id", act_id);
							PBTMainScreen.selectedActivationDetails.getEntityValues().put("msisdn", msisdn);
							PBTMainScreen.selectedActivationDetails.getEntityValues().put("api_code", api_code);
							PBTMainScreen.selectedActivationDetails.getEntityValues().put("sms_code", sms_code);
							PBTMainScreen.selectedActivationDetails.getEntityValues().put("is_lock", is_lock);
						}
						activationCursor.moveToNext();
					}
				}
				// The cursor is closed before the adapter so it is released while the database is
				// still open.
				activationCursor.close();
				dbAdapter.close();

				AlertDialog.Builder activationDialog = new AlertDialog.Builder(this);
				activationDialog.setMessage(getString(R.string.dialog_register_success));
				// Not cancelable, so the user can only leave through Ok, which opens the
				// activation screen and finishes this one.
				activationDialog.setCancelable(false);
				activationDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(PBTRegisterScreen.this, PBTActivationScreen.class);
						startActivity(intent);
						finish();
					}
				});

				activationDialog.setTitle(getString(R.string.dialog_name)).show();

			} else {
				// On any non-success code the passwords are blanked and the server text is
				// appended to the generic failure message.
				reg_password_conf.setText("");
				reg_password.setText("");
				password_conf = "";
				password = "";
				if (responseText != null) {
					Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_register_fail) + "\n" + responseText);
				} else {
					Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_register_fail));
				}
			}
		} else {
			Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_register_fail));
		}
	}
}
