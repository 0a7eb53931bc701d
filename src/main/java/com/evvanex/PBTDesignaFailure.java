/*
 * Shown after a failed Designa payment. It keeps only the card number and location identity from
 * the incoming location and marks Designa as allowed. OK reopens the card number screen with that
 * reduced location, so the number is prefilled. FLAG_ACTIVITY_CLEAR_TOP clears any screens above
 * an existing card number screen.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvanex.model.DesignaLocation;

public class PBTDesignaFailure extends Activity{

	DesignaLocation designaLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.designa_failure);
          
          Bundle bundle = this.getIntent().getExtras();
 		 // A fresh location is built so that the amount, fee and times from the failed attempt are
 		 // not carried back.
 		 designaLocation = new DesignaLocation();
 		 DesignaLocation tempDesignaLocation = bundle.getParcelable("com.evvanex.model.DesignaLocation");
 		 designaLocation.setDesignaCardNumber(tempDesignaLocation.getDesignaCardNumber());
 		 designaLocation.setLocationCode(tempDesignaLocation.getLocationCode());
 		 designaLocation.setLocationId(tempDesignaLocation.getLocationId());
 		 designaLocation.setLocationName(tempDesignaLocation.getLocationName());
 		 designaLocation.setIsDesignaAllowed(1);
          
    }
    
    public void okClick (View view){
    	       
		Intent intent = new Intent(this, PBTDesignaCardNumberScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.evvanex.model.DesignaLocation", designaLocation);
    	startActivity (intent);	
    	finish();
    }    
  
}
