/*
 * Lists the quick-parking entries stored in the local database and starts a parking flow from a
 * chosen one. onCreate copies each cursor row into parallel arrays: the display text, five detail
 * strings and the database row id, all sharing one index. A row's position is recovered by parsing
 * the number at the start of its text. Starting a parking goes to PBTSelectPeriodScreen directly
 * when logged in. Otherwise it opens the login screen with request code 8, keeps the chosen index
 * in a field and resumes from onActivityResult after the balance dialog. Removing an entry deletes
 * it by row id and restarts this screen to rebuild the list.
 */
package com.evvanex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvanex.utils.Utils;

public class PBTQuickParkingScreen extends ListActivity {

	/**
	 * Opened for reading in onCreate and closed once the rows are copied. removeQuickParking
	 * replaces it with a fresh writable adapter for the delete.
	 */
	private DBAdapter dbAdapter;

	private String name;
	private String code;
	private String car_reg;
	private String[] parkingHistory;
	/**
	 * Ten columns per row, of which only 0 to 4 are filled (code, name, type, period, car reg).
	 * The rest stay null in the array passed on to the period screen.
	 */
	private String[][] parkingDetails;
	int period;
	int typeInt;
	/**
	 * Database id for each list row, at the same zero-based index as parkingHistory and
	 * parkingDetails.
	 */
	private int[] rowIds;

	private String currency;
	/**
	 * Zero-based row chosen in processParking, kept so the flow can continue with the same row
	 * after the login activity returns.
	 */
	private Integer index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_parking);
		((AnalyticsSampleApp) getApplication())
				.getTracker(AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);

		currency = this.getResources().getString(R.string.currency);

		dbAdapter = new DBAdapter(this);
		dbAdapter.openRead();

		Cursor cursor = dbAdapter.fetchQuickParkings();
		int rows = cursor.getCount();
		this.parkingHistory = new String[rows];
		this.rowIds = new int[rows];

		// With no rows the alert is shown, but setup still continues and binds an empty list.
		if (rows == 0) {

			Utils.showAlertOkFinish(this, getString(R.string.dialog_name), getString(R.string.dialog_no_quick_sessions));

		}

		parkingDetails = new String[rows][10];
		int i = 0;
		// Cursor columns are read as 0 id, 1 code, 2 name, 3 type, 4 period and 5 car reg. For the
		// first row with name "Central", code "C12" and car "AB12" the text becomes "1. Central /
		// C12 AB12", and getIndex later relies on that numeric prefix.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

			code = cursor.getString(1);
			name = cursor.getString(2);
			typeInt = cursor.getInt(3);
			int period = cursor.getInt(4);
			car_reg = cursor.getString(5);

			parkingDetails[i][0] = code;
			parkingDetails[i][1] = name;
			parkingDetails[i][2] = Integer.toString(typeInt);
			parkingDetails[i][3] = Integer.toString(period);
			parkingDetails[i][4] = car_reg;

			parkingHistory[i] = (i + 1) + ". " + name + " / " + code + " "
					+ car_reg;
			rowIds[i] = cursor.getInt(0);
			i++;
		}
		// The data now lives in the arrays, so the cursor and database are closed before the
		// adapter is built.
		cursor.close();
		dbAdapter.close();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.row_quick_parking, R.id.locationNameCode,
				parkingHistory);
		setListAdapter(adapter);
	}

	public void cancelQuickParking(View v) {
		finish();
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

		switch (itemID) {
		case R.id.locations:
			Intent intent = new Intent(PBTQuickParkingScreen.this,
					PBTLocationListScreen.class);
			intent.putExtra("pageFromMap", false);
			startActivity(intent);
			break;
		case R.id.helps:
			startActivity(new Intent(PBTQuickParkingScreen.this,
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

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 8 comes from processParking. The balance is stored in hundredths, so "1250"
		// becomes 12.5 after the cast and division, shown after the currency string. OK then
		// continues with the saved index.
		if (resultCode == RESULT_OK) {
			if (requestCode == 8) {
				if (PBTMainScreen.userCredential.isLogin()) {
					new AlertDialog.Builder(this)
							.setMessage(
									"Login Successful.\nAccount Balance: "
											+ currency
											+ Double.toString(Double
													.valueOf(PBTLoginScreen.userAccountDetails
															.getBalanceAmount()) / 100))
							.setNegativeButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											gotoParking(parkingDetails, index);
										}
									}).show();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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

	public void processParking(View v) {

		// Relies on the row layout: the button's parent is a LinearLayout whose first child is the
		// text view holding the numbered row text.
		TextView tv = (TextView) ((LinearLayout) v.getParent()).getChildAt(0);
		// getIndex gives the 1-based number from the text, so subtracting one yields the array
		// index.
		index = getIndex(tv.getText().toString()) - 1;

		if (!PBTMainScreen.userCredential.isLogin()) {
			// The request code 8 must match the check in onActivityResult, or the flow will not
			// resume after login.
			startActivityForResult(new Intent(this, PBTLoginScreen.class), 8);
		} else {
			gotoParking(parkingDetails, index);

		}
	}

	public void removeQuickParking(final View v) {

		new AlertDialog.Builder(this)
				.setMessage("Delete This Quick Parking Session?")
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Nothing to do
							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						TextView tv = (TextView) ((LinearLayout) v.getParent())
								.getChildAt(0);
						int index = getIndex(tv.getText().toString()) - 1;

						// Maps the list position back to the database id captured in onCreate.
						int quickParkingId = rowIds[index];

						// remove the chosen list item
						dbAdapter = new DBAdapter(PBTQuickParkingScreen.this);
						dbAdapter.open();
						dbAdapter.removeQuickParking(quickParkingId);
						dbAdapter.close();

						// reload the screen so the list reflects the removal
						Intent intent = new Intent(
								PBTQuickParkingScreen.this,
								PBTQuickParkingScreen.class);
						// Starting a new instance and finishing this one makes onCreate re-read
						// the table, so the list and the parallel arrays reflect the deletion.
						startActivity(intent);

						finish();
					}
				}).show();

	}

	// Reads the 1-based row number in front of the ". " separator
	private int getIndex(String rowText) {

		// For "12. Lot / X" the dot is at 2, giving "12". When there is no dot, or the dot comes
		// first, only the first character is parsed, and a non-digit there throws
		// NumberFormatException.
		int end = rowText.indexOf('.');
		return Integer.parseInt(rowText.substring(0, end > 0 ? end : 1));
	}

	private void gotoParking(String[][] quickParkingDetails, Integer index) {

		// Hands the whole ten-slot row to the next screen as a string-array extra.
		String[] details = quickParkingDetails[index];

		Intent intent = new Intent(PBTQuickParkingScreen.this,
				PBTSelectPeriodScreen.class);
		
		intent.putExtra("quickParkingDetails", details);
		// Resets PBTSelectPeriodScreen's static location-loaded flag before that screen starts.
		PBTSelectPeriodScreen.setLocationLoaded(false);
		startActivity(intent);
	}
}
