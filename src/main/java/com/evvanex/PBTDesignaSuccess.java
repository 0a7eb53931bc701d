/*
 * Confirms a completed Designa payment using the location passed in the intent. It shows card,
 * location, entry and exit times, and the cost split into amount and fee. OK returns to
 * PBTMainScreen, and FLAG_ACTIVITY_CLEAR_TOP clears the screens above an existing main screen.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvanex.model.DesignaLocation;
import com.evvanex.utils.Utils;

import java.util.Date;

public class PBTDesignaSuccess extends Activity{
	
	
	 TextView designa_card_number;
	 TextView location_info;
	 TextView entry_time;
	 TextView exit_time;
	 TextView summary;
	 TextView totalCost;
	  
	 
	 DesignaLocation designaLocation;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.designa_success);
          designa_card_number = (TextView) findViewById(R.id.designa_card_number);
          location_info = (TextView) findViewById(R.id.location_info);
          entry_time= (TextView) findViewById(R.id.entry_time);
          exit_time=(TextView) findViewById(R.id.exit_time);
          totalCost=(TextView) findViewById(R.id.cost);
          summary=(TextView) findViewById(R.id.summary);
   
          Bundle bundle = this.getIntent().getExtras();
          designaLocation = new DesignaLocation();
          // The new instance above is replaced, so the intent must carry the location under this
          // key.
          designaLocation=bundle.getParcelable("com.evvanex.model.DesignaLocation");
          setTicketDetailsOnScreen();
    }
    

    private void  setTicketDetailsOnScreen(){	
  	  
  	  
  		designa_card_number.setText(designaLocation.getDesignaCardNumber());
  		location_info.setText(designaLocation.getLocationName() + "/"
  				+ designaLocation.getLocationCode());

  		// Uses dateToDisplayString without a context, unlike the payment screen's short format.
  		entry_time.setText(Utils.dateToDisplayString(new Date(designaLocation
  				.getEntryDatetimeMillisecond())));
  		exit_time.setText(Utils.dateToDisplayString(new Date(designaLocation
  				.getExitDatetimeMillisecond())));


  		// Same arithmetic as the payment screen: amount plus fee divided by 100. For example,
  		// amount 5 and fee 150 show a total of 6.5 and a summary of 5 plus 1.5.
  		double amountToPay = designaLocation.getAmountToPay();
  		double convenienceFee = designaLocation.getConvenienceFee();

  		// convenience fee is given in cents
  		this.totalCost
  				.setText(this.getString(R.string.currency)
  						+ Utils.formatDouble2d(amountToPay
  								+ (convenienceFee / 100.0)));
  		

  		summary.setText(this.getString(R.string.currency)
  				+ Utils.formatDouble2d(amountToPay)
  				+ " + "
  				+ this.getString(R.string.currency)
  				+ Utils.formatDouble2d(convenienceFee / 100.0));

    }	
    
   
    
    
    
    public void okClick (View view){
    	Intent intent = new Intent(this, PBTMainScreen.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity (intent);	
    	finish();
    }
}
