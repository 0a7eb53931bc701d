/*
 * Lets the user choose a parking period at one location and hands the choice to the final parking
 * screen. On first start the activity asks the server for the location; the reply is turned into a
 * Location and a full row list from one of three sources (tariff steps, tariff segments, or the
 * location's fixed hour/day/week/month/year periods). That list is then filtered for the picked
 * date into the step or segment list that the list view shows. The start-time screen, the login
 * screen and the final screen report back through onActivityResult by request code. Row data, the
 * parsed reply and the load flag are static, so a later onStart can rebuild the list without a new
 * call; the Next button checks the dates and then calls setPassInfor.
 */
package com.evvanex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvanex.common.Constants;
import com.evvanex.exceptions.PBTException;
import com.evvanex.model.TariffPlan;
import com.evvanex.model.TariffSegment;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.UIUtil;
import com.evvanex.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which row is chosen is held in each PeriodRowData's switchOn flag, not in a list selection;
 * getCurrentSelectedIndex reads it back, so all code that changes the choice must clear and set
 * those flags.
 */
public class PBTSelectPeriodScreen extends ListActivity implements AdapterView.OnItemSelectedListener {
	
	/**
	 * Location built from the latest successful reply; getPassFee, every getToDateTime call, the
	 * timezone lookups and the locationId extra read it, so it must be set before any row or date
	 * work runs.
	 */
	private static Location locationinfor;
	private TextView locationName;
	private ImageButton back_btn;
	private ImageButton next_btn; 
	private Button sign_btn;
	/**
	 * name and code come from the intent, either from quickParkingDetails (indices 1 and 0) or
	 * from the "name" and "code" extras, and are forwarded to the final screen.
	 */
	private String name, code, currency;
	/**
	 * Stays empty unless quickParkingDetails is present, in which case index 4 is used.
	 */
	private String car_reg = "";
	private TableRow row_start_time_title;
	private TextView start_time_title;
	private EditText start_date_edit;
	private EditText end_date_edit;
	/**
	 * Start of the chosen period; set from now, from the picked date, or from the picker result
	 * depending on the path taken.
	 */
	private Date startDateTime;
	/**
	 * End of the chosen period; null when no segment is selected or when no step is purchasable at
	 * the picked time, and checked by Utils.checkFinishDate before moving on.
	 */
	private Date finishDateTime;
	
	/**
	 * Full row list for the loaded location, rebuilt by prepareForTable; the step and segment
	 * lists below hold references to these same objects, so flag changes show in both.
	 */
	private static PeriodRowData[] rowDataes;
	/**
	 * Segments from rowDataes that pass the date filter in setAvailableSegmentArray; shown when
	 * the plan type is 2.
	 */
	private static PeriodRowData[] rowSegmentDataes;
	/**
	 * Steps from rowDataes that pass the date filter; shown when the plan type is 1, with at most
	 * one row switched on.
	 */
	private static PeriodRowData[] rowStepDataes;
	
	/**
	 * True once the start-time screen has returned a pick; while false, the date setters start
	 * from the current time.
	 */
	private boolean userPicked = false;
	/**
	 * Starts at the moment this object is created, so the first filtering in prepareForTable uses
	 * roughly the current time.
	 */
	private Date picked = new Date();
	
	/**
	 * Null when the reply has no tariffPlan; otherwise getType() picks the mode: 1 for steps, 2
	 * for segments, anything else is handled like fixed periods.
	 */
	private static TariffPlan tariffPlan;
	/**
	 * When true the shown pass fee is the tariff fee alone; when false the convenience fee is
	 * added to it.
	 */
	private static Boolean isTotalFeeTariff;

	private MyArrayAdapterPeriod myArrayAdapter;
	private MyArrayAdapterSegment myArrayAdapterSegment;

    /**
     * Raw reply parts kept statically; responseText is parsed again by prepareForTable, and
     * screenDataAvailable checks that these are still present.
     */
    private static JSONObject theLocation;
    private static String responseText = "";
    private static JSONObject tariffPlanData;
    private static JSONArray tariffStepData;
    private static JSONArray tariffSegmentData;
    
    /**
     * Static Boolean, so it can be null before anything sets it; onStart turns null into false
     * before unboxing it.
     */
    private static Boolean isLocationLoaded;
    /**
     * True when the location has a tariff plan id above zero; passed to getToDateTime alongside
     * the plan.
     */
    private static Boolean isTariff;
    
    /**
     * Indices read in this file: 0 location code, 1 name, 2 period type, 3 period count, 4 car
     * registration.
     */
    private String[] quickParkingDetails;
    
    boolean isDayAllowed;
    boolean isDaysAllowed;
    boolean isHourAllowed;
    boolean isMonthAllowed;
    boolean isWeekAllowed;
    boolean isYearAllowed;
    
    /**
     * Pass fees for one period of each fixed type, written while building the fixed rows; the day
     * and days rows both write passFeeDay.
     */
    private int passFeeHour;
    private int passFeeDay;
    private int passFeeWeek;
    private int passFeeMonth;
    private int passFeeYear;
    
	// NetWork Support
    private PbtRemoteCall remoteCallGetLocation;
    /**
     * Response code given to the PBTException thrown when no rows can be built; the load callback
     * compares against it to choose the toast text.
     */
    private static int NO_AVAILABLE_TIME_PERIOD_CODE = 1000;
    private static String NO_AVAILABLE_TIME_PERIOD_REASON = "There are no available parking periods.";
    
    /**
     * Read by other screens to learn whether the static location data has been filled.
     */
    public static Boolean isLocationLoaded() {
        return isLocationLoaded;
    }

