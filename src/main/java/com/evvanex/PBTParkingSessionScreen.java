/*
 * Shows the signed-in account's parking passes in an expandable list. onCreate wires the list and
 * the back button and, only while the static isAutoCall flag is false, starts loadParkingSessions.
 * loadParkingSessions sends the user id and pass credentials, read from the static PBTLoginScreen
 * and PBTMainScreen state, through a PbtRemoteCall. getPassesForAccountCallDidFinish parses the
 * JSON reply into HistoryPass groups and sets the list adapter, or shows an alert for an empty or
 * failed reply. The options menu opens the location list or help, or closes the screen.
 */
package com.evvanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvanex.Adapters.ParkingHistoryExpandableListAdapter;
import com.evvanex.common.Constants;
import com.evvanex.model.HistoryPass;
import com.evvanex.model.HistoryPassChild;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBTParkingSessionScreen extends Activity implements ExpandableListView.OnGroupExpandListener {

	/**
	 * Created in onCreate, configured and started in loadParkingSessions, and its dialogs are
	 * handed to Utils in onDestroy, so it must exist before either of those runs.
	 */
	private PbtRemoteCall remoteCallGetParkingSessions;

	private ExpandableListView explvList;
	private ImageButton back_btn;
	/**
	 * Static, so it outlives this activity instance: once set to true, later onCreate calls in the
	 * same process skip the automatic load until setIsAutoCall(false) resets it.
	 */
	private static Boolean isAutoCall = false;

	public static Boolean getIsAutoCall() {
		return isAutoCall;
	}

	/**
	 * Lets other screens re-arm the one-time automatic load done in onCreate.
	 */
	public static void setIsAutoCall(Boolean isAutoCall) {
		PBTParkingSessionScreen.isAutoCall = isAutoCall;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parkingsession);
		((AnalyticsSampleApp) getApplication())
				.getTracker(AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);

		explvList = (ExpandableListView) findViewById(R.id.expendableList);

		// Built before the load below, because loadParkingSessions configures and starts this
		// object.
		this.remoteCallGetParkingSessions = new PbtRemoteCall(this,
				PbtRemoteCall.API_GET_PASSES_FOR_ACCOUNT);

		// Passing null removes the default expand/collapse arrow from each group row.
		explvList.setGroupIndicator(null);

		// Returning false leaves the click unconsumed, so the list still expands or collapses the
		// group itself.
		explvList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(final ExpandableListView parent,
					final View v, int groupPosition, final long id) {
				return false;
			}
		});

		// Sessions are loaded automatically only once
		if (!isAutoCall) {
			isAutoCall = true;
			this.loadParkingSessions();
		}
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void onGroupExpand(int groupPosition) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		int itemID = item.getItemId();

		// Locations opens the list screen with pageFromMap set to false. Help opens the help
		// screen and home closes this one. Any other item returns false so the framework can
		// handle it.
		switch (itemID) {
		case R.id.locations:
			Intent intent = new Intent(PBTParkingSessionScreen.this,
					PBTLocationListScreen.class);
			intent.putExtra("pageFromMap", false);
			startActivity(intent);
			break;
		case R.id.helps:
			startActivity(new Intent(PBTParkingSessionScreen.this,
					PBTHelpScreen.class));
			break;
		case R.id.home:
			finish();
			break;
		default:
			handled = false;
		}
		return handled;
	}

	public void setSignOut() {

		// The dialog appears only for a logged-in user. YES clears the shared login flag and
		// finishes this screen, and NO just cancels the dialog.
		if (PBTMainScreen.userCredential.isLogin()) {
			AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);
			myBuilder.setTitle("Sign Out");
			myBuilder.setMessage("Are you sure you want to sign out of ParkByText?");
			myBuilder.setNegativeButton(R.string.NO,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			myBuilder.setPositiveButton(R.string.YES,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							PBTMainScreen.userCredential.setIsLogin(false);
							finish();
						}
					});
			myBuilder.show();
		}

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
		// Passes the remote call's alert and progress dialogs to Utils as the activity is
		// destroyed, so they are not left tied to a dead window.
		Utils.clearDialog(this.remoteCallGetParkingSessions.getAlertDialog());
		Utils.clearProgressDialog(this.remoteCallGetParkingSessions
				.getProgressDialog());
	}

	@Override
	public void onContentChanged() {
		System.out.println("onContentChanged");
		super.onContentChanged();

	}

	public void loadParkingSessions() {
		try {

			// The three values are joined with '#' in the same order as the key list built below.
			// For user 42, pass number P and password W this gives "42#P#W", so the two orders
			// must stay aligned.
			String searchString = PBTLoginScreen.userAccountDetails.getUserId()
					+ "#" + PBTMainScreen.userCredential.getPassMsisdn() + "#"
					+ PBTMainScreen.userCredential.getPassMsisdnPassword();

			List<String> httpKeyList = new ArrayList<String>();
			httpKeyList.add("userId");
			httpKeyList.add("passMsisdn");
			httpKeyList.add("passMsisdnPassword");

			this.remoteCallGetParkingSessions.setHttpKeyList(httpKeyList);
			this.remoteCallGetParkingSessions
					.setProgressDialogTitle(getString(R.string.dtitle_loading_parking_sessions));
			this.remoteCallGetParkingSessions.setInBackground(false);

			// The endpoint is the remote call's base URL with the get-passes path from the string
			// resources appended.
			remoteCallGetParkingSessions.StartCall(this, searchString,
					this.remoteCallGetParkingSessions.getPBT_URL()
							+ getString(R.string.PBT_GET_PASSES_FOR_ACCOUNT_V1_6_1));

		} catch (Exception ex) {
			// Any exception while preparing or starting the call, such as missing account details,
			// is shown as a short toast and the list stays empty.
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A network error is ignored here: no alert is shown and the screen keeps its current content.
	 */
	public void getPassesForAccountCallNetWorkErrorDidFinish() {

	}

	public void getPassesForAccountCallErrorDidFinish() {
		Utils.showAlertOkFinish(this, getString(R.string.dialog_name),
				getString(R.string.dialog_error_server_connection));
	}

	/**
	 * Expects an object with responseCode, responseText and a "result" array. The array is read
	 * before the code is checked, so a reply that lacks "result" fails even when its code is not
	 * success, and it reaches the same failed-load alert through the JSONException handler.
	 */
	public void getPassesForAccountCallDidFinish(String result) {
		Utils.log("pass result:" + result);

		try {
			JSONObject responseResult = new JSONObject(result);
			int responseCode = responseResult.getInt("responseCode");
			String responseText = responseResult.getString("responseText");

			JSONArray passArray = responseResult.getJSONArray("result");

			if (responseCode == Constants.RESPONSE_CODE_SUCCESS) {
				if (passArray.length() > 0) {

					ArrayList<HistoryPass> passList = new ArrayList<HistoryPass>();
					for (int i = 0; i < passArray.length(); i++) {
						// Every field is read with a required getter, so one pass missing any key
						// aborts the whole list with the failed-load alert rather than skipping
						// that pass.
						JSONObject pass = passArray.getJSONObject(i);

						String locationCode = pass.getString("locationCode");
						String locationName = pass.getString("locationName");
						String carReg = pass.getString("carReg");
						String msisdnNumber = pass.getString("msisdnNumber");
						long dateFrom = pass.getLong("dateFrom");
						long dateToDisplayed = pass
								.getLong("dateToDisplayed");
						String transactionAmount = pass
								.getString("transactionAmount");
						int varioflexTicketId = pass
								.getInt("varioflexTicketId");
						String timezone = pass.getString("timezone");
						String designaCardNumber = pass
								.getString("designaCardNumber");
						String miniParkSessionKey = pass
								.getString("miniParkSessionKey");

						// The child object repeats a subset of the pass fields (car, number,
						// ticket id, card number, session key) for the expandable child row.
						HistoryPassChild passChild = new HistoryPassChild(
								carReg, msisdnNumber, varioflexTicketId,
								designaCardNumber, miniParkSessionKey);

						HistoryPass thePass = new HistoryPass(locationCode,
								locationName, carReg, msisdnNumber, dateFrom,
								dateToDisplayed, transactionAmount,
								varioflexTicketId, passChild, timezone,
								designaCardNumber, miniParkSessionKey);

						passList.add(thePass);
					}

					ParkingHistoryExpandableListAdapter expListAdapter = new ParkingHistoryExpandableListAdapter(
							this, passList, passList);

					explvList.setAdapter(expListAdapter);

				} else {

					// A success reply with an empty array gets the no-sessions alert instead of an
					// empty list.
					Utils.showAlertOkFinish(this, getString(R.string.dialog_name),
							getString(R.string.dialog_no_parking_sessions));
				}
			} else {
				// Any response code other than success shows the failed-load alert, whatever the
				// array holds.
				Utils.showAlertOkFinish(this, getString(R.string.dialog_name),
						getString(R.string.dialog_load_parking_sessions_failed));
			}

		} catch (JSONException ex) {
			Utils.showAlertOkFinish(this, getString(R.string.dialog_name),
					getString(R.string.dialog_load_parking_sessions_failed));
		}

	}
}
