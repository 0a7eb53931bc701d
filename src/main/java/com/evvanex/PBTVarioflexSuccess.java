/*
 * Confirms a completed varioflex payment by displaying the ticket, location, times and cost from
 * the location parcel; okClick then returns to the main screen.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvanex.model.VarioflexLocation;
import com.evvanex.utils.Utils;

import java.util.Date;

public class PBTVarioflexSuccess extends Activity{

	TextView ticket_number, exit_time, entry_time, totalCost, location_info, summary;
	VarioflexLocation varioflexLocation;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.varioflex_success);
		
		ticket_number = (TextView)findViewById(R.id.ticket_number);
		location_info = (TextView)findViewById(R.id.location_info);
		entry_time = (TextView)findViewById(R.id.entry_time);
		exit_time = (TextView)findViewById(R.id.exit_time);
		totalCost = (TextView)findViewById(R.id.cost);
		summary = (TextView)findViewById(R.id.summary);

		Bundle bundle = this.getIntent().getExtras();
		//get varioflex location from previous intent
		varioflexLocation = new VarioflexLocation();
		// The parcel replaces the empty instance made above and carries the values that were sent
		// to the payment call.
		varioflexLocation = bundle.getParcelable("com.evvanex.model.VarioflexLocation");

		setTicketDetailsOnScreen();
	}

	private void setTicketDetailsOnScreen() {
	
		ticket_number.setText(varioflexLocation.getTicketNumber());
		//set location info
		location_info.setText(varioflexLocation.getLocationName() + "/" + varioflexLocation.getLocationCode());
		// Uses the long display format, unlike the short one on the payment screen.
		entry_time.setText(Utils.dateToDisplayString(new Date(Long.valueOf(varioflexLocation.getEntryDatetimeMillisecond()))));
		exit_time.setText(Utils.dateToDisplayString(new Date(Long.valueOf(varioflexLocation.getExitDatetimeMillisecond()))));
		//set amounttopay
		double amountToPay = varioflexLocation.getAmountToPay();
		double fee = varioflexLocation.getConvenienceFee();
		//set cost details
		summary.setText(getString(R.string.currency) + Utils.formatDouble2d(amountToPay/100) + " + " + getString(R.string.currency) + Utils.formatDouble2d(fee/100));
		//set total cost
		totalCost.setText(getString(R.string.currency) + Utils.formatDouble2d(amountToPay/100 + fee/100));
	}
	
	public void okClick(View v) {
		Intent intentPaySuccess = new Intent(this, PBTMainScreen.class);
    	// With FLAG_ACTIVITY_CLEAR_TOP, if the main screen is already in the task, the activities
    	// above it are closed rather than the new screen stacking on top of them.
    	intentPaySuccess.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentPaySuccess);
		finish();
	}
}