    /**
     * Lets other screens force the next onStart of this activity to fetch the location again.
     */
    public static void setLocationLoaded(Boolean isLocationLoaded) {
        PBTSelectPeriodScreen.isLocationLoaded = isLocationLoaded;
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each new instance resets the load flag below, so onStart fetches the location again even
        // when statics from an earlier instance exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parknew);
        
        // Get the shared Tracker object from the Application
        AnalyticsSampleApp application = (AnalyticsSampleApp) getApplication();
        // Gets the application's shared analytics tracker; onStart and onStop report the activity
        // start and stop.
        application.getTracker(AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);
        
        // Currency symbol used as a prefix for the balance in the login message.
        currency = getResources().getString(R.string.currency);
        isLocationLoaded = false;
        
        sign_btn = (Button) findViewById(R.id.sign_btn);
        locationName = (TextView) findViewById(R.id.location_info_period);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        next_btn = (ImageButton) findViewById(R.id.next_btn);
        
        this.row_start_time_title = (TableRow) this.findViewById(R.id.row_start_time_title);
        this.start_time_title = (TextView) this.findViewById(R.id.start_time_title);
        this.start_date_edit = (EditText) this.findViewById(R.id.start_date_edit);
        this.end_date_edit = (EditText) this.findViewById(R.id.end_date_edit);
        
        // The dialogs this call opens are dismissed in onDestroy.
        remoteCallGetLocation = new PbtRemoteCall(this, PbtRemoteCall.API_GET_LOCATION_V1_3);
        
        // Clears STARTDATE and ENDDATE on the launching intent; nothing else in this file reads
        // those extras.
        Intent intentDate = this.getIntent();
        intentDate.putExtra("STARTDATE", "");
        intentDate.putExtra("ENDDATE", "");
	      
        // Opens the start-time screen with request code 2, passing the current start; the pick
        // comes back in the request-code-2 branch of onActivityResult.
        start_date_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When clicked
                Intent intent = new Intent(PBTSelectPeriodScreen.this, PBTSetStartTimeScreen.class);
            	
	        	Bundle dateBundle = new Bundle();
	        	dateBundle.putString("startDateTime", Utils.dateToString(startDateTime));
        		intent.putExtra("dateBundle", dateBundle);            		            	
        		startActivityForResult(intent, 2);	        	     
            }
        });

        // Both checks may throw PBTException, so setPassInfor runs only when the start date passes
        // compareDates and the finish date passes checkFinishDate; otherwise the message is shown
        // in an alert.
        next_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When clicked
                try {
                    Utils.compareDates(PBTSelectPeriodScreen.this, startDateTime);
                    Utils.checkFinishDate(finishDateTime);
                    setPassInfor();
                }
                catch (PBTException err) {
                    Utils.showAlertOk(PBTSelectPeriodScreen.this, getString(R.string.dialog_name), err.getMessage());
                }
            }
        });
        
        // Closes this screen without passing any result back.
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When clicked
            	finish();
            }
        });
        
	}      
    
    /**
     * Handles four request codes: 2 from the start-time screen, 0 from showLogin, 3 from the final
     * screen and 5 from the login started by setPassInfor. Each branch also needs RESULT_OK, so
     * cancelled results change nothing.
     */
    @Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);	

    	// The picked date replaces the start, and the rows are rebuilt for the current mode so
    	// that only periods valid on that date remain.
    	if (resultCode == RESULT_OK && requestCode == 2) {
			// Get the message bundle
			Bundle datePickedBundle = data.getExtras();
			this.userPicked = datePickedBundle.getBoolean("userPicked");
			this.picked = Utils.stringToDate(datePickedBundle.getString("pickedDate"));
			
    		// Defaults to the first row, which is also what getCurrentSelectedIndex returns when
    		// no flag is set.
    		int currentIndex = 0;
    		// Fixed periods: keep the selected row and recompute the finish from the picked start.
    		if (this.tariffPlan == null) {
    			currentIndex = getCurrentSelectedIndex(rowDataes);
    			this.setDateTimeFromPicker(this.picked, rowDataes[currentIndex].getPeriod_type(), rowDataes[currentIndex].getSelected_count(), rowDataes[currentIndex].getTariffStep(), rowDataes[currentIndex].getTariffSegment());
    		} else if (this.tariffPlan.getType() == 2) {
                setAvailableSegmentArray(this.picked);
                if (this.rowSegmentDataes.length == 0) {
                    Toast.makeText(this, NO_AVAILABLE_TIME_PERIOD_REASON, Toast.LENGTH_SHORT).show();
                } else {
                    // A new adapter is needed because setAvailableSegmentArray replaced
                    // rowSegmentDataes with a new array.
                    this.myArrayAdapterSegment = new MyArrayAdapterSegment(this, R.layout.row_period_segment, R.id.ps_type_title_txt,
                            R.id.ps_type_content_txt, R.id.ps_price_txt, R.id.ps_radio_btn, R.id.cover_btn, this.rowSegmentDataes);
                    setListAdapter(this.myArrayAdapterSegment);
                    refreshListView();    			
                    // setDateTimeFromPicker in segment mode clears every switch flag and the end
                    // date, so the user has to pick a segment again after changing the start.
                    currentIndex = getCurrentSelectedIndex(rowSegmentDataes);
                    if (this.rowSegmentDataes.length > 0) {
                        this.setDateTimeFromPicker(this.picked, rowSegmentDataes[currentIndex].getPeriod_type(), rowSegmentDataes[currentIndex].getSelected_count(), rowSegmentDataes[currentIndex].getTariffStep(), rowSegmentDataes[currentIndex].getTariffSegment());
                    } else {
                    	// Date is selected though there is no parking tariff
                    	setDateTimeForEmptySegment();
                    }
                    // Turns the title red when none of the listed segments can be bought at the
                    // picked time.
                    setStartTimeTitleTextColor();
                }
    		} else if (this.tariffPlan.getType() == 1) {
    			// PBT Tariff Plan, Recalculated Available Step Array according with the userPicked, pickedDate
    			PeriodRowData[] tempRows = this.getAvailableStepArray(this.picked);
                // An empty result still goes on, so the list is cleared and the start-only branch
                // below is taken.
                if (tempRows.length == 0) {
                    Toast.makeText(this, this.NO_AVAILABLE_TIME_PERIOD_REASON, Toast.LENGTH_SHORT).show();
                }

               	// The copy holds the same row objects, so the flags set here also change the rows
               	// in rowDataes.
               	this.rowStepDataes = new PeriodRowData[tempRows.length];
           		boolean foundTheFirst = false;
        		// Clears all flags and switches on the first step purchasable at the picked time,
        		// for example with rows [closed, open, open] only index 1 is switched on and
        		// currentIndex becomes 1.
        		for (int m = 0; m < tempRows.length; m ++) {
        			this.rowStepDataes[m] = tempRows[m];
        			this.rowStepDataes[m].setSwitchOn(false);
        			if (!foundTheFirst && this.checkAvailableStepNow(rowStepDataes[m])) {
        				foundTheFirst = true;
        				this.rowStepDataes[m].setSwitchOn(true);
        				currentIndex = m;
        			} 
        		}
    			
	            this.myArrayAdapter = new MyArrayAdapterPeriod(this, R.layout.select_period_cell, R.id.spinner_period_sp, R.id.period_teriff_txt,
	                    R.id.period_title_txt, R.id.fee_txt, R.id.select_period_btn, rowStepDataes);
                setListAdapter(this.myArrayAdapter);
                refreshListView(); 
                
                // With no step purchasable at that time, the start still moves to the pick, but
                // the end is blanked and finishDateTime set to null.
                if (this.rowStepDataes.length > 0 && foundTheFirst) {
                    this.setDateTimeFromPicker(this.picked, rowStepDataes[currentIndex].getPeriod_type(), rowStepDataes[currentIndex].getSelected_count(), rowStepDataes[currentIndex].getTariffStep(), rowStepDataes[currentIndex].getTariffSegment());
                } else {
                	this.startDateTime = this.picked;
                	this.start_date_edit.setText(Utils.buildDateTimeForDisplay(this, this.startDateTime));
                	this.end_date_edit.setText("");
                	this.finishDateTime = null;
                }
    			
    		} else {
    			// Plan types other than 1 and 2 are handled like fixed periods.
    			currentIndex = getCurrentSelectedIndex(rowDataes);
    			this.setDateTimeFromPicker(this.picked, rowDataes[currentIndex].getPeriod_type(), rowDataes[currentIndex].getSelected_count(), rowDataes[currentIndex].getTariffStep(), rowDataes[currentIndex].getTariffSegment());
    		}
    	}
		
		// User completed login
		if (resultCode == RESULT_OK && requestCode == 0 && PBTMainScreen.userCredential.isLogin()) {
	        setWelcome();
	        // The balance string is parsed to a Double and formatted to two decimals after the
	        // currency prefix.
	        String message = "Login Successful.\nAccount Balance: " + currency + Utils.formatDouble2d(Double.valueOf(PBTMainScreen.userCredential.getAccountBalance()));
	        // A non-zero corporate account id replaces the message with one that leaves out the
	        // balance.
	        if (PBTLoginScreen.userAccountDetails.getCorporateAccountID() != 0) {
	        	// This account is a corporate account
	        	message = "Login Successful.";
	        }
	        new AlertDialog.Builder(PBTSelectPeriodScreen.this).setMessage(message)
            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            }).show();
    	}
		
		// User completed booking
		if(resultCode == RESULT_OK && requestCode == 3){
			if(data.getExtras().getBoolean("closeOrder")){
				finish();		
			}
		}
		
	    // Login that setPassInfor required; once the user confirms, setPassInfor runs again, and
	    // any PBTException there is shown as the no-period toast.
	    if (resultCode == RESULT_OK && requestCode == 5) {
            new AlertDialog.Builder(PBTSelectPeriodScreen.this).setMessage("Login Successful. Please confirm this parking location.")
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	try {
                		setPassInfor();
                	} catch (PBTException err) {
       		             Toast.makeText(PBTSelectPeriodScreen.this, NO_AVAILABLE_TIME_PERIOD_REASON, Toast.LENGTH_SHORT).show();
            		}
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            })
            .setTitle(getString(R.string.dialog_name))
            .show();
	    }
	}
    
    /**
     * On first start this begins the location fetch; on later starts it rebuilds the list from
     * static data without a network call, or closes when that data or the location name is gone.
     */
    @Override
    public void onStart() {
    	super.onStart();
    	GoogleAnalytics.getInstance(this).reportActivityStart(this);
    	
    	// Guards the unboxing below, since the static Boolean may never have been set.
    	if (isLocationLoaded == null) {
    		isLocationLoaded = false;
    	}
    	// When the location is not loaded, the fetch runs and the list is built later in
    	// getLocationV1_3CallDidFinish.
    	if (!isLocationLoaded) {
    		loadParkingLocation();
    	} else {
    		if (screenDataAvailable() && setLocationName()) {
	        	// A tariff plan id above zero is taken to mean prepareForTable has set tariffPlan
	        	// from the same reply.
	        	if (locationinfor.getTariffPlanId() > 0) {
	        		if (tariffPlan.getType() == 2) {    			
	        			// Reuses the segment list filtered earlier; an empty one gets only a
	        			// toast, so no adapter is set.
	        			if (rowSegmentDataes.length == 0) {
	        				Toast.makeText(this, NO_AVAILABLE_TIME_PERIOD_REASON, Toast.LENGTH_SHORT).show();
	        		     } else {
			        		myArrayAdapterSegment = new MyArrayAdapterSegment(PBTSelectPeriodScreen.this, R.layout.row_period_segment, R.id.ps_type_title_txt,
			                        R.id.ps_type_content_txt, R.id.ps_price_txt, R.id.ps_radio_btn, R.id.cover_btn, rowSegmentDataes);
			                setListAdapter(myArrayAdapterSegment);
		    	    		setStartTimeTitleTextColor();
	        		     }
	        		} else if (tariffPlan.getType() == 1) {
	                    // Only tests whether any step is purchasable now and leaves the switch
	                    // flags as they are; after the first match the flag stops further checks.
	                    boolean foundTheFirst = false;
	        			for (int n = 0; n < rowStepDataes.length; n ++) {
	        				if (!foundTheFirst && checkAvailableStepNow(rowStepDataes[n])) {
	        					foundTheFirst = true;
	        				} 
	        			}
	        			
	        			// With no step purchasable, a toast is shown and the adapter is not
	        			// replaced.
	        			if (rowStepDataes.length == 0 || !foundTheFirst) {
		                	Toast.makeText(this, NO_AVAILABLE_TIME_PERIOD_REASON, Toast.LENGTH_SHORT).show();
	        			} else {
			        		myArrayAdapter = new MyArrayAdapterPeriod(PBTSelectPeriodScreen.this, R.layout.select_period_cell, R.id.spinner_period_sp, R.id.period_teriff_txt,
			        				R.id.period_title_txt, R.id.fee_txt, R.id.select_period_btn, rowStepDataes);
			            	setListAdapter(myArrayAdapter);
			                // Recomputes start and finish from the switched-on row, starting from
			                // now unless a valid date was picked.
			                setDateTime();	        				
	        			}
	        		}
	        	} else {
	        		// No tariff plan: the fixed-period rows are shown.
	        		myArrayAdapter = new MyArrayAdapterPeriod(PBTSelectPeriodScreen.this, R.layout.select_period_cell, R.id.spinner_period_sp, R.id.period_teriff_txt,
	        				R.id.period_title_txt, R.id.fee_txt, R.id.select_period_btn, rowDataes);
	            	setListAdapter(myArrayAdapter);
	                setDateTime();
	        	}
    		} else {
    			finish();
    		}
    	}    	
    }
    
    /**
     * Re-checks the static data on every resume, because it is shared and can be cleared while
     * this screen is in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        if (isLocationLoaded) {
        	// setLocationName also reloads name, code and the label from the intent as a side
        	// effect.
        	if (!screenDataAvailable() || !setLocationName()) {
        		// Location data is no longer available
        		finish();
        	}
        } 
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    /**
     * Dismisses any alert or progress dialog the remote call still holds so none stays tied to the
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.clearDialog(remoteCallGetLocation.getAlertDialog());
        Utils.clearProgressDialog(remoteCallGetLocation.getProgressDialog());
    }

	/**
	 * Both listener callbacks are empty; row choice is kept through the switchOn flags.
	 */
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
	
    /**
     * Flips the spinner between enabled and disabled.
     */
    public void changeOption(Spinner spinner) {
        if (spinner.isEnabled()) {
            spinner.setEnabled(false);
        } else {
            spinner.setEnabled(true);
        }

    }

	/**
	 * Inflates menu4 into the options menu; the two handled items are in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu4, menu);
				
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Returning false for unknown items lets the platform handle them.
		int itemId = item.getItemId();
		
		if (itemId == R.id.locations) {
			Intent intent = new Intent(this, PBTLocationListScreen.class);
			// pageFromMap false tells the location list it was not opened from the map.
			intent.putExtra("pageFromMap", false);
			startActivity(intent);
			
		} else if (itemId == R.id.helps) {
			Intent intent = new Intent(this, PBTHelpScreen.class);
			startActivity(intent);
			
		} else {
			return false;
		}

		return true;
	}
	
	//user clicked login button
    public void showLogin(View v)
    {
    	// Request code 0; the login branch of onActivityResult hides the sign button and shows the
    	// result.
    	Intent intent = new Intent(this, PBTLoginScreen.class);
    	startActivityForResult(intent, 0);
    }

    //user clicked register button
    public void showRegister(View v)
    {
    	// Started without a result, so registering does not change this screen.
    	Intent intent = new Intent(this, PBTRegisterScreen.class);       	
    	startActivity(intent);
    }
    
	/**
	 * Builds all rows from the reply stored in responseText, so the callback must set it first.
	 * The first half reads the plan and builds rowDataes; the second half filters them for the
	 * picked date, sets the adapter and the initial dates. An empty row list throws PBTException
	 * from the table builders.
	 */
	public void prepareForTable(Location currentLocation) 
			throws JSONException, ParseException, PBTException {		
		
		// Parsed again from the stored text rather than reused from the callback's JSON.
		JSONObject responseTextObject = new JSONObject(responseText);
		
		// Load TariffPlan data: either a tariffStep array or a tariffSegment array
        if (responseTextObject.isNull("tariffPlan")) {
        	// Old data
        	tariffPlan = null;
        } else {
    		// tariffPlanData keeps the raw object because isTotalFee below is read from it.
    		tariffPlanData = responseTextObject.getJSONObject("tariffPlan");    		
    		tariffPlan = new TariffPlan(tariffPlanData);   		
        }
		
		if (currentLocation.getTariffPlanId() > 0) {
			isTariff = true;
			
        	// Each array is replaced only when present in the reply; otherwise the earlier static
        	// value stays.
        	if (!responseTextObject.isNull("tariffStep")) {
        		tariffStepData = responseTextObject.getJSONArray("tariffStep");
        	}
        	if (!responseTextObject.isNull("tariffSegment")) {
        		tariffSegmentData = responseTextObject.getJSONArray("tariffSegment");
        	}

    		// Must be set before the table builders run, since both read isTotalFeeTariff for
    		// every row.
    		isTotalFeeTariff = tariffPlanData.getBoolean("isTotalFee");
    		// Step mode hides the start-time title row; segment mode shows it so availability can
    		// be reported there.
    		if (tariffPlan.getType() == 1) {
        		setTariffTableValue(tariffStepData);
        		this.hideStartTimeTitle();
    		} else if (tariffPlan.getType() == 2) {
        		setTariffSegmentTableValue(tariffSegmentData);
    			this.showStartTimeTitle();
    		}
		} else {
    		// Fixed-period mode builds rows from the Location's allowed period types.
    		isTariff = false;
    		setOldTableValue(currentLocation);
    		this.hideStartTimeTitle();
		}
			
		// Tariff profile
		if (currentLocation.getTariffPlanId() > 0) {
			if (tariffPlan.getType() == 2) {
                // Filters the segments for the current pick; none is switched on, so only the
                // start is set and the end field is left empty.
                setAvailableSegmentArray(this.picked);
        		myArrayAdapterSegment = new MyArrayAdapterSegment(this, R.layout.row_period_segment, R.id.ps_type_title_txt,
                        R.id.ps_type_content_txt, R.id.ps_price_txt, R.id.ps_radio_btn, R.id.cover_btn, rowSegmentDataes);
        		setListAdapter(myArrayAdapterSegment);	    		
	    		setStartTimeTitleTextColor();
	    		setDateTimeForEmptySegment();
	    		
			} else if (tariffPlan.getType() == 1) {
				// Returns -1 when no step is purchasable at the picked time; that case sets the
				// start only and clears the end.
				int currentStepIndex = setAvailableStepArray(this.picked);				
        		myArrayAdapter = new MyArrayAdapterPeriod(this, R.layout.select_period_cell, R.id.spinner_period_sp, R.id.period_teriff_txt,
                        R.id.period_title_txt, R.id.fee_txt, R.id.select_period_btn, rowStepDataes);
                setListAdapter(myArrayAdapter);
        		
                if (this.rowStepDataes.length > 0 && currentStepIndex != -1) {
                    this.setDateTimeFromPicker(this.picked, rowStepDataes[currentStepIndex].getPeriod_type(), rowStepDataes[currentStepIndex].getSelected_count(), rowStepDataes[currentStepIndex].getTariffStep(), rowStepDataes[currentStepIndex].getTariffSegment());
                } else {
                	this.startDateTime = this.picked;
                	this.start_date_edit.setText(Utils.buildDateTimeForDisplay(this, this.startDateTime));
                	this.end_date_edit.setText("");
                	this.finishDateTime = null;
                }
			}
		} else {
    		myArrayAdapter = new MyArrayAdapterPeriod(this, R.layout.select_period_cell, R.id.spinner_period_sp, R.id.period_teriff_txt,
                    R.id.period_title_txt, R.id.fee_txt, R.id.select_period_btn, rowDataes);
            setListAdapter(myArrayAdapter);
            // setOldTableValue throws when no row was built and switches on row 0, so index 0 here
            // is the selected row.
            setInitialDateTime(rowDataes[0].getPeriod_type(), rowDataes[0].getSelected_count(), rowDataes[0].getTariffStep(), rowDataes[0].getTariffSegment());
		}
	}
    
    /**
     * Builds one row per JSON step. The row's pass fee is fee plus convenience fee unless the plan
     * is total-fee, so fee 200 with convenience 30 gives 230, or 200 when total-fee. Type and
     * count of -1 mark tariff rows, and the first row purchasable now is switched on.
     */
    public void setTariffTableValue(JSONArray tariffData) throws JSONException, ParseException, PBTException {
        this.rowDataes = new PeriodRowData[tariffData.length()];
		boolean foundTheFirst = false;
        for (int i = 0; i < tariffData.length(); i ++) {
        	JSONObject stepObject = tariffData.getJSONObject(i);        	
        	TariffStep step = new TariffStep(stepObject);

        	PeriodRowData rowData = new PeriodRowData();
        	int passFeeTariff;
        	
        	if (!isTotalFeeTariff) passFeeTariff = step.getFee() + step.getConvenienceFee();
        	else passFeeTariff = step.getFee();
        	// The displayed price is the step fee alone, without the convenience fee.
        	String priceDisplay = Utils.centIntToString(step.getFee());
        	
        	rowData.setSelected_count(-1);
        	rowData.setPeriod_type(-1);
        	rowData.setPeriod_type_name(step.getWebString());
        	rowData.setPassFee(passFeeTariff);
        	rowData.setPrice_display(priceDisplay);
        	rowData.setSwitchOn(false);
        	rowData.setDuration(step.getDuration());
        	rowData.setPassFeePer(step.getFee());
        	rowData.setConvenienceFee(step.getConvenienceFee());
        	rowData.setIsTotalFee(isTotalFeeTariff);
        	rowData.setTariffStep(step);        	 
            
            // Rows carry no userPickedDate yet, so checkAvailableStepNow measures against the
            // current time here.
            this.rowDataes[i] = rowData;
            
    		this.rowDataes[i].setSwitchOn(false);
    		if (!foundTheFirst && this.checkAvailableStepNow(rowDataes[i])) {
    			foundTheFirst = true;
    			this.rowDataes[i].setSwitchOn(true);
    		}            
        }
        
        // Checked after the loop, so an empty JSON array throws the no-period exception before any
        // row is shown.
        if (this.rowDataes.length == 0) {
        	throw new PBTException(NO_AVAILABLE_TIME_PERIOD_CODE, NO_AVAILABLE_TIME_PERIOD_REASON, "");
        }
    }
    
    /**
     * Builds one row per JSON segment with the same fee rule as steps; no row is switched on and
     * no duration is set, leaving the choice to the user.
     */
    public void setTariffSegmentTableValue(JSONArray segmentData) throws JSONException, ParseException, PBTException {

        this.rowDataes = new PeriodRowData[segmentData.length()]; 
        for (int i = 0; i < segmentData.length(); i ++) {
        	JSONObject segmentObject = segmentData.getJSONObject(i);        	
        	TariffSegment segment = new TariffSegment(segmentObject);

        	PeriodRowData rowData = new PeriodRowData();
        	int passFeeTariffSegment;
        	
        	if (!isTotalFeeTariff) passFeeTariffSegment = segment.getFee() + segment.getConvenienceFee();
        	else passFeeTariffSegment = segment.getFee();
        	String priceDisplay = Utils.centIntToString(segment.getFee());
        	
        	rowData.setSelected_count(-1);
        	rowData.setPeriod_type(-1);
        	rowData.setPeriod_type_name(segment.getWebString());
        	rowData.setPassFee(passFeeTariffSegment);
        	rowData.setPrice_display(priceDisplay);
        	rowData.setSwitchOn(false);
        	rowData.setPassFeePer(segment.getFee());
        	rowData.setConvenienceFee(segment.getConvenienceFee());
        	rowData.setIsTotalFee(isTotalFeeTariff);
        	rowData.setTariffSegment(segment);
        	// startDateTime may still be null on the first load; the availability checks then fall
        	// back to the current time.
        	rowData.setUserPickedDate(this.startDateTime);

        	this.rowDataes[i] = rowData;
        }   
        
        // An empty segment array throws the no-period exception, which the load callback turns
        // into a toast and closes the screen.
        if (this.rowDataes.length == 0) {
        	throw new PBTException(NO_AVAILABLE_TIME_PERIOD_CODE, NO_AVAILABLE_TIME_PERIOD_REASON, "");
        }
    }    
    
    /**
     * Builds one row for each allowed period type in the order hour, day, days, week, month, year,
     * each with a count of 1 and the pass fee for one period. Throws when the location allows
     * none, then switches on the first row.
     */
    public void setOldTableValue(Location currentLocation) throws PBTException {
		ArrayList<PeriodRowData> rowArrayList = new ArrayList<PeriodRowData>();

        if (currentLocation.isHourAllowed()) {
        	PeriodRowData rowData = new PeriodRowData();
        	this.passFeeHour = currentLocation.getPassFee(Location.PERIOD_TYPE_HOUR, 1);
        	// The displayed price is the per-hour fee, while the pass fee comes from
        	// Location.getPassFee for one hour.
        	String priceDisplay = Utils.centIntToString(currentLocation.getHoursFee());
        	rowData.setSelected_count(1);
        	rowData.setPeriod_type(Location.PERIOD_TYPE_HOUR);
        	rowData.setPeriod_type_name("Hour");
        	rowData.setPassFee(this.passFeeHour);
        	rowData.setPrice_display(priceDisplay);
        	rowData.setSwitchOn(false);
        	rowData.setDuration(0);
        	rowData.setPassFeePer(currentLocation.getHoursFee());
        	rowData.setConvenienceFee(currentLocation.getConvenienceFee(Location.PERIOD_TYPE_HOUR));
        	rowData.setIsTotalFee(currentLocation.getIsTotalFee());
        	rowData.setMax_period(currentLocation.getHoursMaxAllowed());
        	rowData.setTariffStep(null);        
        	rowData.setTariffSegment(null);
            rowArrayList.add(rowData);
        }
        if (currentLocation.isDayAllowed()) {
        	PeriodRowData rowData = new PeriodRowData();
        	this.passFeeDay = currentLocation.getPassFee(Location.PERIOD_TYPE_DAY, 1);
        	rowData.setPeriod_type(Location.PERIOD_TYPE_DAY);
        	rowData.setConvenienceFee(currentLocation.getConvenienceFee(Location.PERIOD_TYPE_DAY));
        	rowData.setPassFeePer(currentLocation.getDayFee());
        	// The single-day row caps its count at 1, unlike the others which use the location's
        	// maximum.
        	rowData.setMax_period(1);  
        	String priceDisplay = Utils.centIntToString(rowData.getPassFeePer());
        	rowData.setSelected_count(1);
        	rowData.setPeriod_type_name("Day");
        	rowData.setPassFee(this.passFeeDay);
        	rowData.setPrice_display(priceDisplay);
        	rowData.setSwitchOn(false);
        	rowData.setDuration(0);
        	rowData.setIsTotalFee(currentLocation.getIsTotalFee());
        	rowData.setTariffStep(null);        	
        	rowData.setTariffSegment(null);
            rowArrayList.add(rowData); 
        }   
        if (currentLocation.isDaysAllowed()) {
        	PeriodRowData rowData = new PeriodRowData();
        	// Also writes passFeeDay, so after both day rows are built the field holds the days
        	// value.
        	this.passFeeDay = currentLocation.getPassFee(Location.PERIOD_TYPE_DAYS, 1);
        	rowData.setPeriod_type(Location.PERIOD_TYPE_DAYS);
        	rowData.setConvenienceFee(currentLocation.getConvenienceFee(Location.PERIOD_TYPE_DAYS));
        	rowData.setPassFeePer(currentLocation.getDaysFee());
        	rowData.setMax_period(currentLocation.getDaysMaxAllowed());  
        	String priceDisplay = Utils.centIntToString(rowData.getPassFeePer());
        	rowData.setSelected_count(1);
        	// Uses the same "Day" label as the single-day row.
        	rowData.setPeriod_type_name("Day");
        	rowData.setPassFee(this.passFeeDay);
        	rowData.setPrice_display(priceDisplay);
        	rowData.setSwitchOn(false);
        	rowData.setDuration(0);
        	rowData.setIsTotalFee(currentLocation.getIsTotalFee());
        	rowData.setTariffStep(null);        	
        	rowData.setTariffSegment(null);
            rowArrayList.add(rowData); 
        }   
        if (currentLocation.isWeekAllowed()) {
        	PeriodRowData rowData = new PeriodRowData();
        	this.passFeeWeek = currentLocation.getPassFee(Location.PERIOD_TYPE_WEEK, 1);
        	String priceDisplay = Utils.centIntToString(currentLocation.getWeekFee());
        	rowData.setSelected_count(1);
        	rowData.setPeriod_type(Location.PERIOD_TYPE_WEEK);
        	rowData.setPeriod_type_name("Week");
        	rowData.setPassFee(this.passFeeWeek);
        	rowData.setPrice_display(priceDisplay);
        	rowData.setSwitchOn(false);
        	rowData.setDuration(0);
        	rowData.setPassFeePer(currentLocation.getWeekFee());
        	rowData.setConvenienceFee(currentLocation.getConvenienceFee(Location.PERIOD_TYPE_WEEK));
        	rowData.setIsTotalFee(currentLocation.getIsTotalFee());
        	rowData.setMax_period(currentLocation.getWeekMaxAllowed());
        	rowData.setTariffStep(null);        	
        	rowData.setTariffSegment(null);
            rowArrayList.add(rowData);
        }   
        if (currentLocation.isMonthAllowed()) {
        	PeriodRowData rowData = new PeriodRowData();
        	this.passFeeMonth = currentLocation.getPassFee(Location.PERIOD_TYPE_MONTH, 1);
        	String priceDisplay = Utils.centIntToString(currentLocation.getMonthFee());
        	rowData.setSelected_count(1);
        	rowData.setPeriod_type(Location.PERIOD_TYPE_MONTH);
        	rowData.setPeriod_type_name("Month");
        	rowData.setPassFee(this.passFeeMonth);
        	rowData.setPrice_display(priceDisplay);
        	rowData.setSwitchOn(false);
        	rowData.setDuration(0);
        	rowData.setPassFeePer(currentLocation.getMonthFee());
        	rowData.setConvenienceFee(currentLocation.getConvenienceFee(Location.PERIOD_TYPE_MONTH));
        	rowData.setIsTotalFee(currentLocation.getIsTotalFee());
        	rowData.setMax_period(currentLocation.getMonthMaxAllowed());
        	rowData.setTariffStep(null);        	
        	rowData.setTariffSegment(null);
            rowArrayList.add(rowData);
        }
        if (currentLocation.isYearAllowed()) {
        	PeriodRowData rowData = new PeriodRowData();
        	this.passFeeYear = currentLocation.getPassFee(Location.PERIOD_TYPE_YEAR, 1);
        	String priceDisplay = Utils.centIntToString(currentLocation.getYearFee());
        	rowData.setSelected_count(1);
        	rowData.setPeriod_type(Location.PERIOD_TYPE_YEAR);
        	rowData.setPeriod_type_name("Year");
        	rowData.setPassFee(this.passFeeYear);
        	rowData.setPrice_display(priceDisplay);
        	rowData.setSwitchOn(false);
        	rowData.setDuration(0);
        	rowData.setPassFeePer(currentLocation.getYearFee());
        	rowData.setConvenienceFee(currentLocation.getConvenienceFee(Location.PERIOD_TYPE_YEAR));
        	rowData.setIsTotalFee(currentLocation.getIsTotalFee());
        	rowData.setMax_period(currentLocation.getYearMaxAllowed());
        	rowData.setTariffStep(null);        	
        	rowData.setTariffSegment(null);
            rowArrayList.add(rowData);
        }
        
        // Copies the list into the static array in the same order the rows were added.
        this.rowDataes = new PeriodRowData[rowArrayList.size()];
        for (int i = 0; i < rowArrayList.size(); i ++) {
        	this.rowDataes[i] = rowArrayList.get(i);
        }
        
        if (this.rowDataes.length == 0) {
        	throw new PBTException(NO_AVAILABLE_TIME_PERIOD_CODE, NO_AVAILABLE_TIME_PERIOD_REASON, "");
        }
        
        // Guarded by the throw above, so index 0 exists.
        this.rowDataes[0].setSwitchOn(true);
    }
    
    /**
     * Needs locationinfor to be loaded; the fee for count periods comes from Location.
     */
    public int getPassFee(int periodType, int count) {
    	return locationinfor.getPassFee(periodType, count);
    }
    
    /**
     * Converts cents to currency units before formatting, so 1250 becomes 12.5 before
     * formatDouble2d.
     */
    public String getPassFeeDisplay(int passFee) {
    	return Utils.formatDouble2d((double)passFee / 100);
    }
    
    //pass data to park final screen
    public void setPassInfor() throws PBTException {
    	
    	// Loads the shared credential when it has not been created yet, so the login check below
    	// can read it.
    	if (PBTMainScreen.userCredential == null) {
    		PBTMainScreen.setLoginDetails();
    	}
    	
        // Not logged in: opens login with request code 5, and the result branch for 5 calls this
        // method again after the user confirms.
        if (!PBTMainScreen.userCredential.isLogin()) {
        	// Login before final
        	Intent loginIntent = new Intent(this, PBTLoginScreen.class);
        	startActivityForResult(loginIntent, 5);
        } else {
	    	Intent intent = new Intent(this, PBTParkFinalScreen.class);	   		
	    	intent.putExtra("name", name);
	    	intent.putExtra("code", code);

	    	int currentIndex;
	    	PeriodRowData currentRow;
	    	// Picks the current row in the list for the active mode; getCurrentSelectedIndex
	    	// returns 0 for an empty array, so the length checks after it still run before any
	    	// indexing.
	    	if (tariffPlan == null) {    		
    			currentIndex = getCurrentSelectedIndex(rowDataes);
    			currentRow = rowDataes[currentIndex];  	
	    	} else if (tariffPlan.getType() == 2) {
    			// In segment mode an unselected list also gives index 0, so the first segment is
    			// sent when none is switched on.
    			currentIndex = getCurrentSelectedIndex(rowSegmentDataes);
    			if(this.rowSegmentDataes.length == 0) throw new PBTException(NO_AVAILABLE_TIME_PERIOD_CODE, NO_AVAILABLE_TIME_PERIOD_REASON, "");
    			currentRow = rowSegmentDataes[currentIndex];
	    	} else if (tariffPlan.getType() == 1) {
	    		currentIndex = getCurrentSelectedIndex(rowStepDataes);
    			if (rowStepDataes.length == 0) throw new PBTException(NO_AVAILABLE_TIME_PERIOD_CODE, NO_AVAILABLE_TIME_PERIOD_REASON, "");  			
    			currentRow = rowStepDataes[currentIndex];
	    	} else {
    			currentIndex = getCurrentSelectedIndex(rowDataes);
    			if (rowDataes.length == 0) throw new PBTException(NO_AVAILABLE_TIME_PERIOD_CODE, NO_AVAILABLE_TIME_PERIOD_REASON, "");
    			currentRow = rowDataes[currentIndex];
	    	}
	    	
	    	// Fixed periods are labelled with count and name, adding "s" when the count is not 1:
	    	// count 1 Hour gives "1 Hour", count 3 Week gives "3 Weeks".
	    	if (tariffPlan == null) {
		    	intent.putExtra("tariffId", 0);
		    	if (currentRow.getSelected_count() == 1)
		    		intent.putExtra("periodCountDisplay",
		    				currentRow.getSelected_count() + " " + currentRow.getPeriod_type_name());
		    	else
		    		intent.putExtra("periodCountDisplay",
		    				currentRow.getSelected_count() + " " + currentRow.getPeriod_type_name() + "s");
	    	} else if (tariffPlan.getType() == 2) {   
		    	// Tariff rows use the tariff's own label and send the segment id or step id as
		    	// tariffId.
		    	intent.putExtra("periodCountDisplay", currentRow.getPeriod_type_name());
	    		intent.putExtra("tariffId", currentRow.getTariffSegment().getId());
	    	} else {
		    	intent.putExtra("periodCountDisplay", currentRow.getPeriod_type_name());
	    		intent.putExtra("tariffId", currentRow.getTariffStep().getStepId());
	    	}
	    	
	    	// For tariff rows both periodCount and periodType are -1, as set by the table
	    	// builders.
	    	intent.putExtra("periodCount", currentRow.getSelected_count());
	    	intent.putExtra("passFee", currentRow.getPassFee());
	    	intent.putExtra("periodType", currentRow.getPeriod_type());
	    	
	    	intent.putExtra("passFeePer", currentRow.getPassFeePer());
	    	intent.putExtra("convenienceFee", currentRow.getConvenienceFee());
	    	intent.putExtra("isTotalFee", currentRow.getIsTotalFee());
	    	intent.putExtra("locationId", locationinfor.getId());
	    	intent.putExtra("oneDayFee", currentRow.getOneDayFee());
	    	intent.putExtra("oneDayConvenienceFee", currentRow.getOneDayConvenienceFee());
	    	
	    	// Dates are sent as strings; a null finish is passed as whatever Utils.dateToString
	    	// gives for null.
	    	intent.putExtra("startDate", Utils.dateToString(this.startDateTime));
	    	intent.putExtra("finishDate", Utils.dateToString(this.finishDateTime));
	    	intent.putExtra("car_reg", this.car_reg);
	    	
	    	// Request code 3; the final screen can ask this one to close through the closeOrder
	    	// extra.
	    	startActivityForResult(intent, 3);
        }
    }
	
    /**
     * Hides the sign button once login has succeeded.
     */
    public void setWelcome()
    {
    	sign_btn.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Notifies whichever adapter matches the mode; the adapter must already have been created for
     * that mode.
     */
    public void refreshListView() {
	    if (this.tariffPlan == null) {
            this.myArrayAdapter.notifyDataSetChanged();
        } else if (this.tariffPlan.getType() == 2) {
        	this.myArrayAdapterSegment.notifyDataSetChanged();
        } else {
            this.myArrayAdapter.notifyDataSetChanged();
        }    	
    }
    
    /**
     * Returns the index of the first row with switchOn set, or 0 when none is set or the array is
     * empty; flags [false, true, true] give 1.
     */
    public int getCurrentSelectedIndex(PeriodRowData[] rds) {
    	int t = 0;

    	for (int i = 0; i < rds.length; i++) {
    		if (rds[i].getSwitchOn()) {
    			t = i;
    			break;
    		}
    	}

    	return t;
    }
    
    /**
     * Applies a saved period type and count to the fixed-period rows, for the quick parking path.
     */
    public void switchPeriod(int periodType, int period) {
        // Only fixed periods have a saved type and count; a tariff favourite keeps -1 for both.
        if (!isLocationLoaded || tariffPlan != null) {
            return;
        }
        // Every row whose type matches is switched on and all others off; if none matches, no flag
        // stays set and setDateTime falls back to row 0.
        for (PeriodRowData row : rowDataes) {
            row.setSwitchOn(row.getPeriod_type() == periodType);
            if (row.getSwitchOn()) {
                row.setSelected_count(period);
                // The pass fee comes from Location for the full count, while the displayed price
                // is the per-period fee times the count: 150 cents times 3 gives 450, shown
                // through getPassFeeDisplay as 4.5.
                row.setPassFee(getPassFee(periodType, period));
                row.setPrice_display(getPassFeeDisplay(row.getPassFeePer() * period));
            }
        }
        // Updates the list first, then recomputes start and finish for the new selection.
        refreshListView();
        setDateTime();
    }
    
    /**
     * Maps a zero-based month index, as used by Calendar and Date, to its English short name; 0
     * gives "Jan" and 11 gives "Dec", and any other value gives an empty string.
     */
    public String convertMonth(int i){
    	String m = "";
    	switch (i){
    	case 0:
    		m = "Jan";
    		break;
    	case 1:
    		m = "Feb";
    		break;
    	case 2:
    		m = "Mar";
    		break;
    	case 3:
    		m = "Apr";
    		break;
    	case 4:
    		m = "May";
    		break;
    	case 5:
    		m = "Jun";
    		break;
    	case 6:
    		m = "Jul";
    		break;
    	case 7:
    		m = "Aug";
    		break;
    	case 8:
    		m = "Sep";
    		break;
    	case 9:
    		m = "Oct";
    		break;
    	case 10:
    		m = "Nov";
    		break;
    	case 11:
    		m = "Dec";
    		break;
    	
    	}
    	
    	return m;
    }
    
    /**
     * Pads numbers below 10 with a leading zero: 7 gives "07", 12 gives "12".
     */
    public String convertDD(int i){
    	String h = "";
    	if (i < 10){
    		h = "0" + Integer.toString(i);
    	}
    	 else {
    		h = Integer.toString(i);
    	}
    	
    	return h;
    }
    
    /**
     * Selecting a segment recomputes both dates; deselecting blanks the end and clears
     * finishDateTime so Next cannot use a stale end.
     */
    public void setSegmentEndTime(boolean isSelected) {
    	if (isSelected) {
    		this.setDateTime();
    	} else {
    		this.end_date_edit.setText("");
    		this.finishDateTime = null;
    	}
    }
    
    /**
     * Finds the switched-on row in the list for the active mode and passes its type, count, step
     * and segment to the four-argument setDateTime.
     */
    public void setDateTime() {
    	int ci;
    	if (this.tariffPlan == null) {
    		ci = getCurrentSelectedIndex(rowDataes);
            setDateTime(rowDataes[ci].getPeriod_type(), rowDataes[ci].getSelected_count(), rowDataes[ci].getTariffStep(), rowDataes[ci].getTariffSegment());
    	} else if (this.tariffPlan.getType() == 2) { 
    		ci = getCurrentSelectedIndex(rowSegmentDataes);
            setDateTime(rowSegmentDataes[ci].getPeriod_type(), rowSegmentDataes[ci].getSelected_count(), rowSegmentDataes[ci].getTariffStep(), rowSegmentDataes[ci].getTariffSegment());
    	} else if (this.tariffPlan.getType() == 1) {
    		ci = getCurrentSelectedIndex(rowStepDataes);
            setDateTime(rowStepDataes[ci].getPeriod_type(), rowStepDataes[ci].getSelected_count(), rowStepDataes[ci].getTariffStep(), rowStepDataes[ci].getTariffSegment());
    	} else {
    		ci = getCurrentSelectedIndex(rowDataes);
            setDateTime(rowDataes[ci].getPeriod_type(), rowDataes[ci].getSelected_count(), rowDataes[ci].getTariffStep(), rowDataes[ci].getTariffSegment());
    	}
    }
    
    /**
     * The start is now unless the user picked a date that Utils.isValidDate accepts; the pick is
     * copied into a new Date so picked and startDateTime stay separate objects.
     */
    public void setDateTime(int type, int period, TariffStep tariffStep, TariffSegment tariffSegment) {
    	
		if (!userPicked) {
			this.startDateTime = new Date();
		} else {
			// Will be using the picked date, but need to check that it is not prior to today
			if (Utils.isValidDate(this, new Date(picked.getTime()))) {
				this.startDateTime = new Date(picked.getTime());
			} else {
				// Picked date in the past, reset to today
				this.startDateTime = new Date();
			}
		}
		
		// Location works out the end from the start, the period type and count for fixed rows, or
		// the step or segment for tariff rows.
		this.finishDateTime = locationinfor.getToDateTime(startDateTime, type, period, isTariff, tariffPlan, tariffStep, tariffSegment);
    	
        this.start_date_edit.setText(Utils.buildDateTimeForDisplay(this, this.startDateTime));
        this.end_date_edit.setText(Utils.buildDateTimeForDisplay(this, this.finishDateTime));
    }

    /**
     * Same start rule as setDateTime, but for segment mode with nothing selected, so the end field
     * is not touched.
     */
    public void setDateTimeForEmptySegment() {
		if (!userPicked) {
			this.startDateTime = new Date();
		} else {
			// Will be using the picked date, but need to check that it is not prior to today
			if (Utils.isValidDate(this, new Date(picked.getTime()))) {
				this.startDateTime = new Date(picked.getTime());
			} else {
				// Picked date in the past, reset to today
				this.startDateTime = new Date();
			}
		}
		this.start_date_edit.setText(Utils.buildDateTimeForDisplay(this, this.startDateTime));
    }
    
    /**
     * Used for the first fixed-period display; unlike setDateTime, the picked date is used without
     * the validity check.
     */
    public void setInitialDateTime(int type, int period, TariffStep tariffStep, TariffSegment tariffSegment) {
    	
		if (!userPicked) {
			this.startDateTime = new Date();
		} else {
			this.startDateTime = new Date(picked.getTime());
		}

        this.start_date_edit.setText(Utils.buildDateTimeForDisplay(this, this.startDateTime));
        // Segment mode blanks the end field but leaves finishDateTime as it was.
        if (this.tariffPlan == null) {
        	this.finishDateTime = locationinfor.getToDateTime(startDateTime, type, period, isTariff, tariffPlan, tariffStep, tariffSegment);
            this.end_date_edit.setText(Utils.buildDateTimeForDisplay(this, this.finishDateTime));
        } else if (this.tariffPlan.getType() == 2) {
        	this.end_date_edit.setText("");
        } else {
        	this.finishDateTime = locationinfor.getToDateTime(startDateTime, type, period, isTariff, tariffPlan, tariffStep, tariffSegment);
            this.end_date_edit.setText(Utils.buildDateTimeForDisplay(this, this.finishDateTime));
        }
    }

    /**
     * Sets the start straight from the picker result; in segment mode it also clears any selection
     * and ends the period, waiting for a new choice.
     */
    public void setDateTimeFromPicker(Date pickedDate, int type, int period, TariffStep tariffStep, TariffSegment tariffSegment) {
    	
    	// The same Date object is shared with picked, with no copy made.
    	this.startDateTime = pickedDate;

        this.start_date_edit.setText(Utils.buildDateTimeForDisplay(this, this.startDateTime));
        if (this.tariffPlan == null) {
        	this.finishDateTime = locationinfor.getToDateTime(startDateTime, type, period, isTariff, tariffPlan, tariffStep, tariffSegment);
            this.end_date_edit.setText(Utils.buildDateTimeForDisplay(this, this.finishDateTime));
        } else if (this.tariffPlan.getType() == 2) {
			// Runs over rowDataes, which hold the same objects as rowSegmentDataes, so every
			// segment is deselected and stamped with the new date that the availability checks
			// read.
			for (PeriodRowData row : this.rowDataes) {
				row.setSwitchOn(false);
				row.setUserPickedDate(this.startDateTime);
			}
			refreshListView();
			
        	// The end stays blank until the user selects a segment, which goes through
        	// setSegmentEndTime.
        	this.end_date_edit.setText("");
        	this.finishDateTime = null;
        } else {
        	this.finishDateTime = locationinfor.getToDateTime(startDateTime, type, period, isTariff, tariffPlan, tariffStep, tariffSegment);
            this.end_date_edit.setText(Utils.buildDateTimeForDisplay(this, this.finishDateTime));
        }
    }

    /**
     * Collapses the start-time title row and its text to zero height and hides the text, for step
     * and fixed modes.
     */
    private void hideStartTimeTitle() {
    	UIUtil.setLayoutHeight(this, row_start_time_title, 0, false);
    	UIUtil.setLayoutHeight(this, start_time_title, 0, false);
    	this.start_time_title.setVisibility(View.INVISIBLE);
    }
    /**
     * Gives the row and text their height back and shows the text, for segment mode.
     */
    private void showStartTimeTitle() {
    	UIUtil.setLayoutHeight(this, row_start_time_title, -1, true);
    	UIUtil.setLayoutHeight(this, start_time_title, -1, true);
    	this.start_time_title.setVisibility(View.VISIBLE);
    }

    /**
     * Reads name and code the same way loadParkingLocation does and updates the label; returns
     * true only when both are non-null. Needs the intent to have extras.
     */
    public Boolean setLocationName() {
        Intent intent = this.getIntent();
        if (intent.getExtras().getStringArray("quickParkingDetails") != null) {
            this.quickParkingDetails = intent.getExtras().getStringArray("quickParkingDetails");
            this.car_reg = this.quickParkingDetails[4];
            this.name = this.quickParkingDetails[1];
            this.code = this.quickParkingDetails[0];
            this.locationName.setText(quickParkingDetails[1] + " / " + quickParkingDetails[0]);
        }
        else {
            Bundle data = intent.getExtras();
            name = data.getString("name");
            code = data.getString("code");
            locationName.setText(name + " / " + code);
        }
        // In the quick parking path a null name or code at index 1 or 0 also gives false, which
        // makes onStart and onResume close the screen.
        return (name != null && code != null)? true : false;
    }
    
    /**
     * Takes the location code and display data from the intent and starts the foreground
     * get-location call; the reply is handled by getLocationV1_3CallDidFinish.
     */
    public void loadParkingLocation() {
        String locationCode;
        Intent intent = this.getIntent();
        // Cleared at the start so nothing treats the old static data as current while the call is
        // running.
        isLocationLoaded = false;

        if (intent.getExtras().getStringArray("quickParkingDetails") != null) {
            this.quickParkingDetails = intent.getExtras().getStringArray("quickParkingDetails");
            locationCode = this.quickParkingDetails[0];
            this.car_reg = this.quickParkingDetails[4];
            this.name = this.quickParkingDetails[1];
            this.code = this.quickParkingDetails[0];
            this.locationName.setText(quickParkingDetails[1] + " / " + quickParkingDetails[0]);
        }
        else {
	        locationCode = intent.getExtras().getString("code");
	        Bundle data = intent.getExtras();
	        this.name = data.getString("name");
	        this.code = data.getString("code");
	        this.locationName.setText(name + " / " + code);
        }

        // One key, locationCode, is sent; its value is the search string built below.
        List<String> httpKeyList = new ArrayList<String>();
        // The code with "#" appended is the value string given to StartCall.
        String searchString = locationCode + "#";
        httpKeyList.add("locationCode");
        this.remoteCallGetLocation.setHttpKeyList(httpKeyList);
        this.remoteCallGetLocation.setProgressDialogTitle(getString(R.string.dtitle_load_location));
        // Runs in the foreground, so the progress dialog titled above is shown during the call.
        this.remoteCallGetLocation.setInBackground(false);
        // The endpoint is the call's base URL plus the get-location path string resource.
        this.remoteCallGetLocation.StartCall(this, searchString, this.remoteCallGetLocation.getPOAM_URL() + getString(R.string.POAM_GET_LOCATION_V1_3));
    }
    
    // Check whether screen data is available
    private boolean screenDataAvailable() {
    	// True only when the rows, the location, its JSON, the reply text and the shared user
    	// credential are all set.
    	return (rowDataes != null && locationinfor != null && theLocation != null && responseText != null && PBTMainScreen.userCredential != null);
    }
    
    /**
     * Two passes fill rowSegmentDataes. First, segments whose event day, in the location's
     * timezone, is the picked calendar date and which pass checkAvailableSegment. If none, every
     * segment that passes checkAvailableSegment is used. Order follows rowDataes.
     */
    private void setAvailableSegmentArray(Date userPickedDate) {
    	List<PeriodRowData> tariffSegmentsEventDays = new ArrayList<PeriodRowData>();
    	// A null date is replaced with now during the first iteration and reused for the other
    	// rows.
    	for (PeriodRowData rowData : this.rowDataes) {
    		// Select the available segments according to the user's date chosen in the previous screen
    		if (userPickedDate == null) {
    			userPickedDate = new Date();
    		}
    		// Stamped before any checks because checkAvailableSegment and checkAvailableSegmentNow
    		// read the date from the row.
    		rowData.setUserPickedDate(userPickedDate);
    		// Check available dates
    		try {
    			// Any exception while reading or converting a row's event day skips that row in
    			// this first pass only.
    			Date eventDay = Utils.convertDateWithTimezone(rowData.getTariffSegment().getEventDay().getTime(), locationinfor.getTimezone());
	    		// Date, month and year are compared with the Date getters, which use the device's
	    		// default timezone.
	    		if((eventDay != null || eventDay.getTime() != Utils.stringToDate(Constants.SYSTEM_DEFAULT_OFFSET_EVENT_DAY).getTime())
	    				&& (userPickedDate.getDate() == eventDay.getDate() 
	 	        			&& userPickedDate.getMonth() == eventDay.getMonth() 
	 	        			&& userPickedDate.getYear() == eventDay.getYear())) {
	    				if (this.checkAvailableSegment(rowData)) {
	    					tariffSegmentsEventDays.add(rowData);
	    				}
	    		}
    		} catch (Exception e) {
    			; // ignore								
    		}
    	}
    	
    	// The fallback keeps every segment purchasable on the picked weekday, including those tied
    	// to other event days whose weekday rule matches.
    	if (tariffSegmentsEventDays == null || tariffSegmentsEventDays.isEmpty()) {
            // No segment on the user chosen date, fall back to the segments available on that weekday
    		List<PeriodRowData> segmentList = new ArrayList<PeriodRowData>();
    		for (int i = 0; i < rowDataes.length; i++) {
    				if (this.checkAvailableSegment(rowDataes[i])) {
    					segmentList.add(rowDataes[i]);
    				}
    		}
            this.rowSegmentDataes = new PeriodRowData[segmentList.size()];
	        for (int n = 0; n < segmentList.size(); n ++) {
	        	this.rowSegmentDataes[n] = segmentList.get(n);
	        }
    	} else {
            this.rowSegmentDataes = new PeriodRowData[tariffSegmentsEventDays.size()];
	        for (int n = 0; n < tariffSegmentsEventDays.size(); n ++) {
	        	this.rowSegmentDataes[n] = tariffSegmentsEventDays.get(n);
	        }
    	}
    }
    
    // Check whether the segment can be bought on the weekday of the picked date
    private boolean checkAvailableSegment(PeriodRowData rowData) {
    	
    	// A row qualifies when it has no event day, has the default event day constant, or its
    	// event day is the picked date, and the picked weekday falls on one of the days from its
    	// start offset to its end-of-purchase offset.
    	boolean segmentAvailability = false;
    	Date userPickedDate;
    	// Falls back to now when the row was never stamped with a picked date.
    	if (rowData.getUserPickedDate() == null) {
    		userPickedDate = new Date();
    	} else {
	    	userPickedDate = rowData.getUserPickedDate();
    	}
    	
    	Date eventDay = null;
    	try {
    		// A failure here leaves eventDay null, which the condition below treats as a segment
    		// with no event day.
    		eventDay = Utils.convertDateWithTimezone(rowData.getTariffSegment().getEventDay().getTime(), locationinfor.getTimezone());
    	} catch (Exception e) {
			; // ignore    			
		}
    	try {
    		if (eventDay == null || eventDay.getTime() == Utils.stringToDate(Constants.SYSTEM_DEFAULT_OFFSET_EVENT_DAY).getTime()
    				|| (userPickedDate.getDate() == eventDay.getDate()
    					&& userPickedDate.getMonth() == eventDay.getMonth()
    					&& userPickedDate.getYear() == eventDay.getYear())) {
    		
	    		// Weekday name in English, for example "Tuesday", so the conversion to an int does
	    		// not depend on the device language.
	    		DateFormat format = new SimpleDateFormat("EEEE", Locale.ENGLISH);// format the date into the weekday
	    		int dayOfWeek = Utils.getDayOfTheWeekStringToInt(format.format(userPickedDate));

		    	// Walks from the start offset in one-day steps; the last step is shortened so it
		    	// lands on the end-of-purchase offset. With start 0 and end 2.5 days the tested
		    	// offsets are 0, 1, 2 and 2.5 days.
		    	long offset = rowData.getTariffSegment().getStartOffset();
		    	// Starts at -1 so the loop runs at least once when start equals end; once the gap
		    	// reaches 0 the loop ends.
		    	long offsetdiff = -1;
		    	// Check each day between the start offset and the end of purchase offset
		    	while (offset <= rowData.getTariffSegment().getEndPurchaseOffset() && offsetdiff != 0) {
		    		if (dayOfWeek == Utils.getDayOfWeekFromOffset(offset)) {
		    			segmentAvailability |= true;	
		    			break;
		    		}
		    		offsetdiff = rowData.getTariffSegment().getEndPurchaseOffset() - offset;
		    		if (offsetdiff > Constants.MILLISECONDS_IN_A_DAY) {
		    			offset += Constants.MILLISECONDS_IN_A_DAY;
		    		} else {
		    			offset += offsetdiff;
		    		}
		    	}
    		}
    	} catch (Exception e) {
    		// Any exception, such as a missing segment or an unparsable default event day, makes
    		// the segment unavailable.
    		segmentAvailability = false;			
		}
    	
    	return segmentAvailability;
    }
    
    /**
     * Decides whether the segment can be bought at the picked moment, using offsets measured from
     * the start of that date's week: not before the start less 120000 ms, not after the
     * end-of-purchase offset, and not after the end offset.
     */
    private boolean checkAvailableSegmentNow(PeriodRowData rowData) {
    	
    	boolean segmentAvailability = false;
    	// Overwritten below when the end offset is reached; its initial value is never compared.
    	Date endOfTariff = new Date();
    	Date userPickedDate;
    	if (rowData.getUserPickedDate() == null) {
    		userPickedDate = new Date();
    	} else {
	    	userPickedDate = rowData.getUserPickedDate();
    	}
    	
    	Date startOfWeek = new Date();
    	startOfWeek.setTime(Utils.getStartOfWeek(userPickedDate).getTime());
    	// With a start offset of one day and a pick 60 seconds before that, the pick is inside the
    	// 120000 ms grace and goes on to the later checks.
    	Date startOfTariff = new Date(startOfWeek.getTime() + rowData.getTariffSegment().getStartOffset());
    	if (userPickedDate.before(new Date(startOfTariff.getTime() - 120000L))) {
    		segmentAvailability = false;
    	} else if (userPickedDate.after(new Date(startOfWeek.getTime() + rowData.getTariffSegment().getEndPurchaseOffset()))) {
    		// Later than the end-of-purchase offset counts as too late even if the tariff itself
    		// is still running.
    		segmentAvailability = false;
    	} else {
    		// Only reached inside the purchase window; a pick after the tariff's end is still
    		// rejected.
    		endOfTariff.setTime(startOfWeek.getTime() + rowData.getTariffSegment().getEndOffset());
    		if (userPickedDate.after(endOfTariff)) {
        		segmentAvailability = false;    			
    		} else {
        		segmentAvailability = true;
    		}
    	}
    	
    	return segmentAvailability;
    }
    
    /**
     * Same two-pass filter as for segments, using checkAvailableStep, stored in rowStepDataes. It
     * then switches on the first row purchasable at the picked time and returns its index, or -1
     * when none is.
     */
    private int setAvailableStepArray(Date userPickedDate) {
    	int currentStepIndex = -1;
    	List<PeriodRowData> tariffStepEventDays = new ArrayList<PeriodRowData>();
    	// A null pick is replaced with now and stamped on every row so the checks read the same
    	// moment.
    	for (PeriodRowData rowData : this.rowDataes) {
    		// Select the available steps according to the user's date chosen in the previous screen
    		if (userPickedDate == null) {
    			userPickedDate = new Date();
    		}
    		rowData.setUserPickedDate(userPickedDate);
    		// Check available dates
    		try {
    			Date eventDay = Utils.convertDateWithTimezone(rowData.getTariffStep().getEventDay().getTime(), locationinfor.getTimezone());
	    		if((eventDay != null || eventDay.getTime() != Utils.stringToDate(Constants.SYSTEM_DEFAULT_OFFSET_EVENT_DAY).getTime())
	    				&& (userPickedDate.getDate() == eventDay.getDate()
	 	        			&& userPickedDate.getMonth() == eventDay.getMonth() 
	 	        			&& userPickedDate.getYear() == eventDay.getYear())) {
	    				if (checkAvailableStep(rowData)) {
	    					tariffStepEventDays.add(rowData);
	    				}
	    		}
    		} catch (Exception e) {
    			; // ignore								
    		}
    	}

    	
    	// Fallback when no step is tied to the picked date: every step purchasable on that
    	// weekday.
    	if (tariffStepEventDays == null || tariffStepEventDays.isEmpty()) {
            // No step on the user chosen date, fall back to the steps available on that weekday
    		List<PeriodRowData> segmentList = new ArrayList<PeriodRowData>();
    		for (int i = 0; i < rowDataes.length; i++) {
    			if (checkAvailableStep(rowDataes[i])) {
    				segmentList.add(rowDataes[i]);
    			}
    		}
            // Flags are reset here, so a step switched on by setTariffTableValue stays on only if
            // it is the first one available now.
            this.rowStepDataes = new PeriodRowData[segmentList.size()];
            boolean foundTheFirst = false;
	        for (int n = 0; n < segmentList.size(); n ++) {
	        	this.rowStepDataes[n] = segmentList.get(n);
	        	this.rowStepDataes[n].setSwitchOn(false);
	    		if (!foundTheFirst && this.checkAvailableStepNow(rowStepDataes[n])) {
	    			foundTheFirst = true;
	    			this.rowStepDataes[n].setSwitchOn(true);
	    			currentStepIndex = n;
	    		}
	        }

    	} else {
            // Same selection over the rows tied to the picked date.
            this.rowStepDataes = new PeriodRowData[tariffStepEventDays.size()];
            boolean foundTheFirst = false;
	        for (int n = 0; n < tariffStepEventDays.size(); n ++) {
	        	this.rowStepDataes[n] = tariffStepEventDays.get(n);
	        	this.rowStepDataes[n].setSwitchOn(false);
	    		if (!foundTheFirst && this.checkAvailableStepNow(rowStepDataes[n])) {
	    			foundTheFirst = true;
	    			this.rowStepDataes[n].setSwitchOn(true);
	    			currentStepIndex = n;
	    		}    			
	        }
    	}
        
        // -1 tells prepareForTable to set only the start and blank the end.
        return currentStepIndex;
    }
    
    // Check for available tariffsteps on the day picked
    private PeriodRowData[] getAvailableStepArray(Date userPickedDate) {
    	// Same two-pass filter as setAvailableStepArray, but it returns a new array and leaves
    	// rowStepDataes and the switch flags unchanged; rows are still stamped with the picked
    	// date.
    	List<PeriodRowData> tariffStepEventDays = new ArrayList<PeriodRowData>();
    	for (PeriodRowData rowData : this.rowDataes) {
    		// Select the available steps according to the user's date chosen in the previous screen
    		if (userPickedDate == null) {
    			userPickedDate = new Date();
    		}
    		rowData.setUserPickedDate(userPickedDate);
    		// Check available dates
    		try {
    			Date eventDay = Utils.convertDateWithTimezone(rowData.getTariffStep().getEventDay().getTime(), locationinfor.getTimezone());
    			// Logs the location timezone and the converted event day for each row.
    			Utils.log("getAvailableStepArray timezone:" + locationinfor.getTimezone() + " event day:" +  Utils.dateToString(eventDay));
	    		if((eventDay != null || eventDay.getTime() != Utils.stringToDate(Constants.SYSTEM_DEFAULT_OFFSET_EVENT_DAY).getTime())
	    				&& (userPickedDate.getDate() == eventDay.getDate()
	    					&& userPickedDate.getMonth() == eventDay.getMonth() 
	    					&& userPickedDate.getYear() == eventDay.getYear())) {
	    				if (checkAvailableStep(rowData)) {
	    					tariffStepEventDays.add(rowData);
	    				}
	    		}
    		} catch (Exception e) {
    			; // ignore								
    		}
    	}
    	
    	PeriodRowData[] theRows;
    	// Fallback to steps purchasable on the picked weekday when none is tied to that date.
    	if (tariffStepEventDays == null || tariffStepEventDays.isEmpty()) {
            // No step on the user chosen date, fall back to the steps available on that weekday
    		List<PeriodRowData> segmentList = new ArrayList<PeriodRowData>();
    		for (int i = 0; i < rowDataes.length; i++) {
    			if (checkAvailableStep(rowDataes[i])) {
    				segmentList.add(rowDataes[i]);
    			}
    		}
    		theRows = new PeriodRowData[segmentList.size()];
	        for (int n = 0; n < segmentList.size(); n ++) {
	        	theRows[n] = segmentList.get(n);
	        }
    	} else {
    		theRows = new PeriodRowData[tariffStepEventDays.size()];
	        for (int n = 0; n < tariffStepEventDays.size(); n ++) {
	        	theRows[n] = tariffStepEventDays.get(n);
	        }
    	}
    	
    	// Can be empty; onActivityResult shows a toast in that case.
    	return theRows;
    }

    // Check whether the new Step array has different Step Ids
    private boolean isNewTariffStepList(PeriodRowData[] theNewStepList) {
    	
    	// Compares by step id with order ignored: a different length gives true, and otherwise
    	// true means some new id is missing from rowStepDataes.
    	if (theNewStepList.length != this.rowStepDataes.length) {
    		return true;
    	} else {
    		// Duplicate ids are not counted, so new [A, A] against current [A, B] gives false.
    		for (int i = 0; i < theNewStepList.length; i ++) {
    			PeriodRowData theNewRow = theNewStepList[i];
    			boolean foundRow = false;
    			for (int n = 0; n < this.rowStepDataes.length; n ++) {
    				PeriodRowData theExistingRow = this.rowStepDataes[n];
    				if (theNewRow.getTariffStep().getStepId() == theExistingRow.getTariffStep().getStepId()) {
    					foundRow = true;
    					break;
    				}
    			}
    			
    			if (!foundRow) {
    				return true;
    			}
    		}
    		// Every new step id was found, so the list is treated as unchanged.
    		return false;
    	}
    }
    
    // Check whether the step can be bought on the weekday of the picked date
    private boolean checkAvailableStep(PeriodRowData rowData) {
    	// Step version of checkAvailableSegment: qualifies when the event day is absent, is the
    	// default constant, or matches the picked date, and the picked weekday falls between the
    	// start and end-of-purchase offsets.
    	boolean stepAvailability = false;
    	
    	Date userPickedDate;
    	if (rowData.getUserPickedDate() == null) {
    		userPickedDate = new Date();
    	} else {
	    	userPickedDate = rowData.getUserPickedDate();
    	}
    	
    	Date eventDay = null;
    	try {
    		eventDay = Utils.convertDateWithTimezone(rowData.getTariffStep().getEventDay().getTime(), locationinfor.getTimezone());
    	} catch (Exception e) {
			; // ignore    			
		}
    	try {
    		// A failure in the event-day conversion above leaves eventDay null, which passes this
    		// condition.
    		if (eventDay == null || eventDay.getTime() == Utils.stringToDate(Constants.SYSTEM_DEFAULT_OFFSET_EVENT_DAY).getTime()
    				|| (userPickedDate.getDate() == eventDay.getDate()
    					&& userPickedDate.getMonth() == eventDay.getMonth()
    					&& userPickedDate.getYear() == eventDay.getYear())) {
    		
	    		DateFormat format = new SimpleDateFormat("EEEE", Locale.ENGLISH);// format the date into the weekday
	    		int dayOfWeek = Utils.getDayOfTheWeekStringToInt(format.format(userPickedDate));

		    	// Same day-by-day walk as for segments, ending exactly on the end-of-purchase
		    	// offset; a start offset past that offset tests no day and returns false.
		    	long offset = rowData.getTariffStep().getStartOffset();
		    	long offsetdiff = -1;
		    	// Check each day between the start offset and the end of purchase offset
		    	while (offset <= rowData.getTariffStep().getEndPurchaseOffset() && offsetdiff != 0) {
		    		if (dayOfWeek == Utils.getDayOfWeekFromOffset(offset)) {
		    			stepAvailability |= true;	
		    			break;
		    		}
		    		offsetdiff = rowData.getTariffStep().getEndPurchaseOffset() - offset;
		    		if (offsetdiff > Constants.MILLISECONDS_IN_A_DAY) {
		    			offset += Constants.MILLISECONDS_IN_A_DAY;
		    		} else {
		    			offset += offsetdiff;
		    		}
		    	}
    		}
    	} catch (Exception e) {
    		stepAvailability = false;			
		}
    	
    	return stepAvailability;
    }
    
    /**
     * Step version of checkAvailableSegmentNow, with the same 120000 ms early grace and the same
     * window taken from the start of the picked date's week; the logs trace each decision.
     */
    private boolean checkAvailableStepNow(PeriodRowData rowData) {
    	boolean segmentAvailability = false;
    	Date endOfTariff = new Date();
    	Date userPickedDate;
    	if (rowData.getUserPickedDate() == null) {
    		userPickedDate = new Date();
    	} else {
	    	userPickedDate = rowData.getUserPickedDate();
    	}
    	
    	Date startOfWeek = new Date();
    	startOfWeek.setTime(Utils.getStartOfWeek(userPickedDate).getTime());
    	Utils.log("startOfWeek = " + startOfWeek.toString());
    	// Window start for this step within the week of the picked date.
    	Date startOfTariff = new Date(startOfWeek.getTime() + rowData.getTariffStep().getStartOffset());
    	Utils.log("Start offset = " + rowData.getTariffStep().getStartOffset());
    	Utils.log("startOfTariff = " + startOfTariff.toString());
    	if (userPickedDate.before(new Date(startOfTariff.getTime() - 120000L))) {
    		segmentAvailability = false;
    		// Test 1 marks a pick before the window, Test 2 one after the end of purchase, Test 3
    		// one after the tariff end, and Test 4 an available step.
    		Utils.log("Test 1");
    	} else if (userPickedDate.after(new Date(startOfWeek.getTime() + rowData.getTariffStep().getEndPurchaseOffset()))) {
    		segmentAvailability = false;
    		Utils.log("Test 2");
    	} else {
    		// Only reached when the pick is inside the purchase window.
    		endOfTariff.setTime(startOfWeek.getTime() + rowData.getTariffStep().getEndOffset());
    		Utils.log("endOfTariff= " + endOfTariff.toString());
    		if (userPickedDate.after(endOfTariff)) {
    			Utils.log("Test 3");
        		segmentAvailability = false;    			
    		} else {
    			Utils.log("Test 4");
        		segmentAvailability = true;
    		}
    	}
    	
    	return segmentAvailability;
    }
    
    /**
     * Shows the select-start-time text in white when at least one listed segment can be bought at
     * the picked time, otherwise the no-tariffs text in red. Needs rowSegmentDataes to be set.
     */
    private void setStartTimeTitleTextColor() {
    	Boolean isAvailable = false;
	    // Stops at the first purchasable segment; an empty list leaves isAvailable false.
	    for (PeriodRowData rowData : this.rowSegmentDataes) {
	    	if (checkAvailableSegmentNow(rowData)) {
	    		isAvailable = true;
	    		break;
	    	}
	    }
	    
	    if (isAvailable) {
            this.start_time_title.setTextColor(Color.parseColor("#FFFFFFFF"));
            this.start_time_title.setText(R.string.select_start_time);
	    } else {
            this.start_time_title.setTextColor(Color.parseColor("#FFFF0000"));
            this.start_time_title.setText(R.string.no_tariffs_available);
	    }
    }

	/**
	 * A network error leaves the screen as it is.
	 */
	public void getLocationV1_3CallNetWorkErrorDidFinish() {
	}

	/**
	 * Any other call error closes the screen.
	 */
	public void getLocationV1_3CallErrorDidFinish() {
    	finish();
	}

	// Callback for the get-location call
	public void getLocationV1_3CallDidFinish(String result) {
		// The result is split on its first two '='. The response code is the text after the first
		// '=' up to the next comma, and the body is all the text after the second '='. For
		// "code=0,text={...}" the code is 0 and the body is "{...}", even if it holds '='.
		String[] response = result.split("=", 3);				
		// The code and body are read before the try block below, so their parsing is not covered
		// by its handlers.
		int responseCode = Integer.valueOf((response[1].split(","))[0]);
		// Stored before parsing because prepareForTable reads responseText itself.
		responseText = response[2];
		
		// On success the location is built and prepared; the load flag is set only after
		// prepareForTable returns, so any failure leaves it false.
		if (responseCode == Constants.RESPONSE_CODE_SUCCESS) {
			try {				
				// The reply's "location" object becomes the static Location that the later steps
				// read.
				theLocation = new JSONObject(responseText).getJSONObject("location");					
				locationinfor = new Location(theLocation);
				prepareForTable(locationinfor);
				isLocationLoaded = true;
			} catch (JSONException err) {
	    		Toast.makeText(this, getString(R.string.dialog_load_location_detail_fail), Toast.LENGTH_SHORT).show();
	        	finish();
			} catch (PBTException err) {
			      // The no-period code from the table builders gets its own message; other
			      // PBTExceptions get the generic load failure.
			      if (err.getResponseCode() == NO_AVAILABLE_TIME_PERIOD_CODE) {
	   		             Toast.makeText(this, NO_AVAILABLE_TIME_PERIOD_REASON, Toast.LENGTH_SHORT).show();
			      } else {
		    		Toast.makeText(this, getString(R.string.dialog_load_location_detail_fail), Toast.LENGTH_SHORT).show();
		        	
			      }
				  // Each failure path closes the screen after its toast.
				  finish();
			} catch (Exception err) {
	    		// Catches everything else, such as a missing tariff plan object while a plan id is
	    		// set, with the generic message.
	    		Toast.makeText(this, getString(R.string.dialog_load_location_detail_fail), Toast.LENGTH_SHORT).show();
	        	finish();
			}
			
			// Apply the quick parking period, if any
			if (quickParkingDetails != null) {
        		// Indices 2 and 3 hold the saved period type and count; after a failed load
        		// switchPeriod returns at once because the load flag is still false.
        		int periodType = Integer.parseInt(quickParkingDetails[2]);
        		int period = Integer.parseInt(quickParkingDetails[3]);    		
                switchPeriod(periodType, period);
			}
			
		} else if (responseText != null) {
			// A non-success reply shows the server text under the generic failure message and
			// closes the screen.
			Toast.makeText(this, getString(R.string.dialog_load_location_detail_fail) + "\n" + responseText, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, getString(R.string.dialog_load_location_detail_fail), Toast.LENGTH_SHORT).show();
			finish();
		}	
	}	
}
