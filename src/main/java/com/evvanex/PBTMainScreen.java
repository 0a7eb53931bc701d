/*
 * Runs the home screen of a parking app. It seeds and reads a local location table through
 * DBAdapter, and downloads the location list from a server when the table is empty or its last
 * update is stale. Button taps go to the login, map, location list, history, favourites, account
 * and help screens. Login state lives in the static userCredential. Screens that need a signed-in
 * user first go through PBTLoginScreen with request code 6, 7 or 8, and onActivityResult turns a
 * successful return into a welcome dialog and then the requested screen. Two PbtRemoteCall objects
 * send the server requests, and the ...DidFinish methods parse reply strings to rebuild the static
 * location arrays or fill PBTLoginScreen.userAccountDetails.
 */
package com.evvanex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Entity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvanex.common.Constants;
import com.evvanex.model.UserAccountDetails;
import com.evvanex.model.UserCardDetails;
import com.evvanex.model.UserCredential;
import com.evvanex.model.UserMsisdn;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;
import com.evvanex.utils.ValidationUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class PBTMainScreen extends Activity {

	/**
	 * sign_btn is shown while signed out and signOff_btn while signed in; setWelcome and
	 * showSignOut swap their visibility.
	 */
	private ImageButton sign_btn, signOff_btn;
	/**
	 * Text buttons that perform the actions; each one has an image button of the same name below
	 * that only shows an explanatory dialog.
	 */
	private Button my_account_btn, parking_session_btn, book_parking_btn,
			location_list_btn, help_btn, quick_parking_btn;
	private ImageButton my_account_ibtn, parking_session_ibtn,
			book_parking_ibtn, location_list_ibtn, help_ibtn, quick_parking_ibtn;

	/**
	 * One "name / code" string per stored location, in name order. It is rebuilt by
	 * loadLocationData and again after each successful location download, and being public static
	 * it is shared beyond this instance.
	 */
	public static String[] LOCATIONS_NAME_CODE;
	/**
	 * The subset of LOCATIONS_NAME_CODE whose latitude and longitude are both nonzero, kept in the
	 * same name order.
	 */
	public static String[] PBTLOCATIONS_NAME_CODE;
	public static String[] PBT_SYSTEM_LOGIN_DETAIL;
	/**
	 * Holds the screen to open once a location download succeeds: 1 for the list, 2 for the map, 0
	 * for none. It is static, so it outlives the activity instance; every path through
	 * getLocationListCallDidFinish and getLocationListCallErrorDidFinish sets it back to 0.
	 */
	private static int locationUpdateIndex = 0;
	/**
	 * Currency prefix placed in front of the balance in the login dialog.
	 */
	private String currency;
	private DBAdapter dbAdapter;
	/**
	 * Runs parallel to LOCATIONS_NAME_CODE. Each slot holds the show flag read from the database
	 * (0 or 1 as written by getLocationListCallDidFinish), or 2 for rows with both coordinates
	 * nonzero; the 2 marks the rows copied into PBTLOCATIONS_NAME_CODE.
	 */
	public static int[] SHOWONPBT_INT;
	/**
	 * Static login state shared across screens. onCreate creates it only when it is null, so a
	 * recreated activity keeps the signed-in user; setLoginDetails replaces it.
	 */
	public static UserCredential userCredential;
	/**
	 * Activation row handed on to the activation screen. onCreate resets it to placeholder values,
	 * and onStart overwrites it with a locked row before starting PBTActivationScreen.
	 */
	public static Entity selectedActivationDetails;
	/**
	 * Request object for the location list download; onDestroy clears the dialogs it holds.
	 */
	private PbtRemoteCall remoteCallGetLocations;
	/**
	 * Request object for the account detail refresh started by refresh.
	 */
	private PbtRemoteCall remoteCallLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainnew);

		Utils.log("app start");
		// Get a Tracker
		((AnalyticsSampleApp) getApplication())
				.getTracker(AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);

		// Read once here because showDialogAndGoToPage uses it after every successful login.
		currency = getResources().getString(R.string.currency);
		String project_name = getResources().getString(R.string.parkbytext_project);
		// Both request objects are built before any listener can fire, because updateLocations,
		// refresh and onDestroy all use them.
		remoteCallGetLocations = new PbtRemoteCall(this, PbtRemoteCall.API_GET_LOCATION_LIST);
		remoteCallLogin = new PbtRemoteCall(this, PbtRemoteCall.API_GET_ACCOUNT_DETAILS);

		// initialize the user credential
		if (userCredential == null) {
			userCredential = new UserCredential();
		}

		// Initialize the activation details
		ContentValues activationValues = new ContentValues();
		activationValues.put("id", 0);
		activationValues.put("msisdn", "");
		activationValues.put("api_code", "");
		activationValues.put("sms_code", "");
		activationValues.put("is_lock", "");
		selectedActivationDetails = new Entity(activationValues);

		sign_btn = (ImageButton) findViewById(R.id.sign_btn);
		signOff_btn = (ImageButton) findViewById(R.id.signOff_btn);

		my_account_btn = (Button) findViewById(R.id.my_account_btn);
		book_parking_btn = (Button) findViewById(R.id.book_parking_btn);
		location_list_btn = (Button) findViewById(R.id.location_list_btn);
		help_btn = (Button) findViewById(R.id.help_btn);
		quick_parking_btn = (Button) findViewById(R.id.quick_parking_btn);
		parking_session_btn = (Button) findViewById(R.id.parking_session_btn);

		my_account_ibtn = (ImageButton) findViewById(R.id.my_account_ibtn);
		book_parking_ibtn = (ImageButton) findViewById(R.id.book_parking_ibtn);
		quick_parking_ibtn = (ImageButton) findViewById(R.id.quick_parking_ibtn);
		parking_session_ibtn = (ImageButton) findViewById(R.id.parking_session_ibtn);
		location_list_ibtn = (ImageButton) findViewById(R.id.location_list_ibtn);
		help_ibtn = (ImageButton) findViewById(R.id.help_ibtn);

		// An empty location table marks a first run. The code seeds system login data and stores
		// the marker "the_first_install" as the last update date; compareDates always answers true
		// for that marker, so onStart downloads the locations right afterwards.
		dbAdapter = new DBAdapter(this);
		dbAdapter.open();
		Cursor checkCursor = dbAdapter.fetchAllLocationsByOrder("name ASC");
		int datacount = checkCursor.getCount();
		if (datacount == 0) {
			dbAdapter.fillInSystemLogin(this);
			dbAdapter.enterUpdateDate("the_first_install");
			// The states table is filled only when the project name resource equals this exact
			// value.
			if (project_name.equals("parkbytextUS")) {
				dbAdapter.addAllStates();
			}

		}
		// Cursor and adapter are closed before loadLocationData reopens the database read-only. It
		// runs after seeding, so the arrays match the table as it now stands.
		checkCursor.close();
		dbAdapter.close();
		loadLocationData();

		my_account_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// A signed-out user goes through login with request code 6; on success,
				// onActivityResult shows the welcome dialog and then the account screen.
				if (userCredential.isLogin() == false) {
					startActivityForResult(new Intent(PBTMainScreen.this,
							PBTLoginScreen.class), 6);
				} else {
					// When a mobile and password are stored, the account is refreshed from the
					// server instead, and getAccountDetailCallDidFinish opens the account tabs
					// without a welcome dialog.
					if (userCredential.getPassMsisdn() != null
							&& userCredential.getPassMsisdnPassword() != null) {

						refresh(userCredential.getPassMsisdn(), userCredential
								.getPassMsisdnPassword());
					} else {
						startActivityForResult(new Intent(PBTMainScreen.this,
								PBTLoginScreen.class), 6);
					}
				}
			}
		});

		signOff_btn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				setSignOut();
			}
		});
		my_account_ibtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				showAlertOk(PBTMainScreen.this, "My Account",
						"View your account details.");
			}
		});
		book_parking_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// open the DB and check location has been downloaded before
				// entering the map activity
				dbAdapter.open();

				Cursor checkCursor = dbAdapter
						.fetchAllLocationsByOrder("name ASC");
				int datacount = checkCursor.getCount();
				checkCursor.close();
				dbAdapter.close();

				// With no locations stored yet, the map is recorded as the target (2) and a
				// download starts; getLocationListCallDidFinish opens the map only after the
				// locations are saved.
				if (datacount == 0) {
					locationUpdateIndex = 2;
					updateLocations();
				} else {
					startActivity(new Intent(PBTMainScreen.this,
							PBTMapScreen.class));
				}

			}
		});
		book_parking_ibtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				showAlertOk(PBTMainScreen.this, "Book Parking",
						"Find a parking location from the map and create a parking pass.");
			}
		});
		location_list_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// open the DB and check location has been downloaded before
				// entering the location list activity
				dbAdapter.open();

				Cursor checkCursor = dbAdapter
						.fetchAllLocationsByOrder("name ASC");
				int datacount = checkCursor.getCount();
				checkCursor.close();
				dbAdapter.close();

				// Same check as the map button, with target 1 so the list screen opens after a
				// successful download.
				if (datacount == 0) {
					locationUpdateIndex = 1;
					updateLocations();
				} else {
					startActivity(new Intent(PBTMainScreen.this,
							PBTLocationListScreen.class));
				}

			}
		});
		location_list_ibtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				showAlertOk(PBTMainScreen.this, "Location List",
						"Find a parking location from the location list and create a parking pass.");
			}
		});
		help_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(PBTMainScreen.this, PBTHelpScreen.class));

			}
		});
		help_ibtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				showAlertOk(PBTMainScreen.this, "Help", "View "
						+ getString(R.string.app_name) + " help");
			}
		});
		quick_parking_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// Quick parking needs a signed-in user; login uses request code 8 so the
				// favourites screen follows the welcome dialog.
				if (userCredential.isLogin() == false) {
					startActivityForResult(new Intent(PBTMainScreen.this,
							PBTLoginScreen.class), 8);
				} else {
					startActivity(new Intent(PBTMainScreen.this,
							PBTQuickParkingScreen.class));
				}

			}
		});
		quick_parking_ibtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				showAlertOk(PBTMainScreen.this, "Favourites",
						"Create a parking pass from one of your saved favourites parking pass.");
			}
		});
		parking_session_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Parking history uses request code 7 for its login detour.
				if (userCredential.isLogin() == false) {
					startActivityForResult(new Intent(PBTMainScreen.this,
							PBTLoginScreen.class), 7);
				} else {
					PBTParkingSessionScreen.setIsAutoCall(false);
					startActivity(new Intent(PBTMainScreen.this,
							PBTParkingSessionScreen.class));
				}
			}
		});
		parking_session_ibtn
				.setOnClickListener(new ImageButton.OnClickListener() {
					public void onClick(View v) {
						showAlertOk(PBTMainScreen.this, "Parking History",
								"View your last 10 parking sessions.");
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK matters. Codes 0 (from showLogin), 6, 7 and 8 all reach
		// showDialogAndGoToPage, which opens a follow-up screen only for 6, 7 and 8; other codes
		// and cancelled results do nothing.
		if (resultCode == RESULT_OK && requestCode == 0) {

			showDialogAndGoToPage(0);

		}
		if (resultCode == RESULT_OK && requestCode == 6) {

			showDialogAndGoToPage(6);

		}
		if (resultCode == RESULT_OK && requestCode == 7) {

			showDialogAndGoToPage(7);

		}
		if (resultCode == RESULT_OK && requestCode == 8) {

			showDialogAndGoToPage(8);

		}

	}

	/**
	 * Does nothing unless the login screen left userCredential signed in, so a returned RESULT_OK
	 * without login shows no dialog.
	 */
	private void showDialogAndGoToPage(final int requestCode) {
		if (userCredential.isLogin() == true) {

			setWelcome();

			// The stored balance text is reformatted to two decimals; for example, accountBalance
			// "12.5" shows as the currency prefix followed by the two-decimal form.
			String message = "Login Successful.\nAccount Balance: " + currency
					+ Utils.formatDouble2d(Double.valueOf(userCredential.getAccountBalance()));

			// A nonzero corporate account ID marks a corporate login, whose message leaves out the
			// balance.
			if (PBTLoginScreen.userAccountDetails.getCorporateAccountID() != 0) {
				message = "Login Successful.";
			}

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_name))
					.setMessage(message)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// Tapping OK routes by request code; code 0 only closes the dialog.
							if (requestCode == 6) {

								// A zero corporate ID opens the personal tabs and any other value
								// opens the corporate tabs, the same rule
								// getAccountDetailCallDidFinish applies.
								if (PBTLoginScreen.userAccountDetails
										.getCorporateAccountID() == 0) {
									startActivity(new Intent(
											PBTMainScreen.this,
											MyAccountTabs.class));
								} else {
									// login with a corporate account

									startActivity(new Intent(
											PBTMainScreen.this,
											MyCorporateAccountTabs.class));

								}
							} else if (requestCode == 7) {
								startActivity(new Intent(PBTMainScreen.this,
										PBTParkingSessionScreen.class));
							} else if (requestCode == 8) {
								startActivity(new Intent(PBTMainScreen.this,
										PBTQuickParkingScreen.class));
							}

						}
					}).show();

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Get an Analytics tracker to report app starts & uncaught exceptions
		// etc.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		// check here if need to update the location data
		dbAdapter.open();
		// Column 1 of the update-date row holds either a formatted date or the first-install
		// marker written in onCreate.
		Cursor updateFlagCursor = dbAdapter.fetchLastUpdateDate();
		updateFlagCursor.moveToFirst();
		String last_update_date = updateFlagCursor.getString(1);
		updateFlagCursor.close();
		dbAdapter.close();

		// A stale or first-run date starts a download with target 0, so no screen opens after it
		// finishes.
		if (compareDates(last_update_date) == true) {
			locationUpdateIndex = 0;
			updateLocations();
		}
		dbAdapter.open();
		// Stored activations are scanned in cursor order. The first row whose is_lock is "yes"
		// gets a dialog that cannot be cancelled, and the break ends the scan, so at most one such
		// dialog appears per onStart even with several locked rows.
		Cursor activationCursor = dbAdapter.fetchActivation();
		activationCursor.moveToFirst();
		int activationCount = activationCursor.getCount();

		if (activationCount > 0) {

			while (activationCursor.isAfterLast() == false) {
				// The row values are copied into finals because the dialog listener runs later,
				// after the cursor has been closed.
				final long act_id = activationCursor.getLong(0);
				final String msisdn = activationCursor.getString(1);
				final String api_code = activationCursor.getString(2);
				final String sms_code = activationCursor.getString(3);
				final String is_lock = activationCursor.getString(4);

				if (is_lock.equals("yes")) {

					new AlertDialog.Builder(this)
							.setMessage(
									"Your account registration for mobile "
											+ msisdn
											+ " had not finish yet, press ok to continue.")
							.setNegativeButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											// On OK, the locked row is published as
											// selectedActivationDetails before PBTActivationScreen
											// starts.
											ContentValues activationValues = new ContentValues();
											activationValues.put(
													"id",
													act_id);
											activationValues.put(
													"msisdn",
													msisdn);
											activationValues.put(
													"api_code",
													api_code);
											activationValues.put(
													"sms_code",
													sms_code);
											activationValues.put(
													"is_lock", is_lock);
											selectedActivationDetails = new Entity(
													activationValues);
											Intent intent = new Intent(
													PBTMainScreen.this,
													PBTActivationScreen.class);
											startActivity(intent);

										}
									})
							.setTitle(getString(R.string.dialog_name))
							.setCancelable(false).show();

					break;
				}
				activationCursor.moveToNext();
			}
		}
		activationCursor.close();
		dbAdapter.close();

	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleanup any open dialog.
		Utils.clearDialog(remoteCallGetLocations.getAlertDialog());
		Utils.clearProgressDialog(remoteCallGetLocations.getProgressDialog());
		Utils.clearDialog(remoteCallLogin.getAlertDialog());
		Utils.clearProgressDialog(remoteCallGetLocations.getProgressDialog());
		Utils.clearProgressDialog(remoteCallLogin.getProgressDialog());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Header buttons are re-synced every time the screen becomes visible, for example after
		// signing in or out on another screen; the two checks together cover both states.
		if (userCredential.isLogin()) {
			setWelcome();
		}

		if (!userCredential.isLogin()) {
			showSignOut();
		}

	}

	/************************ Menu *************************************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu5, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Unhandled items return false so the platform's default menu handling still applies.
		boolean ret = true;

		switch (item.getItemId()) {
		case R.id.locations:
			Intent intent = new Intent(this, PBTLocationListScreen.class);
			intent.putExtra("pageFromMap", false);
			startActivity(intent);
			break;
		case R.id.helps:
			startActivity(new Intent(PBTMainScreen.this, PBTHelpScreen.class));
			break;
		case R.id.exit:
			finish();
			break;
		default:
			ret = false;
			break;
		}

		return ret;

	}

	/**
	 * The public View parameter gives this method the signature the platform needs for a layout
	 * onClick handler. Request code 0 leads only to the welcome dialog, with no follow-up screen.
	 */
	public void showLogin(View v) {
		startActivityForResult(
				new Intent(PBTMainScreen.this, PBTLoginScreen.class), 0);

	}

	public void setWelcome() {

		sign_btn.setVisibility(ImageButton.INVISIBLE);
		signOff_btn.setVisibility(ImageButton.VISIBLE);

	}

	public void showSignOut() {

		sign_btn.setVisibility(ImageButton.VISIBLE);
		signOff_btn.setVisibility(ImageButton.INVISIBLE);

	}

	/**
	 * Works only while signed in. YES clears the login flag and swaps the header buttons; the
	 * userCredential object itself and PBTLoginScreen.userAccountDetails are left in place.
	 */
	public void setSignOut() {

		if (userCredential.isLogin()) {

			AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);
			myBuilder.setTitle("Sign Out");
			myBuilder.setMessage("Are you sure you want to sign out of "
					+ getString(R.string.app_name) + "?");

			myBuilder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();
				}
			});

			myBuilder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					userCredential.setIsLogin(false);
					showSignOut();

				}
			});

			myBuilder.show();
		}
	}

	/**
	 * Returns true when locations should be downloaded: always for the first-install marker, and
	 * otherwise when the gap since the stored date passes the limit. For example, a last update 13
	 * hours ago gives 46,800,000 ms, which is above 43,200,000 and returns true; 11 hours gives
	 * 39,600,000 ms and returns false.
	 */
	public boolean compareDates(String last_update_date_string) {
		Boolean doUpdate = true;
		if (last_update_date_string.equals("the_first_install")) {
		} else {
			Date now = new Date();
			DateFormat formatter = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
			// Starts as the current time, so text that fails to parse yields a gap near zero and
			// no update.
			Date last_update_date = new Date();
			try {
				last_update_date = formatter
						.parse(last_update_date_string);
			} catch (ParseException e) {
			}
			Long gaps = now.getTime() - last_update_date.getTime();

			// update when the last update is older than 12 hours
			if (gaps > 43200000L) {
				doUpdate = true;
			} else {
				doUpdate = false;
			}
		}

		return doUpdate;
	}

	/**
	 * Works in two passes. The first pass fills the all-location arrays and counts the mapped rows
	 * in m; the second copies flagged rows into PBTLOCATIONS_NAME_CODE, sized m. For example, rows
	 * A(1.5, 2.5), B(0, 0) and C(3, 0) give three names, flags [2, B's flag, C's flag], m = 1 and
	 * PBTLOCATIONS_NAME_CODE = [A].
	 */
	public void loadLocationData() {

		// open the DB and load the data from DB into array objects
		dbAdapter.openRead();
		int i = 0;
		int m = 0;
		Cursor cursor = dbAdapter.fetchAllLocationsByOrder("name ASC");

		int c = cursor.getCount();
		LOCATIONS_NAME_CODE = new String[c];
		SHOWONPBT_INT = new int[c];
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			// Coordinates are stored as text and parsed with Double.valueOf, which throws on
			// non-numeric text.
			Double lati = Double.valueOf(cursor.getString(1));
			Double longi = Double.valueOf(cursor.getString(2));
			String code = cursor.getString(3);
			String name = cursor.getString(4);
			int showOnPbt = cursor.getInt(5);

			LOCATIONS_NAME_CODE[i] = name + " / " + code;
			SHOWONPBT_INT[i] = showOnPbt;

			// add check here to not add items without location
			if (lati != 0.0 && longi != 0.0) {

				// Overwriting the database flag with 2 lets the second pass find these rows
				// without parsing the coordinates again.
				SHOWONPBT_INT[i] = 2;
				m++;
			}

			i++;
			cursor.moveToNext();
		}
		PBTLOCATIONS_NAME_CODE = new String[m];
		int s = 0;
		for (int n = 0; n < LOCATIONS_NAME_CODE.length; n++) {
			if (SHOWONPBT_INT[n] == 2) {

				PBTLOCATIONS_NAME_CODE[s] = LOCATIONS_NAME_CODE[n];
				s++;
			}
		}

		cursor.close();
		dbAdapter.close();
	}

	/**
	 * The empty OK listener is enough, because tapping a dialog button dismisses the dialog. The
	 * title and message are plain strings, while the button label comes from this activity's
	 * resources.
	 */
	public void showAlertOk(Context context, String title, String alert) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(alert);

		dialog.setNegativeButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});

		dialog.show();
	}

	/************************** for login and refresh **********************/

	/**
	 * Refresh the account details of the given mobile
	 */
	public void refresh(String mobile, String passWordInput) {

		// Mobile and password are joined with "#" in the same order as the key list, msisdn then
		// msisdnPassword.
		String searchString = mobile + "#" + passWordInput;
		try {

			List<String> httpKeyList = new ArrayList<String>();

			httpKeyList.add("msisdn");
			httpKeyList.add("msisdnPassword");

			remoteCallLogin.setHttpKeyList(httpKeyList);
			remoteCallLogin
					.setProgressDialogTitle(getString(R.string.dtitle_refresh_user_details));
			remoteCallLogin.setInBackground(false);
			// The request URL is the PBT base URL plus the account-details path resource; any
			// exception while starting the call shows the refresh-failure alert.
			remoteCallLogin.StartCall(this, searchString,
					remoteCallLogin.getPBT_URL()
							+ getString(R.string.PBT_GET_ACCOUNT_DETAILS));

		} catch (Exception e) {
			Utils.showAlertOk(this, getString(R.string.dialog_name),
					getString(R.string.dialog_refresh_userdetails_fail));
		}
	}

	/**
	 * Update Locations
	 */
	public void updateLocations() {

		// An empty search string and an empty key list make the request carry no parameters. The
		// URL uses the POAM base, unlike refresh, and the target screen is whatever
		// locationUpdateIndex the caller set beforehand.
		String searchString = "";

		try {

			List<String> httpKeyList = new ArrayList<String>();

			remoteCallGetLocations.setHttpKeyList(httpKeyList);
			remoteCallGetLocations
					.setProgressDialogTitle(getString(R.string.dtitle_loading_car_parks));
			remoteCallGetLocations.setInBackground(false);
			remoteCallGetLocations.StartCall(this, searchString,
					remoteCallGetLocations.getPOAM_URL()
							+ getString(R.string.POAM_GET_LOCATION_LIST));

		} catch (Exception e) {
			Utils.showAlertOk(this, getString(R.string.dialog_name),
					getString(R.string.dialog_update_location_fail));
		}
	}

	/**
	 * set Login Details
	 */
	public static void setLoginDetails() {
		// Replaces the shared credential with a new object, discarding the login state held by the
		// previous one.
		userCredential = new UserCredential();
	}

	public void getLocationListCallNetWorkErrorDidFinish() {
	}

	public void getLocationListCallErrorDidFinish() {
		// Clears any pending target so that a later download, such as the one onStart runs, does
		// not open a screen.
		locationUpdateIndex = 0;
	}

	public void getLocationListCallDidFinish(String result) {
		
		// The result is split on its first two "=": the text between them must start with an
		// integer code ending at the first comma, and all the text after the second "=" is the
		// body. For example "a=0,b=[...]" gives code 0 and body "[...]", even if it holds "=".
		String[] response = result.split("=", 3);
		// A code part that is not an integer makes Integer.valueOf throw, and a reply with fewer
		// than two "=" makes the array index throw; both happen before the try block and propagate
		// out of this method.
		int responseCode = Integer.valueOf(response[1].split(",")[0]);
		String responseText = response[2];

		if (responseCode == Constants.RESPONSE_CODE_SUCCESS) {
			try {
				JSONArray locationArray = new JSONArray(responseText);
				dbAdapter.open();
				// The table is replaced wholesale. If a later entry fails to parse, the catch
				// closes the adapter, the rows inserted before the failure remain, and the update
				// date is not saved.
				dbAdapter.deleteAllLocations();
				for (int i = 0; i < locationArray.length(); i++) {
					JSONObject theLocation = locationArray.getJSONObject(i);
					String name = theLocation.getString("name");
					String code = theLocation.getString("code");
					// Coordinates are stored as Double text, for example 51.5 becomes "51.5",
					// which the reload below parses back with Double.valueOf.
					String lati = String.valueOf(theLocation
							.getDouble("latitude"));
					String longi = String.valueOf(theLocation
							.getDouble("longitude"));
					String locationId = theLocation.getString("id");
					// Each flag is stored as 1 or 0. getBoolean throws JSONException when a key is
					// absent, so every entry must carry all three keys, spelled as shown.
					int isVarioflexAllowed = 0;
					if (theLocation.getBoolean("isVarioflexAllowed"))
						isVarioflexAllowed = 1;
					int isDesignaAllowed = 0;
					if (theLocation.getBoolean("isDesignaAllowed"))
						isDesignaAllowed = 1;
					int isMiniParkAllowed = 0;
					if (theLocation.getBoolean("isMiniparkAllowed"))
						isMiniParkAllowed = 1;

					// The stored show flag is 0 only when both coordinates are exactly zero, and 1
					// otherwise.
					if (theLocation.getDouble("latitude") == 0.0
							&& theLocation.getDouble("longitude") == 0.0) {
						dbAdapter.enterLocation(lati, longi, code, name, 0,
								locationId, isVarioflexAllowed,
								isDesignaAllowed, isMiniParkAllowed);
					} else {
						dbAdapter.enterLocation(lati, longi, code, name, 1,
								locationId, isVarioflexAllowed,
								isDesignaAllowed, isMiniParkAllowed);
					}

				}
				// reload data into memory
				Cursor cursor = dbAdapter
						.fetchAllLocationsByOrder("name ASC");
				int i = 0;
				int m = 0;
				int c = cursor.getCount();
				LOCATIONS_NAME_CODE = new String[c];
				SHOWONPBT_INT = new int[c];
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					Double lati = Double.valueOf(cursor.getString(1));
					Double longi = Double.valueOf(cursor.getString(2));
					String code = cursor.getString(3);
					String name = cursor.getString(4);
					int showOnPbt = cursor.getInt(5);

					LOCATIONS_NAME_CODE[i] = name + " / " + code;
					SHOWONPBT_INT[i] = showOnPbt;

					// add check here to not add items without location
					if (lati != 0.0 && longi != 0.0) {

						SHOWONPBT_INT[i] = 2;
						m++;
					}

					i++;
					cursor.moveToNext();
				}
				PBTLOCATIONS_NAME_CODE = new String[m];
				int s = 0;
				for (int n = 0; n < LOCATIONS_NAME_CODE.length; n++) {
					if (SHOWONPBT_INT[n] == 2) {

						PBTLOCATIONS_NAME_CODE[s] = LOCATIONS_NAME_CODE[n];
						s++;
					}
				}
				cursor.close();
				dbAdapter.close();
				// save the date when the update succeed

				dbAdapter.open();
				Date now = new Date();
				DateFormat formatter = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
				String date_string = formatter.format(now);
				dbAdapter.updateLastUpdateDate(1, date_string);
				dbAdapter.close();

				// The target recorded by the button that started the download picks the follow-up
				// screen.
				switch (locationUpdateIndex) {
				case 1:
					locationUpdateIndex = 0;
					startActivity(new Intent(PBTMainScreen.this,
							PBTLocationListScreen.class));
					break;
				case 2:
					locationUpdateIndex = 0;
					startActivity(new Intent(PBTMainScreen.this,
							PBTMapScreen.class));
					break;
				default:
					// no screen to open, the locations were just updated
					break;
				}

				locationUpdateIndex = 0;

			} catch (JSONException e) {
				dbAdapter.close();
				Utils.showAlertOk(
						PBTMainScreen.this,
						getString(R.string.dialog_name),
						getString(R.string.dialog_update_location_fail));
			} catch (Exception e) {
				dbAdapter.close();
				Utils.showAlertOk(
						PBTMainScreen.this,
						getString(R.string.dialog_name),
						getString(R.string.dialog_update_location_fail));
			}
			locationUpdateIndex = 0;
		}
		else {
			locationUpdateIndex = 0;
			if (responseText != null) {
				Utils.showAlertOk(PBTMainScreen.this,
						getString(R.string.dialog_name),
						getString(R.string.dialog_update_location_fail) + "\n" + responseText);
			} else {
				Utils.showAlertOk(PBTMainScreen.this,
						getString(R.string.dialog_name),
						getString(R.string.dialog_update_location_fail));
			}
		}
	}

	public void getAccountDetailCallNetWorkErrorDidFinish() {
	}

	public void getAccountDetailCallErrorDidFinish() {
	}

	/**
	 * The reply is a JSON object with "result", "responseCode" and "responseText".
	 * getJSONObject("result") runs before the code is checked, so a reply without "result" ends in
	 * the login-failure alert.
	 */
	public void getAccountDetailCallDidFinish(String result) {
		
		try {
			JSONObject responseData = new JSONObject(result);
			JSONObject resultData = responseData.getJSONObject("result");
			int responseCode = responseData.getInt("responseCode");
			String responseText = responseData.getString("responseText");
			
			if (responseCode == Constants.RESPONSE_CODE_SUCCESS) {

				long userId = ValidationUtils.jsonToLong(resultData, "userId");
				String email = ValidationUtils.jsonToString(resultData, "email");
				String carReg1 = ValidationUtils.jsonToString(resultData,
						"carReg1");
				String carReg2 = ValidationUtils.jsonToString(resultData,
						"carReg2");
				int balanceAmount = ValidationUtils.jsonToInt(resultData,
						"balanceAmount");
				int autoTopUpThreshold = ValidationUtils.jsonToInt(resultData,
						"autoTopUpThreshold");
				int autoTopUpAmount = ValidationUtils.jsonToInt(resultData,
						"autoTopUpAmount");
				long corporateAccountID = ValidationUtils.jsonToLong(
						resultData, "corporateAccountID");
				boolean corporateAccountIsParkingReminder = ValidationUtils
						.jsonToBoolean(resultData,
								"corporateAccountIsParkingReminder");
				boolean corporateAccountIsCarRegEditable = ValidationUtils
						.jsonToBoolean(resultData,
								"corporateAccountIsCarRegEditable");
				boolean corporateAccountIsEmailEditable = ValidationUtils
						.jsonToBoolean(resultData,
								"corporateAccountIsEmailEditable");
				boolean autoTopUp = ValidationUtils.jsonToBoolean(resultData,
						"autoTopUp");
				boolean active = ValidationUtils.jsonToBoolean(resultData,
						"active");
				boolean parkingReminder = ValidationUtils.jsonToBoolean(
						resultData, "parkingReminder");
				boolean promotionAllowed = ValidationUtils.jsonToBoolean(
						resultData, "promotionAllowed");
				

				// read user mobiles
				JSONArray userMobilesData = ValidationUtils.jsonToArray(resultData, "userMobiles");
				List<UserMsisdn> userMobiles = new ArrayList<UserMsisdn>();
				for (int i = 0; i < userMobilesData.length(); i++) {
					JSONObject userMobileData = userMobilesData.getJSONObject(i);
					String msisdnNumber = ValidationUtils.jsonToString(userMobileData, "msisdnNumber");
					boolean isActive = ValidationUtils.jsonToBoolean(userMobileData, "isActive");
					long dateCreated = ValidationUtils.jsonToLong(userMobileData, "dateCreated");
					String activationCode = ValidationUtils.jsonToString(userMobileData, "activationCode");
					long dateActivated = ValidationUtils.jsonToLong(userMobileData, "dateActivated");

					UserMsisdn tempMsisdn = new UserMsisdn(msisdnNumber, isActive, dateCreated, activationCode, dateActivated);
					userMobiles.add(tempMsisdn);
				}

				// read user card details
				JSONArray cardDetailsData = ValidationUtils.jsonToArray(resultData, "cardDetails");
				// One UserCardDetails is built per array entry, keeping the server's order.
				List<UserCardDetails> cardDetails = new ArrayList<UserCardDetails>();
				for (int i = 0; i < cardDetailsData.length(); i++) {
					JSONObject cardDetailData = cardDetailsData.getJSONObject(i);
					boolean isSecureCard = ValidationUtils.jsonToBoolean(cardDetailData, "isSecureCard");
					String cardNumberLast4Digits = ValidationUtils.jsonToString(cardDetailData, "cardNumberLast4Digits");
					String userCardReferenceId = ValidationUtils.jsonToString(cardDetailData, "userCardReferenceId");
					String corporateAccountCardReferenceId = ValidationUtils.jsonToString(cardDetailData, "corporateAccountCardReferenceId");

					UserCardDetails tempCardDetails = new UserCardDetails(isSecureCard, cardNumberLast4Digits,
							userCardReferenceId, corporateAccountCardReferenceId);
					cardDetails.add(tempCardDetails);
				}

				// A fresh UserAccountDetails replaces the static one held by PBTLoginScreen, with
				// each boolean stored as 1 or 0.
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
				PBTLoginScreen.userAccountDetails.setCorporateAccountIsParkingReminder((corporateAccountIsParkingReminder == true) ? 1 : 0);
				PBTLoginScreen.userAccountDetails.setCorporateAccountIsCarRegEditable((corporateAccountIsCarRegEditable == true) ? 1 : 0);
				PBTLoginScreen.userAccountDetails.setCorporateAccountIsEmailEditable((corporateAccountIsEmailEditable == true) ? 1 : 0);
				PBTLoginScreen.userAccountDetails.setAutoTopUp((autoTopUp == true) ? 1 : 0);
				PBTLoginScreen.userAccountDetails.setActive((active == true) ? 1 : 0);
				PBTLoginScreen.userAccountDetails.setParkingReminder((parkingReminder == true) ? 1 : 0);
				PBTLoginScreen.userAccountDetails.setPromotionAllowed((promotionAllowed == true) ? 1 : 0);

				// The balance arrives in hundredths and is stored as text; for example,
				// balanceAmount 1250 becomes "12.5".
				userCredential.setIsLogin(true);
				userCredential.setAccountBalance(Double
						.toString(((double) balanceAmount / 100)));

				// Unlike the login path, the account tabs open straight away, chosen by the
				// corporate ID rule.
				if (PBTLoginScreen.userAccountDetails.getCorporateAccountID() == 0) {

					startActivity(new Intent(PBTMainScreen.this,
							MyAccountTabs.class));
				} else {
					// login with a corporate account

					startActivity(new Intent(PBTMainScreen.this,
							MyCorporateAccountTabs.class));

				}

			} else {

				if (responseText != null) {
					Utils.showAlertOk(PBTMainScreen.this,
							getString(R.string.dialog_name),
							getString(R.string.dialog_refresh_userdetails_fail)
									+ "\n" + responseText);
				} else {
					Utils.showAlertOk(PBTMainScreen.this,
							getString(R.string.dialog_name),
							getString(R.string.dialog_refresh_userdetails_fail));
				}
			}

		} catch (JSONException e) {

			// Any JSON error here shows the login-failure message, not the refresh-failure one
			// used for a non-success code.
			e.printStackTrace();
			Utils.showAlertOk(PBTMainScreen.this,
					getString(R.string.dialog_name),
					getString(R.string.dialog_login_fail));
		}

	}


}
