/*
 * Holds the SQLite schema for the app's local database as SQL strings and runs them from two
 * static hooks that receive an open database. onCreate builds every table on an empty database.
 * onUpgrade re-runs only the app_pass and usstate statements, and adds four columns to locations
 * when the old version is below 6. Every CREATE uses IF NOT EXISTS, so re-running one leaves an
 * existing table and its rows untouched.
 */
package com.evvanex;

import android.database.sqlite.SQLiteDatabase;

import com.evvanex.utils.Utils;

public class DBTable {
    
    /**
     * Creation order does not matter here because no table references another.
     */
    public static void onCreate(SQLiteDatabase db) {
    	// Create DB Table
    	db.execSQL(CREATE_TABLE_LOCATIONS);
    	db.execSQL(CREATE_TABLE_QUICKPARKING);
    	db.execSQL(CREATE_TABLE_SYSTEMLOGIN);
    	db.execSQL(CREATE_TABLE_UPDATE_FLAG);
    	db.execSQL(CREATE_TABLE_ACTIVATION);
    	db.execSQL(CREATE_TABLE_APPPASS);
    	db.execSQL(CREATE_TABLE_STATE);
    	Utils.log("database onCreate");
    } 

    /**
     * The two CREATE statements run on every upgrade, so an upgraded database gains these tables
     * if it lacks them.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	db.execSQL(CREATE_TABLE_APPPASS);
    	db.execSQL(CREATE_TABLE_STATE);
        Utils.log("database onUpgrade");
        // With oldVersion 5 the four ALTER statements run; with oldVersion 6 or higher they are
        // skipped. SQLite rejects ADD COLUMN for a column that already exists, so this relies on
        // pre-6 locations tables lacking all four columns.
        if (oldVersion < 6) {
            db.execSQL(UPGRADE_LOCATIONS_TABLE_WITH_VARIOFLEX_LOCATION_ID);
            db.execSQL(UPGRADE_LOCATIONS_TABLE_WITH_VARIOFLEX_IS_VARIOFLEX);
            db.execSQL(UPGRADE_LOCATIONS_TABLE_WITH_DESIGNA_IS_DESIGNA);
            db.execSQL(UPGRADE_LOCATIONS_TABLE_WITH_MINIPARK_IS_MINIPARK);
        }
    } 
    
    private static final String CREATE_TABLE_ACTIVATION = "CREATE TABLE IF NOT EXISTS activation (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
    		"msisdn VARCHAR(255)," +
    		"api_code VARCHAR(255)," +
    		"sms_code VARCHAR(255)," +
    		"is_lock VARCHAR(255));";
    
    /**
     * Already contains the four columns that the upgrade adds, in the same order, so fresh and
     * upgraded databases end up with matching locations columns.
     */
    private static final String CREATE_TABLE_LOCATIONS = "CREATE TABLE IF NOT EXISTS locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
    		"lat VARCHAR(255)," +
    		"longitude VARCHAR(255)," +
    		"code VARCHAR(255)," +
    		"name VARCHAR(255)," +
    		"showOnPbt INT," +
    		"locationid VARCHAR(255)," +
            "is_varioflex INT," +
            "is_designa INT," +
    		"is_minipark INT);";
    
    private static final String CREATE_TABLE_QUICKPARKING = "CREATE TABLE IF NOT EXISTS quickParking (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
    		"code VARCHAR(255)," +
    		"name VARCHAR(255)," +
    		"type INT," +
    		"period INT," +
    		"carReg VARCHAR(255));" ;
    
    private static final String CREATE_TABLE_SYSTEMLOGIN = "CREATE TABLE IF NOT EXISTS systemLogin (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
    		"system_name VARCHAR(255)," +
    		"system_password VARCHAR(255));" ;
    
    private static final String CREATE_TABLE_UPDATE_FLAG = "CREATE TABLE IF NOT EXISTS update_flag (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
    		"last_update_date VARCHAR(255));" ;
    
    private static final String CREATE_TABLE_APPPASS = "CREATE TABLE IF NOT EXISTS app_pass (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
    		"userid VARCHAR(255)," +
    		"locationid VARCHAR(255)," +
    		"datefrom VARCHAR(255)," +
    		"periodtype VARCHAR(255)," +
    		"periodcount VARCHAR(255)," +
    		"carreg VARCHAR(255)," +
    		"passmsisdn VARCHAR(255)," +
    		"passfee VARCHAR(255)," +
    		"controllerid VARCHAR(255)," +
    		"method VARCHAR(255)," +
    		"tariffid VARCHAR(255)," +
    		"passmsisdnpassword VARCHAR(255)," +
    		"passrefid VARCHAR(255)," +
    		"locationName VARCHAR(255)," +
    		"periodTypeName VARCHAR(255)," +
    		"dateTo VARCHAR(255)," +
    		"summary VARCHAR(255));";
    
    /**
     * state_code is the only INTEGER value column here; the names and state_reg are stored as
     * text.
     */
    private static final String CREATE_TABLE_STATE = "CREATE TABLE IF NOT EXISTS usstate (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
    		"state_code INTEGER," +
    		"state_name_long VARCHAR(255)," +
    		"state_name_short VARCHAR(255)," +
    		"state_reg VARCHAR(255));";
    
    /**
     * These are run in the order given in onUpgrade, not in the order declared, and that call
     * order sets where each new column lands.
     */
    private static final String UPGRADE_LOCATIONS_TABLE_WITH_MINIPARK_IS_MINIPARK = "ALTER TABLE locations ADD COLUMN is_minipark INT;";
    private static final String UPGRADE_LOCATIONS_TABLE_WITH_VARIOFLEX_LOCATION_ID = "ALTER TABLE locations ADD COLUMN locationid VARCHAR(255);";
    private static final String UPGRADE_LOCATIONS_TABLE_WITH_VARIOFLEX_IS_VARIOFLEX = "ALTER TABLE locations ADD COLUMN is_varioflex INT;";
    private static final String UPGRADE_LOCATIONS_TABLE_WITH_DESIGNA_IS_DESIGNA = "ALTER TABLE locations ADD COLUMN is_designa INT;";
}
