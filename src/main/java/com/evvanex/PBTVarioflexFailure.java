/*
 * Shown when a varioflex payment fails. onCreate rebuilds a fresh location from the incoming
 * parcel, keeping only the ticket number and the location code, id and name, and sets the allowed
 * flag to 1; okClick hands that location back to the ticket number screen and closes this one.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvanex.model.VarioflexLocation;

public class PBTVarioflexFailure extends Activity{

	VarioflexLocation varioflexLocation;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.varioflex_failure);
		
		Bundle bundle = this.getIntent().getExtras();
		
		varioflexLocation = new VarioflexLocation();

		// Only identifying fields are copied, so amounts and times from the failed attempt do not
		// travel back.
		VarioflexLocation tempVarioflexLocation = bundle.getParcelable("com.evvanex.model.VarioflexLocation");
		
		varioflexLocation.setTicketNumber(tempVarioflexLocation.getTicketNumber());
		varioflexLocation.setLocationCode(tempVarioflexLocation.getLocationCode());
		varioflexLocation.setLocationId(tempVarioflexLocation.getLocationId());
		varioflexLocation.setLocationName(tempVarioflexLocation.getLocationName());
		//always allow param IsVarioflexAllowed = 1
		varioflexLocation.setIsVarioflexAllowed(1);
	}
	
	public void okClick(View v) {
		
		Intent intent = new Intent(this, PBTTicketNubmerScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("com.evvanex.model.VarioflexLocation", varioflexLocation);
 	    startActivity(intent);
		//close this activity
		finish();
	}
}
