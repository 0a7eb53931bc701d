/*
 * Admin screen that shows how many rows the systemLogin table holds. A button press writes the
 * built-in car park rows and one login row through DBAdapter, then shows the count again. The
 * adapter is opened for writing before the inserts and is reopened for reading by each count.
 */
package com.evvanex;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AdminFillSQLiteData extends Activity {

	DBHelper locationDBHelper;
	DBAdapter locationDBAdapter;
	Button fill_data_btn;
	TextView total_rows;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
	   setContentView(R.layout.admin);	
        
        //create the views.
	   fill_data_btn = (Button) findViewById(R.id.fill_data_btn);
	   total_rows = (TextView) findViewById(R.id.total_rows);
	   
	   //create database.
	   locationDBHelper = new DBHelper(this);
	   locationDBAdapter = new DBAdapter(this);
	   
	   // Shows the count once at startup, before any press.
	   showRowCount();
	   fill_data_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				locationDBAdapter.open();
				locationDBAdapter.fillInLocations();
				locationDBAdapter.fillInSystemLogin(AdminFillSQLiteData.this);
				showRowCount();
			}
		});
    }
	
	/**
	 * openRead must run first because the query uses the database the adapter sets there; the
	 * cursor is closed once its count is read.
	 */
	public void showRowCount(){
		locationDBAdapter.openRead();
		Cursor cursor = locationDBAdapter.fetchSystemLogin();
		total_rows.setText(Integer.toString(cursor.getCount()));
		cursor.close();
	}
    
	
}
