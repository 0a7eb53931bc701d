/*
 * Lists every parking location by name, lets the user jump to one through an auto-complete box,
 * and from a row either starts parking there or shows it on the map. loadLocationData reads all
 * locations from DBAdapter in name order. It fills the static PBTMainScreen arrays
 * LOCATIONS_NAME_CODE and SHOWONPBT_INT and derives PBTLOCATIONS_NAME_CODE from them. onCreate
 * runs it before showLocations and the search adapter read those arrays. processParking picks the
 * next screen by the payment type the location allows, going through login for MiniPark and
 * continuing in onActivityResult; goMap either opens the map or, when this list was opened from
 * the map, hands the chosen entry back as a result.
 */
package com.evvanex;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evvanex.model.DesignaLocation;
import com.evvanex.model.MiniParkLocation;
import com.evvanex.model.VarioflexLocation;
import com.evvanex.utils.Utils;

public class PBTLocationListScreen extends ListActivity {
    private AutoCompleteTextView searchBox;
    private Button sign_btn;
    private ImageButton back_btn;
    private ListView list;
    /**
     * Index into LOCATIONS_NAME_CODE of the last search pick; getTarget can set it to the array
     * length when nothing matches.
     */
    private Integer listPosition = 0;
    private TableLayout list_search;
    private DBAdapter locationDBA;
    /**
     * Taken from the pageFromMap extra, false when it is absent; goMap uses it to choose between
     * returning a result and starting the map.
     */
    private Boolean pageFromMap;
    /**
     * Holds a MiniPark location code from the login request in processParking until
     * onActivityResult uses it; empty otherwise.
     */
    private String locationCode = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.locationfulllist);
        ((AnalyticsSampleApp) getApplication()).getTracker(
                AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);
        pageFromMap = getIntent().getBooleanExtra("pageFromMap", false);

        list_search = (TableLayout) findViewById(R.id.list_search);
        searchBox = (AutoCompleteTextView) findViewById(R.id.search_edit);
        sign_btn = (Button) findViewById(R.id.sign_btn);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        list = (ListView) findViewById(android.R.id.list);
        locationDBA = new DBAdapter(this);

        // Order matters: loadLocationData replaces the static arrays that showLocations and the
        // adapter below are built from.
        loadLocationData();
        showLocations();

        // The drop-down offers the same "name / code" strings as the list rows, which is what lets
        // getTarget map a pick back to a row by its text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.auto_drop_down, PBTMainScreen.LOCATIONS_NAME_CODE);

        searchBox.setAdapter(adapter);

        searchBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                searchBox.setPadding(10, 0, 0, 0);
                searchBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

        });

        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View view,
                    int arg2, long arg3) {

                TextView v = (TextView) view;

                // Hides the soft keyboard once a suggestion is picked, so the row scrolled to next
                // is not covered by it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

                // The picked text is matched back to its index case-insensitively, and the list
                // scrolls to that row; with no match the index equals the array length.
                listPosition = getTarget(v.getText().toString());
                list.setSelection(listPosition);

            }

        });

        back_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }

        });

    }

    // process the parking
    public void processParking(View v) {

        // The clicked view sits in the same LinearLayout as the row's first child, the TextView
        // holding the "name / code" text.
        LinearLayout parentRow = (LinearLayout) v.getParent();
        TextView nameCode = (TextView) parentRow.getChildAt(0);
        String nameCodeText = nameCode.getText().toString();
        // The code is taken as the last four characters, for example "Quay / 1234" gives "1234".
        // Text shorter than seven characters throws StringIndexOutOfBoundsException.
        String name = nameCodeText.substring(0, nameCodeText.length() - 7);
        String code = nameCodeText.substring(nameCodeText.length() - 4);

        Intent intent = new Intent(this, PBTSelectPeriodScreen.class);
        intent.putExtra("name", name);
        intent.putExtra("code", code);

        // All three lookups share one open and close of the database; each returned object then
        // reports whether its own payment type is allowed.
        locationDBA.open();
        VarioflexLocation vlocation = locationDBA.fetchVarioflexLocationByLocationCode(code);
        DesignaLocation designaLocation = locationDBA.fetchDesignaLocationByLocationCode(code);
        MiniParkLocation miniParkLocation = locationDBA.fetchMiniParkLocationByLocationCode(code);
        locationDBA.close();
        
        boolean isVarioflexAllowed,isDesignaAllowed,isMiniParkAllowed;
        
        // Only a value of 1 means allowed; any other value counts as not allowed.
        if(vlocation.getIsVarioflexAllowed()==1){
            isVarioflexAllowed=true;
        }
        else{
            isVarioflexAllowed=false;
        }
        
        if(designaLocation.getIsDesignaAllowed()==1){
            isDesignaAllowed=true;
        }
        else{
            isDesignaAllowed=false;
        }
        
        if(miniParkLocation.getIsMiniParkAllowed()==1 ){
            isMiniParkAllowed=true;
        } else{
            isMiniParkAllowed=false;
        }

        // Priority is Varioflex, then Designa, then MiniPark, so a location allowing both Designa
        // and MiniPark opens the Designa screen; with none allowed, the period selection screen
        // gets the name and code extras.
        if (isVarioflexAllowed) {            
            Intent intentVarioflex = new Intent(this,PBTTicketNubmerScreen.class);
            intentVarioflex.putExtra("com.evvanex.model.VarioflexLocation", vlocation);
            startActivity(intentVarioflex);
        }
        else if (isDesignaAllowed) {
            Intent intentDesigna = new Intent(this,PBTDesignaCardNumberScreen.class);
            intentDesigna.putExtra("com.evvanex.model.DesignaLocation", designaLocation);
            startActivity(intentDesigna);
        }      
        
        else if (isMiniParkAllowed) {
            // MiniPark needs a logged-in user, so login is started with request code 7 and the
            // code is kept in locationCode for onActivityResult; the list stays open until then.
            if (!PBTMainScreen.userCredential.isLogin()) {
                locationCode = code;
                startActivityForResult(new Intent(this, PBTLoginScreen.class), 7);
                return;
            } else {
                Intent intentMiniPark = new Intent(this, PBTMiniParkCarRegScreen.class);
                intentMiniPark.putExtra("com.evvanex.model.MiniParkLocation", miniParkLocation);
                startActivity(intentMiniPark);
            }
        }
        else {
            PBTSelectPeriodScreen.setLocationLoaded(false);
            startActivity(intent);
        }       
        // The list closes in every branch but the login.
        finish();           

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the login that a MiniPark location asked for, its car registration screen opens.
        if (resultCode == RESULT_OK && requestCode == 7 && PBTMainScreen.userCredential.isLogin()) {
            // The MiniPark location is fetched again by the kept code rather than carried over
            // from processParking.
            locationDBA.open();
            Intent intentMiniPark = new Intent(this, PBTMiniParkCarRegScreen.class);
            intentMiniPark.putExtra("com.evvanex.model.MiniParkLocation",
                    locationDBA.fetchMiniParkLocationByLocationCode(locationCode));
            locationDBA.close();
            startActivity(intentMiniPark);
            // Closing here matches the other branches of processParking, which close the list
            // after starting the next screen.
            finish();
        }
    }

    public void goMap(View v) {
        LinearLayout parentRow = (LinearLayout) v.getParent();
        TextView nameCode = (TextView) parentRow.getChildAt(0);
        String nameCodeText = nameCode.getText().toString();

        Bundle bundle = new Bundle();
        // The whole "name / code" row text is sent under code_for_map, not just the code.
        bundle.putString("code_for_map", nameCodeText);

        Intent intent = new Intent(this, PBTMapScreen.class);
        intent.putExtras(bundle);
        // Without pageFromMap a new map screen starts and this list closes; with it, the entry
        // goes back to the caller through setResult before finishing.
        if (!pageFromMap) {
            startActivity(intent);
            finish();
        } else {
            Utils.log("nameCode:" + nameCodeText);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /** Fills the list with all locations */
    private void showLocations() {

        // Each row uses the entry at the same index in LOCATIONS_NAME_CODE and SHOWONPBT_INT, so
        // both arrays have to keep the same length and order, as loadLocationData fills them.
        setListAdapter(new MyArrayAdapter(this,
                R.layout.row_full_location_list, R.id.locationNameCode,
                PBTMainScreen.LOCATIONS_NAME_CODE,
                PBTMainScreen.SHOWONPBT_INT));

    }

    /** Creating Menu */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu3, menu);
        return true;
    }

    /** On Selecting menu item */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

        // Only the help item is handled; any other id returns false so default menu handling
        // applies.
        case R.id.helps:
            startActivity(new Intent(this, PBTHelpScreen.class));
            return true;

        default:
            return false;
        }
    }

    public void showLogin(View v) {
        Intent intent = new Intent(this, PBTLoginScreen.class);

        // onActivityResult acts only on request code 7, so returning from this login with code 0
        // triggers nothing here.
        startActivityForResult(intent, 0);
    }

    public void setWelcome() {
        sign_btn.setVisibility(View.INVISIBLE);
    }

    public void showSignOut() {
        sign_btn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    public void showSearchBox() {
        list_search.setVisibility(View.VISIBLE);
        // Height switches between WRAP_CONTENT and 0 together with visibility, because INVISIBLE
        // alone still reserves the row's space in the layout.
        ViewGroup.LayoutParams mySearchLayout = list_search.getLayoutParams();
        mySearchLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        list_search.setLayoutParams(mySearchLayout);

    }

    public void hideSearchBox() {
        list_search.setVisibility(View.INVISIBLE);

        ViewGroup.LayoutParams mySearchLayout = list_search.getLayoutParams();
        mySearchLayout.height = 0;
        list_search.setLayoutParams(mySearchLayout);

    }

    /**
     * Linear case-insensitive search returning the first matching index, or the array length when
     * there is none, for example 3 for a three-entry array.
     */
    public int getTarget(String selectedLocation) {
        int i = 0;

        for (i = 0; i < PBTMainScreen.LOCATIONS_NAME_CODE.length; i++) {
            if (selectedLocation
                    .equalsIgnoreCase(PBTMainScreen.LOCATIONS_NAME_CODE[i])) {
                break;
            }
        }

        return i;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key reveals the search row and focuses the box; the event still reaches the
        // superclass, so its default handling also runs.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            showSearchBox();
            searchBox.requestFocus();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads all locations from the database into the shared name/code arrays
     */
    public void loadLocationData() {
        // Rows come ordered by name, which fixes the order of every array filled below.
        locationDBA.openRead();
        int pbtCount = 0;
        Cursor cursor = locationDBA
                .fetchAllLocationsByOrder("name ASC");
        // Both arrays are sized to the row count and filled through the same index i, one slot per
        // row.
        PBTMainScreen.LOCATIONS_NAME_CODE = new String[cursor.getCount()];
        PBTMainScreen.SHOWONPBT_INT = new int[cursor.getCount()];

        int i = 0;
        String code, name;
        Double lati, longi;
        int showOnPbt;
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            // Coordinates are read as text and parsed to Double, then compared to 0 after
            // unboxing.
            lati = Double.valueOf(cursor.getString(1));
            longi = Double.valueOf(cursor.getString(2));
            code = cursor.getString(3);
            name = cursor.getString(4);
            showOnPbt = cursor.getInt(5);

            // Stored as "name / code", the format processParking splits and getTarget matches.
            PBTMainScreen.LOCATIONS_NAME_CODE[i] = name + " / " + code;
            PBTMainScreen.SHOWONPBT_INT[i] = showOnPbt;

            // locations with coordinates are marked as shown on the map
            if (lati != 0 && longi != 0) {
                // Flag 2 replaces the stored value, and pbtCount sizes the array built below; a
                // location with either coordinate exactly 0 keeps its stored flag.
                PBTMainScreen.SHOWONPBT_INT[i] = 2;
                pbtCount++;

            }

            i++;
            cursor.moveToNext();

        }

        // Second pass copies, in name order, each entry whose flag is 2 into
        // PBTLOCATIONS_NAME_CODE.
        PBTMainScreen.PBTLOCATIONS_NAME_CODE = new String[pbtCount];
        int locationcount = 0;
        for (int k = 0; k < PBTMainScreen.LOCATIONS_NAME_CODE.length; k++) {
            if (PBTMainScreen.SHOWONPBT_INT[k] == 2) {
                PBTMainScreen.PBTLOCATIONS_NAME_CODE[locationcount] = PBTMainScreen.LOCATIONS_NAME_CODE[k];
                locationcount++;
            }
        }
        cursor.close();
        locationDBA.close();
    }

}
