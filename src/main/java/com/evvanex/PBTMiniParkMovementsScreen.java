/*
 * Lists the recorded movements for the mini park location passed in the intent, lets the user
 * search a further week back per request, and asks for a session price before opening the payment
 * screen. onCreate reads the MiniParkLocation and UserCredential extras, builds the list adapter
 * with this activity as its MovementAdapterListener, and shows the date the search already reaches
 * back to. The more-results button moves dateFrom back seven days and starts a remote call;
 * getMoreMiniParkMovementsCallDidFinish parses the reply, replaces the location's movement list
 * and rebuilds the adapter. miniBackMovementButtonPressed starts a price request, and
 * getMiniParkSessionPriceCallDidFinish stores the amount and valid-until time on the shared
 * miniParkLocation and then opens the payment screen.
 */
package com.evvanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvanex.Adapters.MiniParkMovementListAdapter;
import com.evvanex.common.Constants;
import com.evvanex.listners.MovementAdapterListener;
import com.evvanex.model.MiniParkLocation;
import com.evvanex.model.Movement;
import com.evvanex.model.UserCredential;
import com.evvanex.utils.PbtRemoteCall;
import com.evvanex.utils.Utils;
import com.evvanex.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBTMiniParkMovementsScreen extends Activity implements MovementAdapterListener
{
	/**
	 * Set to this activity in onCreate and handed to every adapter built here, so adapter
	 * callbacks reach miniBackMovementButtonPressed.
	 */
	private MovementAdapterListener adapterListener;
	private MiniParkLocation miniParkLocation;
	private MiniParkMovementListAdapter adapter;
	/**
	 * Each request type has its own PbtRemoteCall, built with its type constant, so the key list
	 * and settings of one request never leak into the other.
	 */
	private PbtRemoteCall getMiniParkSessionPrice;
	private PbtRemoteCall getMoreMiniParkMovements;
	private ListView lView;
	private int weekNum = 0;
	private Button moreResultsButton;
	private TextView resultsFromTextView;
	/**
	 * Lower bound of the movement search, starting at the location's searched-back-to time and
	 * moving seven days earlier on each more-results press.
	 */
	private Calendar dateFrom;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minipark_movements_screen);
       
        adapterListener = this;
        
        getMiniParkSessionPrice = new PbtRemoteCall(this, PbtRemoteCall.PBT_GET_MINI_PARK_SESSION_PRICE);
	    getMoreMiniParkMovements = new PbtRemoteCall(this, PbtRemoteCall.PBT_GET_MORE_MINI_PARK_MOVEMENTS);
        
        Bundle bundle = getIntent().getExtras();
        
        miniParkLocation = new MiniParkLocation();
        miniParkLocation = bundle.getParcelable("com.evvanex.model.MiniParkLocation");
        
        // Overwrites the static credential shared with PBTMainScreen with the one in this intent;
        // goToMiniParkPaymentScreen forwards that same static value.
        PBTMainScreen.userCredential = new UserCredential();
		PBTMainScreen.userCredential = bundle.getParcelable("com.evvanex.model.UserCredential");
        
		adapter = new MiniParkMovementListAdapter(this, miniParkLocation, adapterListener);
		
		lView = (ListView) findViewById(R.id.mini_park_movement_list);
		resultsFromTextView = (TextView)findViewById(R.id.results_from);
		moreResultsButton = (Button) findViewById(R.id.more_movement_button);
		
		lView.setAdapter(adapter);
		
		dateFrom = new GregorianCalendar();
		// getDateSearchedBackToo is read as epoch milliseconds, both for dateFrom and for the
		// label.
		dateFrom.setTime(new Date(miniParkLocation.getDateSearchedBackToo()));
		resultsFromTextView.setText(getString(R.string.results_from) + Utils.dateToDisplayString(new Date(miniParkLocation.getDateSearchedBackToo())));
		
		setListeners();
	}
	
	private void setListeners(){
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{   
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) 
			{
				// Items are cast to Movement, and the toast shows that object's toString.
				Movement movement = (Movement) adapterView.getItemAtPosition(position);
			    Toast.makeText(PBTMiniParkMovementsScreen.this, movement.toString(), Toast.LENGTH_SHORT).show();
			}
		});
		
		moreResultsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callMoreGetMiniParkMovementList();
			}
		});
	}
	
	public void backToParentScreen(View v){
		finish();
	}
	
	@Override
	public void miniBackMovementButtonPressed(MiniParkLocation miniParkLocation)
	{
		// The parameter shadows the field: the request uses the argument's location id and entry
		// time, while the success handler updates the field miniParkLocation. The exit time is the
		// device's current time.
		Date entryDatetime = new Date(miniParkLocation.getEntryDatetimeMillisecond());
		Date exitDatetime = new Date();			
		
		List<String> httpKeyList = new ArrayList<String>();
		
		// Values are joined with "#" in the same order as the keys added below (locationId,
		// entryTime, exitTime); location 42 gives "42#<entry>#<exit>", so the two lists must
		// change together.
		String searchString = miniParkLocation.getLocationId()+
				"#" + Utils.dateToString(entryDatetime)+"#"+Utils.dateToString(exitDatetime);
		httpKeyList.add("locationId");
		httpKeyList.add("entryTime");
		httpKeyList.add("exitTime");
		getMiniParkSessionPrice.setHttpKeyList(httpKeyList);
		
		getMiniParkSessionPrice.setProgressDialogTitle(getString(R.string.dtitle_load_minipark_movements));			
		getMiniParkSessionPrice.setInBackground(false);
		getMiniParkSessionPrice.StartCall(this,searchString, getMiniParkSessionPrice.getPBT_URL()+ getString(R.string.PBT_GET_MINIPARK_SESSION_PRICE));
	}
	
	public void goToMiniParkPaymentScreen(){	
		Intent intent = new Intent(this, PBTMiniParkPaymentScreen.class);
		// Put after the price reply has been written into miniParkLocation, so the payment screen
		// receives the quoted amount and exit time.
		intent.putExtra("com.evvanex.model.MiniParkLocation", miniParkLocation);
		intent.putExtra("com.evvanex.model.UserCredential", PBTMainScreen.userCredential);
		startActivity(intent);
	}
	
	public void getMiniParkSessionPriceCallNetWorkErrorDidFinish(){
		Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));
	}
	
	public void getMiniParkSessionPriceCallErrorDidFinish(){
		Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));
	}
	
	public void getMiniParkSessionPriceCallDidFinish(String results){
		try {
			JSONObject responseJsonData = new JSONObject(results);
			int responseCode = responseJsonData.getInt("responseCode");
			String responseResult = ValidationUtils.jsonToString(responseJsonData, "result");
			
			if (responseCode == Constants.RESPONSE_CODE_SUCCESS) {
				
				JSONObject responseResultData = new JSONObject(responseResult);
				
				int amountPayable 		 = ValidationUtils.jsonToInt(responseResultData, "amountPayable");
				long validUntil  = ValidationUtils.jsonToLong(responseResultData, "validUntil");
				
				miniParkLocation.setAmountToPay(amountPayable);
				// validUntil is multiplied by 1000, so the reply value is read as seconds and
				// stored as milliseconds; 3600 becomes 3600000.
				miniParkLocation.setExitDatetimeMillisecond(validUntil*1000);
				
				goToMiniParkPaymentScreen();			
				
			}else if( responseCode == Constants.INVALID_REG_CHARS_CODE ){
				Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_invalid_carreg));
			}else if( responseCode == Constants.INVALID_REG_LENGTH_CODE){
				Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_invalid_carreg));
			}else{
				Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));
			}
		} catch (JSONException e) {
			Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));
		}catch (Exception exc){
			// Any other exception is logged before the same load failure alert.
			Utils.log("Exception = "+exc.toString());
			Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));
		}
	}
	
	public void callMoreGetMiniParkMovementList()
	{
		// dateFrom moves back before the request and is not restored if the request fails, so
		// every press widens the window by seven more days; a start of day 20 becomes day 13, then
		// day 6.
		dateFrom.add(Calendar.DAY_OF_MONTH, -7);
		List<String> httpKeyList = new ArrayList<String>();
		
		// Values follow the key order carReg, locationId, entryTime, with dateFrom as the entry
		// time.
		String searchString = miniParkLocation.getCarReg()+
				"#" + miniParkLocation.getLocationId()+"#"+Utils.dateToString(dateFrom.getTime());
		httpKeyList.add("carReg");
		httpKeyList.add("locationId");
		httpKeyList.add("entryTime");
		
		
		getMoreMiniParkMovements.setHttpKeyList(httpKeyList);
		
		getMoreMiniParkMovements.setProgressDialogTitle(getString(R.string.dtitle_load_minipark_movements));			
		getMoreMiniParkMovements.setInBackground(false);
		getMoreMiniParkMovements.StartCall(this,searchString, getMoreMiniParkMovements.getPBT_URL()+ getString(R.string.PBT_GET_MINIPARK_MOVEMENTS));		
	}
	
	public void getMoreMiniParkMovementsCallNetWorkErrorDidFinish(){
		Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));
	}
	
	public void getMoreMiniParkMovementsCallErrorDidFinish(){
		Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));
	}
	
	public void getMoreMiniParkMovementsCallDidFinish(String results){
		try {
			JSONObject responseJsonData = new JSONObject(results);
			int responseCode = responseJsonData.getInt("responseCode");
			String responseResult = ValidationUtils.jsonToString(responseJsonData, "result");
			
			if (responseCode == Constants.RESPONSE_CODE_SUCCESS) {
				
				// The label moves to the new dateFrom on any success code, even when no new
				// movements are found below.
				resultsFromTextView.setText(getString(R.string.results_from) + Utils.dateToDisplayString(dateFrom.getTime()));
				
				JSONObject responseResultData = new JSONObject(responseResult);
				List <Movement> movementList = new ArrayList <Movement>();
				Movement movement;
				
				JSONArray movements = responseResultData.getJSONArray("movements");
				
				//If number of movements is equal to that already in miniParkLocation
				//Then we have reached the end back in time
				if(miniParkLocation.getMovementList().size() >= movements.length()){
					Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_couldnt_find_more_entries));
				}else{
					// The reply is built into a new list that replaces the current one, not
					// appended to it; with 5 movements shown, a reply of 5 shows the
					// no-more-entries alert while a reply of 8 becomes the full list of 8.
					for(int i=0; i<movements.length(); i++){
						movement = new Movement();
								
						JSONObject jsonMovement = movements.getJSONObject(i);
						movement.setSessionKey(ValidationUtils.jsonToInt(jsonMovement, "sessionKey"));
						movement.setVrm(ValidationUtils.jsonToString(jsonMovement, "vrm"));
						movement.setMatchScore(ValidationUtils.jsonToInt(jsonMovement, "matchScore"));
						movement.setEntryTime(ValidationUtils.jsonToLong(jsonMovement, "entryTime"));					
						
						String byteArrToString = ValidationUtils.jsonToString(jsonMovement, "image");
						// The image field is Base64 text, decoded to bytes, and its length is
						// stored next to the bytes.
						byte[] byteArray  = Base64.decode(byteArrToString, Base64.DEFAULT);
						 
						movement.setByteArrayLength(byteArray.length);				
						movement.setImage(byteArray);				
						
						movementList.add(movement);
					}
					
					// Unlike validUntil in the price reply, fromTime is used as milliseconds with
					// no scaling and becomes the location's entry time.
					long fromTime = ValidationUtils.jsonToLong(responseResultData, "fromTime");
					int convenienceFee = ValidationUtils.jsonToInt(responseResultData, "convenienceFee");
					
					Date entryDateTime = new Date(fromTime);
					
					miniParkLocation.setEntryDatetimeMillisecond(entryDateTime.getTime());
					miniParkLocation.setConvenienceFee(convenienceFee);
					miniParkLocation.setMovementList(movementList);
					
					updateListAdapter();
				}
			}else if( responseCode == Constants.INVALID_REG_CHARS_CODE ){
				Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_invalid_carreg));
			}else if( responseCode == Constants.INVALID_REG_LENGTH_CODE){
				Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_invalid_carreg));
			}else{
				// Any other response code here is reported as no more entries, not as a load
				// failure.
				Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_couldnt_find_more_entries));
			}
		} catch (JSONException e) {
			Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));
		}catch (Exception exc){
			Utils.log("Exception = "+exc.toString());
			Utils.showAlertOk(this, getString(R.string.dialog_name), getString(R.string.dialog_load_mini_park_failed));
		}
	}
	
	/**
	 * A new adapter is built from the updated location instead of refreshing the old one, since
	 * the adapter takes the location when it is created.
	 */
	private void updateListAdapter(){
		adapter = new MiniParkMovementListAdapter(this, miniParkLocation, adapterListener);
		lView.setAdapter(adapter);
	}
}
