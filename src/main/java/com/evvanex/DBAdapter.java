/*
 * Wraps one SQLite database for the app with insert, update, delete and query helpers for the
 * locations, systemLogin, update_flag, activation, quickParking, app_pass and usstate tables. Each
 * write goes through a ContentValues built by a private helper at the bottom. Callers must call
 * open() (writable) or openRead() before any table method, since those methods all use the db
 * field set there. Some queries hand back a raw Cursor for the caller to close; others read the
 * rows into model objects and close the cursor themselves. fillInLocations, fillInSystemLogin and
 * addAllStates insert fixed rows through the same enter methods.
 */
package com.evvanex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.evvanex.model.AppPass;
import com.evvanex.model.DesignaLocation;
import com.evvanex.model.MapLocation;
import com.evvanex.model.MiniParkLocation;
import com.evvanex.model.USState;
import com.evvanex.model.VarioflexLocation;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {

	/**
	 * Passed to every DBHelper this adapter builds.
	 */
	private Context context;
	/**
	 * Set by open() or openRead() and null until one of them runs, so a table method called first
	 * throws NullPointerException.
	 */
	private SQLiteDatabase db;
	/**
	 * Replaced on each open() or openRead(); close() closes only the helper from the latest call.
	 */
	private DBHelper dbHelper;

	public DBAdapter(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Returns this so calls can be chained, e.g. adapter.open().fetchActivation().
	 */
	public DBAdapter open() throws SQLException {
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Used before read-only queries, as the admin screen does before counting login rows.
	 */
	public DBAdapter openRead() throws SQLException {
		dbHelper = new DBHelper(context);
		db = dbHelper.getReadableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Coordinates are kept as text and later parsed with Double.valueOf by the list readers, so
	 * they must be numeric strings such as "51.508". The three int flags are stored as given, 0 or
	 * 1 in the seed data.
	 */
	public void enterLocation(String lat, String lng, String code, String name, int showOnPbt, 
							String locationId, int isVarioFlex, int isDesigna, int isMiniPark) {
		ContentValues initialValues = createContentValues(lat, lng, code, name, showOnPbt, locationId, 
												isVarioFlex, isDesigna, isMiniPark);
		db.insert("locations", null, initialValues);
	}

	/**
	 * Private, so fillInSystemLogin is the only way this class adds a login row.
	 */
	private void enterSystemLogin(String name, String password) {
		ContentValues initialValues = createContentValues(name, password);
		db.insert("systemLogin", null, initialValues);
	}
	
	/**
	 * Adds a new update_flag row rather than replacing one; updateLastUpdateDate changes an
	 * existing row by _id.
	 */
	public void enterUpdateDate(String update_date) {
		ContentValues initialValues = createContentValues(update_date);
		db.insert("update_flag", null, initialValues);
	}

	/**
	 * sms_code is left out of the new row and is filled in later by updateActivationSms.
	 */
	public void enterActivation(String msisdn, String api_code){
		ContentValues initialValues = createContentValueForApi(msisdn, api_code);
		db.insert("activation", null, initialValues);
	}
	

	/**
	 * Stores a saved favourite; isSavedFav finds these again by code and carReg.
	 */
	public void enterQuickParking(String code, String name, int type, int period, String car_reg){
		ContentValues initialValues = createContentValues(code, name, type, period, car_reg);
		db.insert("quickParking", null, initialValues);		
	}
	
	public void enterAppPass(AppPass thePass){
		ContentValues initialValues = createContentValueForAppPass(thePass);
		db.insert("app_pass", null, initialValues);	
	}
	
	public void enterState(int code, String name_long, String name_short, String car_reg){
		ContentValues initialValues = createContentValueForState(code, name_long, name_short, car_reg);
		db.insert("usstate", null, initialValues);		
	}
	
	/**
	 * rowId is concatenated into the where clause; if no row has that _id, nothing is deleted.
	 */
	public void removeQuickParking(int rowId){
		db.delete("quickParking", "_id"+"="+rowId, null);
	}
	
	
	public void fillInLocations(){
		// The car parks of the service, one row each; a location without coordinates is stored
		// with show flag 0, as the download does.
		enterLocation("51.508", "-0.1281", "2101", "Riverside", 1, "501", 0, 0, 0);
		enterLocation("51.5136", "-0.0984", "2102", "Market Street", 1, "502", 0, 0, 0);
		enterLocation("51.5033", "-0.1195", "2103", "Station Road", 1, "503", 0, 0, 0);
		enterLocation("51.5055", "-0.0754", "2104", "Harbour", 1, "504", 1, 0, 0);
		enterLocation("51.5081", "-0.0759", "2105", "Castle Gate", 1, "505", 0, 1, 0);
		enterLocation("51.5194", "-0.127", "2106", "Mill Lane", 1, "506", 0, 0, 1);
		enterLocation("0.0", "0.0", "2107", "Old Yard", 0, "507", 0, 0, 0);
	}

	/**
	 * Both values come from the given context's string resources, so the stored login follows the
	 * resources built into the app.
	 */
	public void fillInSystemLogin(Context context) {
		enterSystemLogin(context.getResources().getString(R.string.API_NAME), 
						context.getResources().getString(R.string.PASS_LIVE));
	}

	/**
	 * Rewrites all nine location columns of row rowId. Returns true when at least one row changed,
	 * and false when no row had that _id.
	 */
	public boolean updateLocation(long rowId, String lat, String lng, String drive, String code, String name,
							int showOnPbt, String locationId, int isVarioFlex, int isDesigna, int isMiniPark) {
		ContentValues args = createContentValues(lat, lng, code, name, showOnPbt, 
										locationId, isVarioFlex, isDesigna, isMiniPark);
		return db.update("locations", args, "_id" + "=" + rowId, null) > 0;
	}

	/**
	 * True only if a row with that _id existed and was changed.
	 */
	public boolean updateLastUpdateDate(long rowId, String last_update_date) {
		ContentValues args = createContentValues( last_update_date);
		return db.update("update_flag", args, "_id" + "=" + rowId, null) > 0;
	}
	
	public boolean updateActivationSms(long rowId, String sms_code){
		ContentValues args = createContentValueForSms(sms_code);
		return db.update("activation", args, "_id"+"="+rowId, null) > 0;
	}
	
	/**
	 * Replaces the is_lock text, which starts as "yes" on insert, with whatever string is passed.
	 */
	public boolean updateActivationLock(long rowId, String is_lock){
		ContentValues args = createContentValueForLock(is_lock);
		return db.update("activation", args, "_id"+"="+rowId, null) > 0;
	}

	public boolean deleteLocation(long rowId) {
		return db.delete("locations", "_id" + "=" + rowId, null) > 0;
	}
	
	/**
	 * A null where clause makes SQLiteDatabase.delete remove every row of the table.
	 */
	public void deleteAllLocations(){
		db.delete("locations", null, null);
	}
	
	public void deleteAllActivation(){
		db.delete("activation", null, null);
	}
	
	public void deleteActivation(long rowId){
		db.delete("activation", "_id" + "=" + rowId, null);
	}
	
	/**
	 * The reference id is bound as a ? argument. Because String.valueOf turns a null refId into
	 * the text "null", only rows holding that text would match.
	 */
	public void deleteAppPass(String refId){
		db.delete("app_pass", "passrefid = ?", new String[] { String.valueOf(refId) });
	}
	
	public void deleteAllAppPass(){
		db.delete("app_pass", null, null);
	}

	/**
	 * Returns an open cursor over all locations in stored order, with columns _id, lat, longitude,
	 * code, name, showOnPbt; the caller must close it.
	 */
	public Cursor fetchAllLocations() {
		return db.query("locations", new String[] { "_id", "lat",
				"longitude", "code", "name", "showOnPbt" }, null, null, null, null,
				null);
	}
	
	/**
	 * Only rows whose showOnPbt is exactly 1 are returned, sorted by name A to Z. Old Yard, seeded
	 * with 0, is left out.
	 */
	public Cursor fetchPBTLocationsByOrder() {
		return db.query("locations", new String[] { "_id", "lat",
				"longitude", "code", "name", "showOnPbt" }, "showOnPbt = 1", null, null, null,
				"name asc");
	}
	
	/**
	 * byorder is used as the whole ORDER BY clause, e.g. "name desc"; null leaves the order to
	 * SQLite.
	 */
	public Cursor fetchAllLocationsByOrder(String byorder) {
		return db.query("locations", new String[] { "_id", "lat",
				"longitude", "code", "name", "showOnPbt" }, null, null, null, null,
				byorder);
	}
	
	/**
	 * Builds a MapLocation for every row, sorted by name in the direction given ("asc" or "desc"
	 * is appended after "name "). The flag passed on is true if the stored showOnPbt is nonzero or
	 * both coordinates are nonzero. Harbour (51.5055, -0.0754) gives true; Old Yard (0.0, 0.0,
	 * flag 0) gives false.
	 */
	public List<MapLocation> fetchAllLocationsByOrderName(String order) {
		List<MapLocation> mapLocationList = new ArrayList<MapLocation>();
		Cursor cursor = db.query("locations", new String[] { "_id", "lat",
				"longitude", "code", "name", "showOnPbt" }, null, null, null, null,
				"name "+order);
		// On an empty table moveToFirst leaves the cursor past the end, so the loop is skipped and
		// an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Indexes follow the projection: 1 lat, 2 longitude, 3 code, 4 name, 5 showOnPbt.
			// Coordinate text that is null or not a number throws here.
			Double lati = Double.valueOf(cursor.getString(1));
			Double longi = Double.valueOf(cursor.getString(2));
			String code = cursor.getString(3);
			String name = cursor.getString(4);
			int showOnPbt = cursor.getInt(5);
			// The value 2 only feeds the != 0 test below, so a row with real coordinates counts as
			// shown even if it was stored with flag 0.
			if(lati != 0 && longi != 0){
				showOnPbt = 2;
			}
			MapLocation theLocation = new MapLocation(code, name, new LatLng(lati, longi), (showOnPbt != 0));
			mapLocationList.add(theLocation);
			cursor.moveToNext();
		}
		cursor.close();
		return mapLocationList;
	}
	
	/**
	 * Reads rows exactly as fetchAllLocationsByOrderName does, but keeps only the locations whose
	 * isShowOnMap() returns true.
	 */
	public List<MapLocation> fetchMapLocationsByOrderName(String order) {
		List<MapLocation> mapLocationList = new ArrayList<MapLocation>();
		Cursor cursor = db.query("locations", new String[] { "_id", "lat",
				"longitude", "code", "name", "showOnPbt" }, null, null, null, null,
				"name "+order);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Double lati = Double.valueOf(cursor.getString(1));
			Double longi = Double.valueOf(cursor.getString(2));
			String code = cursor.getString(3);
			String name = cursor.getString(4);
			int showOnPbt = cursor.getInt(5);
			if(lati != 0 && longi != 0){
				showOnPbt = 2;
			}
			MapLocation theLocation = new MapLocation(code, name, new LatLng(lati, longi), (showOnPbt != 0));
			if(theLocation.isShowOnMap()){
				mapLocationList.add(theLocation);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return mapLocationList;
	}
	
	/**
	 * Matches rows by code through a bound argument and copies locationid, name, code and
	 * is_varioflex into a new VarioflexLocation. With no match the object comes back as
	 * constructed. With several matches the last row's values remain, since each pass calls the
	 * setters again.
	 */
	public VarioflexLocation fetchVarioflexLocationByLocationCode(String locationCode) {

		Cursor cursor = db.query("locations", new String[] { "_id", "lat",
				"longitude", "code", "name", "showOnPbt", "locationid", "is_varioflex" }, "code = ?", new String[] { locationCode },
				null, null, null);
		VarioflexLocation varioflexLocation = new VarioflexLocation();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			varioflexLocation.setLocationId(cursor.getString(6));
			varioflexLocation.setLocationName(cursor.getString(4));
			varioflexLocation.setLocationCode(cursor.getString(3));
			// Index 7 is is_varioflex in this projection.
			varioflexLocation.setIsVarioflexAllowed(cursor.getInt(7));
			cursor.moveToNext();
		}
		cursor.close();
		return varioflexLocation;
	}
	
	/**
	 * Same pattern as the Varioflex lookup, with is_designa read from index 8.
	 */
	public DesignaLocation fetchDesignaLocationByLocationCode(String locationCode) {

		Cursor cursor = db.query("locations", new String[] { "_id", "lat",
				"longitude", "code", "name", "showOnPbt", "locationid", "is_varioflex", "is_designa" }, "code = ?", new String[] { locationCode },
				null, null, null);
		DesignaLocation designaLocation = new DesignaLocation();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			designaLocation.setLocationId(cursor.getString(6));
			designaLocation.setLocationName(cursor.getString(4));
			designaLocation.setLocationCode(cursor.getString(3));
			designaLocation.setIsDesignaAllowed(cursor.getInt(8));
			cursor.moveToNext();
		}
		cursor.close();
		return designaLocation;
	}
	
	/**
	 * Same pattern again, with is_minipark read from index 9, the last column of the projection.
	 */
	public MiniParkLocation fetchMiniParkLocationByLocationCode(String locationCode) {

		Cursor cursor = db.query("locations", new String[] { "_id", "lat", 
				"longitude", "code", "name", "showOnPbt", "locationid", "is_varioflex", "is_designa", "is_minipark" }, "code = ?", new String[] { locationCode },
				null, null, null);
		MiniParkLocation miniParkLocation = new MiniParkLocation();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			miniParkLocation.setLocationId(cursor.getString(6));
			miniParkLocation.setLocationName(cursor.getString(4));
			miniParkLocation.setLocationCode(cursor.getString(3));
			miniParkLocation.setIsMiniParkAllowed(cursor.getInt(9));
			cursor.moveToNext();
		}
		cursor.close();
		return miniParkLocation;
	}

	/**
	 * The caller must close this cursor; its columns are _id, code, name, type, period, carReg.
	 */
	public Cursor fetchQuickParkings() {
		return db.query("quickParking", new String[] { "_id", "code", "name",
				"type", "period","carReg" }, null, null, null, null, null);
	}
	
	/**
	 * Both arguments are trimmed before matching, so " 2101 " finds a row saved as "2101", and a
	 * null argument throws NullPointerException at trim(). Returns true when at least one row
	 * matches.
	 */
	public boolean isSavedFav(String code, String carReg) {
		Cursor cursor = null;
		cursor = db.query("quickParking", new String[] { "_id", "code","carReg" }, "code = ? and carReg = ?", new String[] { code.trim(), carReg.trim() }, null, null, null);
		boolean saved = cursor.getCount() > 0;
		cursor.close();
		return saved;
	}

	/**
	 * Returns every login row; the admin screen uses only this cursor's getCount().
	 */
	public Cursor fetchSystemLogin() {
		return db.query("systemLogin", new String[] { "_id", "system_name",
				"system_password" }, null, null, null, null, null);
	}
	
	public Cursor fetchLastUpdateDate() {
		return db.query("update_flag", new String[] { "_id", "last_update_date" }, null, null, null, null, null);
	}
	
	/**
	 * Columns come back as _id, msisdn, api_code, sms_code, is_lock; the caller must close the
	 * cursor.
	 */
	public Cursor fetchActivation(){
		return db.query("activation", new String[] { "_id", "msisdn",
				"api_code", "sms_code", "is_lock" }, null, null, null, null, null);
	}
	
	/**
	 * Fills a new AppPass from the rows whose passrefid equals refId, using indexes 0 to 16 in
	 * projection order. No match returns an empty AppPass; several matches leave the last row's
	 * values.
	 */
	public AppPass fetchAppPassByRefId(String refId) {

		Cursor cursor = db.query("app_pass", new String[] { "userid", "locationid", 
				"datefrom", "periodtype", "periodcount", "carreg", "passmsisdn",
				"passfee", "controllerid", "method", "tariffid", "passmsisdnpassword", 
				"passrefid", "locationName", "periodTypeName", "dateTo", "summary" }, "passrefid = ?", new String[] { String.valueOf(refId) },
				null, null, null);
		AppPass thePass = new AppPass();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			thePass.setUserId(cursor.getString(0));
			thePass.setLocationId(cursor.getString(1));
			thePass.setDateFrom(cursor.getString(2));
			thePass.setPeriodType(cursor.getString(3));
			thePass.setPeriodCount(cursor.getString(4));
			thePass.setCarReg(cursor.getString(5));
			thePass.setPassMsisdn(cursor.getString(6));
			thePass.setPassFee(cursor.getString(7));
			thePass.setControllerId(cursor.getString(8));
			thePass.setMethod(cursor.getString(9));
			thePass.setTariffId(cursor.getString(10));
			thePass.setPassMsisdnPassword(cursor.getString(11));
			thePass.setPassRefId(cursor.getString(12));
			thePass.setLocationName(cursor.getString(13));
			thePass.setPeriodTypeName(cursor.getString(14));
			thePass.setDateTo(cursor.getString(15));
			thePass.setSummary(cursor.getString(16));
			cursor.moveToNext();
		}
		cursor.close();
		return thePass;
	}
	
	/**
	 * The array is sized from getCount() before the loop, and each row fills the next slot. With
	 * the 51 seeded rows it has 51 entries sorted by full name, Alabama first. Column 0, _id, is
	 * not copied.
	 */
	public USState[] getAllUSStates() {
		Cursor cursor = db.query("usstate", new String[] { "_id", "state_code", 
				"state_name_long", "state_name_short", "state_reg" }, null, null, null, null, "state_name_long asc");
		USState[] stateList = new USState[cursor.getCount()];
		cursor.moveToFirst();
		int i = 0;
		while (!cursor.isAfterLast()) {
			USState state = new USState();
			// state_code was stored as an int, so getString reads it back as text, e.g. 1 becomes
			// "1".
			state.setStateCode(cursor.getString(1));
			state.setStateNameLong(cursor.getString(2));
			state.setStateNameShort(cursor.getString(3));
			state.setStateReg(cursor.getString(4));
			stateList[i] = state;
			cursor.moveToNext();
			i++;
		}
		cursor.close();
		return stateList;
	}
	
	public void fetchAppPassCount() {

		Cursor cursor = db.query("app_pass", new String[] { "userid", "locationid", 
				"datefrom", "periodtype", "periodcount", "carreg", "passmsisdn",
				"passfee", "controllerid", "method", "tariffid", "passmsisdnpassword", 
				"passrefid", "locationName", "periodTypeName", "dateTo", "summary" }, null,null,
				null, null, null);
		cursor.close();
	}
	
	
	/**
	 * Runs a distinct query on one _id and moves to the first row before returning, so the caller
	 * can read columns 0 to 3 (lat, longitude, code, name) directly and must close the cursor. If
	 * no row matches, the cursor is empty.
	 */
	public Cursor fetchLocation(long rowId) throws SQLException {
		Cursor mCursor = db.query(true, "locations", new String[] { "lat",
				"longitude", "code", "name"	}, "_id" + "=" + rowId, null, null, 
				null, null, null);

		if (mCursor != null)
			mCursor.moveToFirst();
		return mCursor;
	}


