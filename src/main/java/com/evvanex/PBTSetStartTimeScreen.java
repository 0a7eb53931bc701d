/*
 * Shows a date picker and a 24-hour time picker, preloaded from a bundle the caller passes, and
 * returns the chosen moment as a string result. onCreate picks one of three modes from whichever
 * extra is present: "dateBundle" for a start time, or "varioflexDateBundle" or
 * "miniParkDateBundle" for an exit time. Each mode registers its own OK listener, which validates
 * the picked time before calling setResult and finish. The mode flags set in onCreate are read
 * again by reset, which returns without the pickers' value. The class named on each result Intent
 * does not route it, because setResult hands the data back to whichever activity started this one
 * for a result.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.evvanex.exceptions.PBTException;
import com.evvanex.utils.Utils;
import com.evvanex.utils.ValidationUtils;

import java.util.Calendar;
import java.util.Date;

public class PBTSetStartTimeScreen extends Activity implements DatePicker.OnDateChangedListener  {

	DatePicker date_start_picker;
	TimePicker time_start_picker;
	 
	Button start_ok_btn;
	
	Bundle dateAndTime;
	
	Date pickedDate;
	/**
	 * Set only from the exit-time bundle's own "isVarioflexExitTime" flag; when that flag is
	 * false, the start-time branch runs on that bundle.
	 */
	Boolean isVarioflex = false;
	Boolean isMiniPark = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        date_start_picker = (DatePicker)findViewById(R.id.date_start_picker);
        time_start_picker = (TimePicker)findViewById(R.id.time_start_picker);
        start_ok_btn = (Button)findViewById(R.id.start_ok_btn);
        
        time_start_picker.setIs24HourView(true); 
        
        Intent intent = getIntent();
        // Extras are checked in a fixed order, so "dateBundle" wins if more than one is present.
        if (intent.getBundleExtra("dateBundle") != null ){
        	dateAndTime = intent.getBundleExtra("dateBundle");
        }else if(intent.getBundleExtra("varioflexDateBundle") != null ){
        	dateAndTime = intent.getBundleExtra("varioflexDateBundle");
        	isVarioflex = dateAndTime.getBoolean("isVarioflexExitTime");
        }else if(intent.getBundleExtra("miniParkDateBundle") != null ){
        	dateAndTime = intent.getBundleExtra("miniParkDateBundle");
        	isMiniPark = dateAndTime.getBoolean("isMiniParkExitTime");
        }
        
        // Start-time mode: the pickers start at "startDateTime", and the pick is checked by
        // Utils.compareDates.
        if(isVarioflex.booleanValue() == false && isMiniPark.booleanValue() == false) {
        	Calendar calendar = null;
        	calendar = Utils.dateStringToCalendar(dateAndTime.getString("startDateTime"));
	        // DatePicker months are zero-based like Calendar.MONTH, so the value passes through
	        // unchanged.
	        date_start_picker.updateDate(calendar.get(Calendar.YEAR),
	        		calendar.get(Calendar.MONTH),
	        		calendar.get(Calendar.DAY_OF_MONTH));
	        
	        time_start_picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
	        time_start_picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        	
        	start_ok_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// set with five fields leaves seconds and milliseconds at the current clock's
					// values. For example, a pick of 14:30 made at 09:12:45 gives 14:30:45.
					Calendar t = Calendar.getInstance();
        			t.set(date_start_picker.getYear(), 
        					date_start_picker.getMonth(), 
        					date_start_picker.getDayOfMonth(), 
        					time_start_picker.getCurrentHour().intValue(), 
        					time_start_picker.getCurrentMinute().intValue());
        			
        			pickedDate = t.getTime();
					
					try {
						// A PBTException from the check keeps the screen open and shows its
						// message instead of returning a result.
						Utils.compareDates(PBTSetStartTimeScreen.this, pickedDate);
						
						Bundle bundle = new Bundle();
						bundle.putString("pickedDate", Utils.dateToString(pickedDate));
						bundle.putBoolean("userPicked", true);
						
						Intent intent = new Intent(PBTSetStartTimeScreen.this,PBTSelectPeriodScreen.class);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);	
						 
						finish();
					} catch (PBTException e) {
						
						Utils.showAlertOk(PBTSetStartTimeScreen.this, getString(R.string.dialog_name), e.getMessage());
						
					}
				}   
			});
        }else if(isVarioflex.booleanValue() == true) {
        	// Exit-time mode: the pickers start at "currentExitDateTime", whose seconds are reused
        	// in the picked time.
        	Calendar calendar = Utils.dateStringToCalendar(dateAndTime.getString("currentExitDateTime"));
	        date_start_picker.updateDate(calendar.get(Calendar.YEAR),
	        		calendar.get(Calendar.MONTH),
	        		calendar.get(Calendar.DAY_OF_MONTH));
	        
	        time_start_picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
	        time_start_picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	        // Parsed once here and captured by the listener, so every OK press validates against
	        // the same reference time.
	        Calendar comparedCalendar = Utils.dateStringToCalendar(dateAndTime.getString("comparedDatetime"));
        	
        	start_ok_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Calendar t = Calendar.getInstance();
        			// The sixth argument copies the seconds from the preset exit time, so the
        			// seconds stay as they were when only the hour and minute are edited.
        			// Milliseconds still come from the current clock.
        			t.set(date_start_picker.getYear(), 
        					date_start_picker.getMonth(), 
        					date_start_picker.getDayOfMonth(), 
        					time_start_picker.getCurrentHour().intValue(), 
        					time_start_picker.getCurrentMinute().intValue(),
        					calendar.get(Calendar.SECOND));
        			
        			pickedDate = t.getTime();
					
					try {
						// A PBTException here means the pick is rejected against comparedDatetime;
						// its message is shown and the screen stays open.
						ValidationUtils.isValidExitTime(comparedCalendar.getTime(),pickedDate);
						
						Bundle bundle = new Bundle();
						bundle.putString("pickedDate", Utils.dateToString(pickedDate));
						bundle.putBoolean("userPicked", true);
						
						Intent intent = new Intent(PBTSetStartTimeScreen.this,PBTTimeAndCost.class);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);	
						 
						finish();
					} catch (PBTException e) {
						
						Utils.showAlertOk(PBTSetStartTimeScreen.this, getString(R.string.dialog_name), e.getMessage());
						
					}
				}   
			});
        }
        else if(isMiniPark.booleanValue() == true) {
        	// Mini-park mode mirrors the Varioflex branch and differs only in the class named on
        	// the result Intent.
        	Calendar calendar = Utils.dateStringToCalendar(dateAndTime.getString("currentExitDateTime"));
	        date_start_picker.updateDate(calendar.get(Calendar.YEAR),
	        		calendar.get(Calendar.MONTH),
	        		calendar.get(Calendar.DAY_OF_MONTH));
	        
	        time_start_picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
	        time_start_picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	        Calendar comparedCalendar = Utils.dateStringToCalendar(dateAndTime.getString("comparedDatetime"));
        	
        	start_ok_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Calendar t = Calendar.getInstance();
        			t.set(date_start_picker.getYear(), 
        					date_start_picker.getMonth(), 
        					date_start_picker.getDayOfMonth(), 
        					time_start_picker.getCurrentHour().intValue(), 
        					time_start_picker.getCurrentMinute().intValue(),
        					calendar.get(Calendar.SECOND));
        			
        			pickedDate = t.getTime();
					
					try {
						ValidationUtils.isValidExitTime(comparedCalendar.getTime(),pickedDate);
						
						Bundle bundle = new Bundle();
						bundle.putString("pickedDate", Utils.dateToString(pickedDate));
						bundle.putBoolean("userPicked", true);
						
						Intent intent = new Intent(PBTSetStartTimeScreen.this,PBTMiniParkPaymentScreen.class);
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);	
						 
						finish();
					} catch (PBTException e) {
						
						Utils.showAlertOk(PBTSetStartTimeScreen.this, getString(R.string.dialog_name), e.getMessage());
						
					}
				}   
			});
        }
    }
    
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth){ 
    	
    }
    
    /**
     * Returns a result without reading the pickers. Start-time mode sends back the original
     * "startDateTime" with userPicked true. The exit-time modes send an empty string with
     * userPicked false, so the caller can tell nothing was chosen.
     */
    public void reset(View v){
    	if (isVarioflex == false && isMiniPark == false){
	    	Bundle bundle = new Bundle();
			bundle.putString("pickedDate", dateAndTime.getString("startDateTime"));
			bundle.putBoolean("userPicked", true);
			
			Intent intent = new Intent(this,PBTSelectPeriodScreen.class);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
    	}else if(isVarioflex == true){
    		Bundle bundle = new Bundle();
			bundle.putString("pickedDate", "");
			bundle.putBoolean("userPicked", false);
			
			Intent intent = new Intent(this,PBTTimeAndCost.class);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
    	
    	}else if(isMiniPark == true){
	    		Bundle bundle = new Bundle();
				bundle.putString("pickedDate", "");
				bundle.putBoolean("userPicked", false);
				
				Intent intent = new Intent(this,PBTMiniParkPaymentScreen.class);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
    	}
    }
}
