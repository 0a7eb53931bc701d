/*
 * Activity that only shows the service check layout when created, nothing more.
 */
package com.evvanex;

import android.app.Activity;
import android.os.Bundle;

public class PBTServiceCheckScreen extends Activity {
	 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_check);
	}
}