//----------------------------------Helping Methods-------------------------------------

	private ContentValues createContentValues(String lat, String lng, String code, String name,
											int showOnPbt, String locationId, 
											int isVarioFlex, int isDesigna, int isMiniPark) {
		// Shared by enterLocation and updateLocation, so every update rewrites all nine columns,
		// not only the changed ones.
		ContentValues values = new ContentValues();
		values.put("lat", lat);
		values.put("longitude", lng);
		values.put("code", code);
		values.put("name", name);
		values.put("showOnPbt", showOnPbt);
		values.put("locationid", locationId);
		values.put("is_varioflex", isVarioFlex);
		values.put("is_designa", isDesigna);
		values.put("is_minipark", isMiniPark);
		return values;
	}
	
	/**
	 * quickParking row; type and period are stored as ints, and the others as text.
	 */
	private ContentValues createContentValues(String code, String name, int type, int period, String car_reg) {
		ContentValues values = new ContentValues();
		values.put("code", code);
		values.put("name", name);
		values.put("type", type);
		values.put("period", period);
		values.put("carReg", car_reg);
		return values;
	} 
	
	private ContentValues createContentValues(String system_name, String system_password) {
		ContentValues values = new ContentValues();
		values.put("system_name", system_name);
		values.put("system_password", system_password);
		return values;
	}
	
	private ContentValues createContentValues(String update_date) {
		ContentValues values = new ContentValues();
		values.put("last_update_date", update_date);
		return values;
	}
	
	private ContentValues createContentValueForApi(String msisdn, String api_code){
		ContentValues values = new ContentValues();
		values.put("msisdn", msisdn);
		values.put("api_code", api_code);
		// Each new activation row starts with is_lock set to "yes"; only updateActivationLock
		// changes it.
		values.put("is_lock", "yes");
		return values;
	}
	
	private ContentValues createContentValueForSms(String sms_code){
		ContentValues values = new ContentValues();
		values.put("sms_code", sms_code);
		return values;
	}
	
	private ContentValues createContentValueForLock(String is_lock){
		ContentValues values = new ContentValues();
		values.put("is_lock", is_lock);
		return values;
	}
	
	/**
	 * Copies all 17 AppPass fields to the same columns that fetchAppPassByRefId reads back. Both
	 * lists must name the same columns, or read-back values are lost.
	 */
	private ContentValues createContentValueForAppPass(AppPass thePass){
		ContentValues values = new ContentValues();
		values.put("userid", thePass.getUserId());
		values.put("locationid", thePass.getLocationId());
		values.put("datefrom", thePass.getDateFrom());
		values.put("periodtype", thePass.getPeriodType());
		values.put("periodcount", thePass.getPeriodCount());
		values.put("carreg", thePass.getCarReg());
		values.put("passmsisdn", thePass.getPassMsisdn());
		values.put("passfee", thePass.getPassFee());
		values.put("controllerid", thePass.getControllerId());
		values.put("method", thePass.getMethod());
		values.put("tariffid", thePass.getTariffId());
		values.put("passmsisdnpassword", thePass.getPassMsisdnPassword());
		values.put("passrefid", thePass.getPassRefId());
		values.put("locationName", thePass.getLocationName());
		values.put("periodTypeName", thePass.getPeriodTypeName());
		values.put("dateTo", thePass.getDateTo());
		values.put("summary", thePass.getSummary());
		return values;
	}
	
	/**
	 * state_code is stored as an int; getAllUSStates reads it back as a string.
	 */
	private ContentValues createContentValueForState(int code, String name_long, String state_name_short, String state_reg){
		ContentValues values = new ContentValues();
		values.put("state_code", code);
		values.put("state_name_long", name_long);
		values.put("state_name_short", state_name_short);
		values.put("state_reg", state_reg);
		return values;
	}
	
	
	/**
	 * Inserts 51 rows through enterState, each with the same state_reg value and its state code
	 * stored as given. The adapter must be opened for writing first.
	 */
	public void addAllStates(){
		String STATE_REG_ID	= "581";
		
		enterState(1, "Alabama", "AL", STATE_REG_ID);
		enterState(2, "Alaska", "AK", STATE_REG_ID);
		enterState(4, "Arizona", "AZ", STATE_REG_ID);
		enterState(5, "Arkansas", "AR", STATE_REG_ID);
		enterState(6, "California", "CA", STATE_REG_ID);
		enterState(8, "Colorado", "CO", STATE_REG_ID);
		enterState(9, "Connecticut", "CT", STATE_REG_ID);
		enterState(10, "Delaware", "DE", STATE_REG_ID);
		enterState(11, "District of Columbia", "DC", STATE_REG_ID);
		enterState(12, "Florida", "FL", STATE_REG_ID);
		enterState(13, "Georgia", "GA", STATE_REG_ID);
		enterState(15, "Hawaii", "HI", STATE_REG_ID);
		enterState(16, "Idaho", "ID", STATE_REG_ID);
		enterState(17, "Illinois", "IL", STATE_REG_ID);
		enterState(18, "Indiana", "IN", STATE_REG_ID);
		enterState(19, "Iowa", "IA", STATE_REG_ID);
		enterState(20, "Kansas", "KS", STATE_REG_ID);
		enterState(21, "Kentucky", "KY", STATE_REG_ID);
		enterState(22, "Louisiana", "LA", STATE_REG_ID);
		enterState(23, "Maine", "ME", STATE_REG_ID);
		enterState(24, "Maryland", "MD", STATE_REG_ID);
		enterState(25, "Massachusetts", "MA", STATE_REG_ID);
		enterState(26, "Michigan", "MI", STATE_REG_ID);
		enterState(27, "Minnesota", "MN", STATE_REG_ID);
		enterState(28, "Mississippi", "MS", STATE_REG_ID);
		enterState(29, "Missouri", "MO", STATE_REG_ID);
		enterState(30, "Montana", "MT", STATE_REG_ID);
		enterState(31, "Nebraska", "NE", STATE_REG_ID);
		enterState(32, "Nevada", "NV", STATE_REG_ID);
		enterState(33, "New Hampshire", "NH", STATE_REG_ID);
		enterState(34, "New Jersey", "NJ", STATE_REG_ID);
		enterState(35, "New Mexico", "NM", STATE_REG_ID);
		enterState(36, "New York", "NY", STATE_REG_ID);
		enterState(37, "North Carolina", "NC", STATE_REG_ID);
		enterState(38, "North Dakota", "ND", STATE_REG_ID);
		enterState(39, "Ohio", "OH", STATE_REG_ID);
		enterState(40, "Oklahoma", "OK", STATE_REG_ID);
		enterState(41, "Oregon", "OR", STATE_REG_ID);
		enterState(42, "Pennsylvania", "PA", STATE_REG_ID);
		enterState(44, "Rhode Island", "RI", STATE_REG_ID);
		enterState(45, "South Carolina", "SC", STATE_REG_ID);
		enterState(46, "South Dakota", "SD", STATE_REG_ID);
		enterState(47, "Tennessee", "TN", STATE_REG_ID);
		enterState(48, "Texas", "TX", STATE_REG_ID);
		enterState(49, "Utah", "UT", STATE_REG_ID);
		enterState(50, "Vermont", "VT", STATE_REG_ID);
		enterState(51, "Virginia", "VA", STATE_REG_ID);
		enterState(53, "Washington", "WA", STATE_REG_ID);
		enterState(54, "West Virginia", "WV", STATE_REG_ID);
		enterState(55, "Wisconsin", "WI", STATE_REG_ID);
		enterState(56, "Wyoming", "WY", STATE_REG_ID);
	}
	
}
