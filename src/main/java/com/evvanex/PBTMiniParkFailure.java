/*
 * Shows a payment-failure screen and offers a way back to registration entry for the same
 * location.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvanex.model.MiniParkLocation;

public class PBTMiniParkFailure extends Activity {

    MiniParkLocation miniParkLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minipark_failure);
        Bundle bundle = getIntent().getExtras();
        miniParkLocation = new MiniParkLocation();
        // Only the session key and the location fields are copied into a new location, with
        // mini-park allowed set to 1, so the car registration, times, fees and movements from the
        // failed attempt are dropped.
        MiniParkLocation tempMiniParkLocation = bundle.getParcelable("com.evvanex.model.MiniParkLocation");
        miniParkLocation.setMiniParkSessionKey(tempMiniParkLocation.getMiniParkSessionKey());
        miniParkLocation.setLocationCode(tempMiniParkLocation.getLocationCode());
        miniParkLocation.setLocationId(tempMiniParkLocation.getLocationId());
        miniParkLocation.setLocationName(tempMiniParkLocation.getLocationName());
        miniParkLocation.setIsMiniParkAllowed(1);
    }

    public void okClick(View v){
        Intent intent = new Intent(this,PBTMiniParkCarRegScreen.class);
        // CLEAR_TOP closes the activities above an existing registration screen in the task, so
        // the user does not step back through the failed payment flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.evvanex.model.MiniParkLocation",miniParkLocation);
        startActivity(intent);
        finish();
    }

}
