/*
 * Shows the details of a paid mini park session from the MiniParkLocation passed in the intent,
 * and the OK button goes back to the main screen.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvanex.model.MiniParkLocation;
import com.evvanex.utils.Utils;

import java.util.Date;

public class PBTMiniParkSuccess extends Activity {
	MiniParkLocation miniParkLocation;
	TextView mini_park_session_key;
	TextView location_info;
	TextView entry_time;
	TextView exit_time;
	TextView totalCost;
	TextView summary;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minipark_success);
        
        mini_park_session_key = (TextView)findViewById(R.id.mini_park_session_key);
        location_info = (TextView)findViewById(R.id.location_info);
        entry_time = (TextView)findViewById(R.id.entry_time);
        exit_time = (TextView)findViewById(R.id.exit_time);
        totalCost = (TextView)findViewById(R.id.cost);
        summary = (TextView)findViewById(R.id.summary);
        
        Bundle bundle = getIntent().getExtras();
        
        miniParkLocation = new MiniParkLocation();
        miniParkLocation = bundle.getParcelable("com.evvanex.model.MiniParkLocation");
        
        setTicketDetailsOnScreen();
    }
	
	private void setTicketDetailsOnScreen(){
    	mini_park_session_key.setText(String.valueOf(miniParkLocation.getMiniParkSessionKey()));
    	location_info.setText(miniParkLocation.getLocationName()+"/"+miniParkLocation.getLocationCode());
    	entry_time.setText((Utils.dateToDisplayString(new Date(miniParkLocation.getEntryDatetimeMillisecond()))));
    	// Unlike the payment screen, the exit time is shown with no check for -1.
    	exit_time.setText((Utils.dateToDisplayString(new Date(miniParkLocation.getExitDatetimeMillisecond()))));
    	
    	// Same display as the payment screen: both amounts are divided by 100, and the total is
    	// their sum.
    	double amountToPay = miniParkLocation.getAmountToPay();
        double convenienceFee = miniParkLocation.getConvenienceFee();
        
        summary.setText(getString(R.string.currency)+ Utils.formatDouble2d(amountToPay/100) +" + "+ getString(R.string.currency)+ Utils.formatDouble2d(convenienceFee/100));
        totalCost.setText(getString(R.string.currency)+ Utils.formatDouble2d(amountToPay/100 + convenienceFee/100));
    }
    
    public void okClick(View v){
    	Intent intent = new Intent(this, PBTMainScreen.class);
    	// With CLEAR_TOP, an existing main screen in the task has the activities above it removed,
    	// and finish also ends this one.
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    	finish();
    }
}
