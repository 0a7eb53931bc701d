/*
 * Shows parking locations from the local database as pins on a Google map, with a search box, a
 * button to return to the user's position and a link to a location list. onCreate reads all
 * locations once and fills the autocomplete list from them. It then works out a starting position
 * from the default resource coordinates and the last known GPS or network fix, and builds the map
 * and its markers. The search box, the list screen's result and location updates all resolve a
 * chosen entry to a marker through getTarget, which uses the four-character code at the end of
 * "name / code" strings. Tapping a marker's info window looks that code up in three location
 * tables and opens the screen of the first type allowed.
 */
package com.evvanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evvanex.model.DesignaLocation;
import com.evvanex.model.MapLocation;
import com.evvanex.model.MiniParkLocation;
import com.evvanex.model.VarioflexLocation;
import com.evvanex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PBTMapScreen extends FragmentActivity implements
		OnInfoWindowClickListener, OnMarkerClickListener, OnFocusChangeListener {

	private GoogleMap map; // Might be null if Google Play services APK is not
							// available.
	String[] mapViewChoice;
	private MapView mapView;
	private double defaultLat, defaultLon;
	/**
	 * Starts at the default coordinates from resources and is replaced by setLastKnownLocation
	 * whenever a non-zero fix exists; the initial camera, location updates and the
	 * current-location button all read it.
	 */
	private LatLng MYLOCATION;
	private AutoCompleteTextView searchBox;
	private String searchHintText;
	private ImageButton search_btn, currentLocation_btn, back_btn,
			map_location_list_btn;

	// for parkbytext database
	private DBAdapter dbAdapter;
	/**
	 * Filled by loadLocationList in ascending name order, including locations that are not shown
	 * on the map.
	 */
	private List<MapLocation> mapLocationList;
	/**
	 * Holds markers only for locations whose isShowOnMap is true, added in the order of
	 * mapLocationList.
	 */
	private List<Marker> markerList;
	/**
	 * Holds "name / code" strings for the autocomplete adapter, one per location shown on the map.
	 */
	private List<String> searchBoxList;

	private LatLng targetGeoPoint = null;

	// Removed from the location manager when the screen is destroyed.
	private LocationListener locationListener;

	// for the first of Zoom to your location
	private int the_first_open_map = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		AnalyticsSampleApp application = (AnalyticsSampleApp) getApplication();
		application
				.getTracker(AnalyticsSampleApp.TrackerName.GLOBAL_TRACKER, this);

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		searchBox = (AutoCompleteTextView) findViewById(R.id.search_edit);
		search_btn = (ImageButton) findViewById(R.id.search_btn);
		currentLocation_btn = (ImageButton) findViewById(R.id.currentLocation_btn);
		map_location_list_btn = (ImageButton) findViewById(R.id.map_location_list_btn);

		searchHintText = getString(R.string.map_search_hint);

		dbAdapter = new DBAdapter(this);
		mapLocationList = new ArrayList<MapLocation>();
		searchBoxList = new ArrayList<String>();
		markerList = new ArrayList<Marker>();

		// load all locations into the list
		loadLocationList();

		// The adapter is built after loadLocationList so it wraps the already filled
		// searchBoxList.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.auto_drop_down, searchBoxList);

		searchBox.setAdapter(adapter);

		// Get location status
		final LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPS = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNETWORK = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// if no location provider is enabled, ask the user to turn one on
		if (!isGPS && !isNETWORK) {
			// Only a dialog is shown; onCreate carries on, so the map is still built while the
			// dialog is open.
			gotoLocationService();
		}

		// The default coordinates are string resources parsed as doubles; a non-numeric value
		// would throw NumberFormatException here.
		defaultLat = Double.parseDouble(getResources().getString(
				R.string.ZOOM_LAT));
		defaultLon = Double.parseDouble(getResources().getString(
				R.string.ZOOM_LONG));

		MYLOCATION = new LatLng(defaultLat, defaultLon);

		// Runs before setUpMapIfNeeded so the map's first camera position uses the last known fix
		// rather than the default whenever one exists.
		setLastKnownLocation(locationManager);

		// Initialize the Maps API
		MapsInitializer.initialize(getApplicationContext());

		setUpMapIfNeeded();

		// Without a map no markers are added, markerList stays empty and getTarget then returns
		// null for every search.
		if (map != null) {
			loadLocationsForMap();
		}

		// Define a listener that responds to location updates
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Called when a new location is found by the GPS or network
				// location provider.

				setLastKnownLocation(locationManager);

				// For the first of Zoom to your location.
				if (the_first_open_map == 0 && map != null) {
					// The counter stays 0 until both latitude and longitude of MYLOCATION differ
					// from the defaults, so each update before a real fix moves the camera again;
					// a fix that matches the default longitude but not the latitude still leaves
					// it at 0.
					map.animateCamera(CameraUpdateFactory.newLatLng(MYLOCATION));
					if (MYLOCATION.latitude != defaultLat
							&& MYLOCATION.longitude != defaultLon) {
						the_first_open_map++;
					}

					// Re-applies the "code_for_map" extra of the launching intent while the camera
					// follows the user, so a location chosen before the map opened is centred
					// again; later updates leave the camera where the user moved it.
					zoomToSelectedLocation(getIntent());
				}
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};

		// Both providers report to the same listener at most every 30000 ms with no minimum
		// distance; onDestroy removes the listener.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				30000, 0, locationListener);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 30000, 0, locationListener);

		// back button
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PBTMapScreen.this.finish();
			}
		});

		searchBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the box clears the search icon and the hint text that the
				// current-location button writes into it as real text.
				searchBox.setPadding(10, 0, 0, 0);
				searchBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				searchBox.setText("");
			}
		});

		// go to the location list screen
		map_location_list_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PBTMapScreen.this,
						PBTLocationListScreen.class);
				intent.putExtra("pageFromMap", true);
				startActivityForResult(intent, 5);
			}
		});

		// auto complete drop down list
		searchBox.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView v = (TextView) view;
				// Rows are "name / code" strings such as "Harbour / B207"; getTarget uses only the
				// last four characters.
				String name_code = v.getText().toString();

				Marker selectedMarker = getTarget(name_code);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search_btn.getWindowToken(), 0);

				// A null result happens only when markerList is empty; the keyboard is hidden
				// either way.
				if (selectedMarker != null) {
					map.animateCamera(CameraUpdateFactory
							.newLatLng(selectedMarker.getPosition()));
					selectedMarker.showInfoWindow();
				}
			}
		});

		currentLocation_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the search icon and hint text and moves the camera to the user's
				// location.
				searchBox.setCompoundDrawablesWithIntrinsicBounds(
						android.R.drawable.ic_menu_search, 0, 0, 0);
				// The hint is written as text, not as a hint, which is why the search box click
				// handler clears it before typing.
				searchBox.setText(searchHintText);
				if (map != null) {
					map.animateCamera(CameraUpdateFactory.newLatLng(MYLOCATION));
				}
			}
		});

	}

	/**
	 * This is where we can add markers or lines, add listeners or move the
	 * camera.
	 * <p>
	 * This should only be called once and when we are sure that {@link #map} is
	 * not null.
	 */
	private void setUpMap() {
		map.getUiSettings().setZoomControlsEnabled(true);
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.animateCamera(CameraUpdateFactory.zoomTo(16));
		map.setMyLocationEnabled(true);
		// moveCamera jumps straight to MYLOCATION at zoom 16, so the user starts there whatever
		// the zoom animation just before it did.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(MYLOCATION, 16));

		map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Titles are built as "name / code" in loadLocationsForMap, so "Harbour / B207"
				// splits into "Harbour " and " B207", which are trimmed to "Harbour" and "B207".
				String[] namecode = marker.getTitle().split("/");
				Intent intent = new Intent(PBTMapScreen.this,
						PBTSelectPeriodScreen.class);
				intent.putExtra("name", namecode[0].trim());
				intent.putExtra("code", namecode[1].trim());

				// All three lookups use the same code, and the adapter is closed before any screen
				// starts.
				dbAdapter.open();
				VarioflexLocation vlocation = dbAdapter
						.fetchVarioflexLocationByLocationCode(namecode[1]
								.trim());
				DesignaLocation designaLocation = dbAdapter
						.fetchDesignaLocationByLocationCode(namecode[1].trim());
				MiniParkLocation miniParkLocation = dbAdapter
						.fetchMiniParkLocationByLocationCode(namecode[1].trim());
				dbAdapter.close();

				boolean isVarioflexAllowed = false;
				boolean isDesignaAllowed = false;
				boolean isMiniParkAllowed = false;

				if (vlocation.getIsVarioflexAllowed() == 1) {
					isVarioflexAllowed = true;
				}

				if (designaLocation.getIsDesignaAllowed() == 1) {
					isDesignaAllowed = true;
				}

				if (miniParkLocation.getIsMiniParkAllowed() == 1) {
					isMiniParkAllowed = true;
				}

				// Varioflex wins over Designa, which wins over MiniPark; the prepared
				// select-period intent runs only when none of the three is allowed.
				if (isVarioflexAllowed) {
					Intent intentVarioflex = new Intent(PBTMapScreen.this,
							PBTTicketNubmerScreen.class);
					intentVarioflex.putExtra(
							"com.evvanex.model.VarioflexLocation", vlocation);
					PBTMapScreen.this.startActivity(intentVarioflex);
				} else if (isDesignaAllowed) {
					Intent intentDesigna = new Intent(PBTMapScreen.this,
							PBTDesignaCardNumberScreen.class);
					intentDesigna.putExtra("com.evvanex.model.DesignaLocation",
							designaLocation);
					PBTMapScreen.this.startActivity(intentDesigna);
				} else if (isMiniParkAllowed) {
					// MiniPark needs a logged-in user; without one the login screen is started
					// with request code 7 instead of the car registration screen.
					if (!PBTMainScreen.userCredential.isLogin()) {
						PBTMapScreen.this.startActivityForResult(new Intent(
								PBTMapScreen.this, PBTLoginScreen.class), 7);
					} else {
						Intent intentDesigna = new Intent(PBTMapScreen.this,
								PBTMiniParkCarRegScreen.class);
						intentDesigna.putExtra(
								"com.evvanex.model.MiniParkLocation",
								miniParkLocation);
						PBTMapScreen.this.startActivity(intentDesigna);
					}

				} else {
					// set to force reloading
					PBTSelectPeriodScreen.setLocationLoaded(false);
					PBTMapScreen.this.startActivity(intent);
				}
			}
		});

		map.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				map.animateCamera(CameraUpdateFactory.newLatLng(marker
						.getPosition()));
				marker.showInfoWindow();
				// Returning true consumes the click, so the map's default marker handling is
				// skipped and this handler's centering and info window are the only effect.
				return true;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 5 is the location list, started from the list button or the menu; its result
		// extras carry "code_for_map" for zoomToSelectedLocation.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 5) {
				zoomToSelectedLocation(data);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	@Override
	protected void onDestroy() {
		// Removes the listener registered in onCreate for both providers so updates no longer
		// reach this finished activity.
		super.onDestroy();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE))
				.removeUpdates(locationListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
	}

	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mapView.getWindowToken(), 0);
	}

	public String getCode(String namecode) {
		// Takes the last four characters, e.g. "Harbour / B207" gives "B207"; a string shorter
		// than four characters throws StringIndexOutOfBoundsException.
		return namecode.substring(namecode.length() - 4);
	}

	/**
	 * Returns the marker whose location code matches ignoring case; if markers exist but none
	 * matches, the first marker is returned, and null comes back only when markerList is empty.
	 */
	public Marker getTarget(String namecode) {

		String code = getCode(namecode);
		Marker theMarker = null;

		if (markerList.size() > 0) {
			theMarker = markerList.get(0);

			for (int i = 0; i < markerList.size(); i++) {

				// The location and the marker are read at the same index i, and the loop runs for
				// markerList's size.
				MapLocation tempLocation = mapLocationList.get(i);
				Marker tempMarker = markerList.get(i);

				if (code.equalsIgnoreCase(tempLocation.getCode())) {
					theMarker = tempMarker;
					break;
				}

			}
		}

		return theMarker;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		int id = item.getItemId();

		// The menu offers the map type dialog, the location list for a result (request 5, as with
		// the list button) and help; other items return false so the system handles them.
		if (id == R.id.view) {
			setMapViewDialog();
		} else if (id == R.id.locations) {
			Intent intent = new Intent(PBTMapScreen.this,
					PBTLocationListScreen.class);
			intent.putExtra("pageFromMap", true);
			startActivityForResult(intent, 5);
		} else if (id == R.id.helps) {
			startActivity(new Intent(PBTMapScreen.this, PBTHelpScreen.class));
		} else {
			processed = false;
		}

		return processed;
	}

	private void setMapViewDialog() {
		new AlertDialog.Builder(PBTMapScreen.this)
				.setTitle(R.string.set_view_title)
				.setItems(R.array.viewMap,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i) {

								mapViewChoice = getResources().getStringArray(
										R.array.viewMap);

								// The chosen entry is matched by its text, so entries other than
								// "Map" and "Satellite" leave the map type unchanged.
								if (map == null) {
									return;
								} else if (mapViewChoice[i].equals("Map")) {
									map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
								} else if (mapViewChoice[i]
										.equals("Satellite")) {
									map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
								}
							}
						}).show();
	}

	/**
	 * Empty; the map uses the anonymous listeners set in setUpMap, not this activity's own
	 * implementations.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	/**
	 * Display dialog for asking users, "To use google map, GPS or NETWORK
	 * service must be enabled.".
	 */
	public void gotoLocationService() {
		// The "Ok" button, in the negative slot, opens the system location settings; "Cancel", in
		// the positive slot, closes the map screen.
		new AlertDialog.Builder(PBTMapScreen.this)
				.setMessage(
						"To use google map, GPS or NETWORK service must be enabled.")
				.setTitle("Location Services")
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intentSetting = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intentSetting);
					}
				})
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						}).show();
	}

	/**
	 * Sets the last known location information, preferring GPS over NETWORK.
	 */
	private void setLastKnownLocation(LocationManager locationManager) {

		// Check NETWORK first
		if (locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
			double lat = locationManager.getLastKnownLocation(
					LocationManager.NETWORK_PROVIDER).getLatitude();
			double longi = locationManager.getLastKnownLocation(
					LocationManager.NETWORK_PROVIDER).getLongitude();

			// A coordinate of exactly zero on either axis is treated as no fix and leaves
			// MYLOCATION as it was.
			if (lat != 0 && longi != 0) {
				MYLOCATION = new LatLng(lat, longi);
			}
		}

		// GPS will override NETWORK
		if (locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
			double lat = locationManager.getLastKnownLocation(
					LocationManager.GPS_PROVIDER).getLatitude();
			double longi = locationManager.getLastKnownLocation(
					LocationManager.GPS_PROVIDER).getLongitude();

			// Running second, a usable GPS fix replaces the network one; with neither, MYLOCATION
			// keeps its previous value.
			if (lat != 0 && longi != 0) {
				MYLOCATION = new LatLng(lat, longi);
			}
		}

	}

	/**
	 * Sets up the map if it is possible to do so (i.e., the Google Play
	 * services APK is correctly installed) and the map has not already been
	 * instantiated. This will ensure that we only ever call
	 * {@link #setUpMap()} once when {@link #map} is not null.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (map == null) {
			// Try to obtain the map from the SupportMapFragment.
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (map != null) {
				setUpMap();
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	/**
	 * Zoom to the selected location by giving the code
	 * 
	 * @param intent intent whose extras hold the "code_for_map" value
	 */
	private void zoomToSelectedLocation(Intent intent) {
		// A null intent does nothing; an intent without extras only writes a log line.
		if (intent != null) {
			Bundle mapcode = intent.getExtras();

			if (mapcode != null) {
				String code_for_map = mapcode.getString("code_for_map");
				Utils.log("zoomToSelectedLocation code_for_map:"
						+ code_for_map);
				// The code goes through getTarget, so it must end in the four-character location
				// code.
				Marker theMarker = getTarget(code_for_map);

				if (theMarker != null) {
					map.animateCamera(CameraUpdateFactory
							.newLatLng(new LatLng(theMarker.getPosition().latitude, theMarker.getPosition().longitude)));
					theMarker.showInfoWindow();
				}
			} else {
				Utils.log("mapcode is null");
			}
		}
	}

	/**
	 * Show the markers of the loaded locations on the map
	 */
	private void loadLocationsForMap() {

		for (int i = 0; i < mapLocationList.size(); i++) {
			MapLocation theLocation = mapLocationList.get(i);

			// Locations hidden from the map get no marker, so markerList can be shorter than
			// mapLocationList.
			if (theLocation.isShowOnMap()) {
				// This "name / code" title format is what onInfoWindowClick splits on "/" and what
				// getCode slices.
				Marker theMarker = map.addMarker(new MarkerOptions()
						.position(theLocation.getLatLng())
						.title(theLocation.getName() + " / " + theLocation.getCode())
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.parkbytextpin)));
				markerList.add(theMarker);
			}
		}
	}
	
	/**
	 * Loads all the location list.
	 */
	private void loadLocationList() {
		dbAdapter.open();
		// Replaces the empty list created in onCreate with the database result, sorted ascending
		// by name.
		mapLocationList = dbAdapter.fetchMapLocationsByOrderName("ASC");
		dbAdapter.close();

		for (int i = 0; i < mapLocationList.size(); i++) {
			MapLocation theLocation = mapLocationList.get(i);

			if (theLocation.isShowOnMap()) {
				// Uses the same filter and format as the markers, so the search box offers only
				// locations that have a pin.
				searchBoxList.add(theLocation.getName() + " / " + theLocation.getCode());
			}
		}
	}
	
}
