/*
 * Shared constant values collected in one interface, so a class that implements it, such as the
 * voucher task, can use them unqualified. Extending Android's BaseColumns adds the standard _ID
 * and _COUNT column names to the same set. The values fall into key strings, input length limits,
 * day-of-week numbering, spans in milliseconds, and numeric codes paired with message texts for
 * invalid input, missing input, login, tickets and voucher processing. Several message texts
 * repeat numeric limits defined earlier as plain words, so a limit and its message must be edited
 * together.
 */
package com.evvanex.common;

import android.provider.BaseColumns;

/**
 * This interface holds the constants of the entire application
 *
 */
public interface Constants extends BaseColumns {

    public static final String TABLE_LOCATION = "locations";

    /* Constant words */
    // *************************************************************** Constants
    public static final int API_METHOD = 7;
    public static final int CONTROLLER_ID = 110;

    /**
     * Each key string is used by its literal value, so renaming a constant keeps behaviour while
     * changing its value changes the key itself.
     */
    public static final String LOCATIONID = "locationid";
    public static final String LOCATIONNAME = "locationName";

    public static final String PASSMSISDN = "passmsisdn";
    public static final String PASSMSISDNPASSWORD = "passmsisdnpassword";
    public static final String PASSFEE = "passfee";

    /**
     * IS_ESIGNA and IS_DESIGNA hold the same string, so the two names refer to one key.
     */
    public static final String IS_ESIGNA = "is_designa";
    public static final String IS_DESIGNA = "is_designa";
    public static final String IS_VARIOFLEX = "is_varioflex";
    public static final String IS_MINIPARK = "is_minipark";

    /**
     * Each of the three setup failures has its own code, so the code alone shows which setup
     * failed.
     */
    public static final int DESIGNA_SETUP_API_FAILURE_CODE = 7206;
    public static final int VARIOFLEX_SETUP_API_FAILURE_CODE = 11402;
    public static final int MINIPARK_SETUP_API_FAILURE_CODE = 7212;
    public static final String IS_LOCK = "is_lock";

    public static final int VOUCHER_PERCENTAGE_AMOUNT = 2;
    /**
     * The fixed and percentage values differ (1 and 2), so a stored value tells the two voucher
     * kinds apart.
     */
    public static final int VOUCHER_FIXED_AMOUNT = 1;
    public static final int VOUCHER_LENGTH = 8;

    public static final String SYSTEM_NAME = "system_name";
    public static final String SYSTEM_PASSWORD = "system_password";

    /**
     * The registration bounds 4 and 12 are also written out in INVALID_REG_LENGTH_TEXT, so
     * changing them here needs that text changed too.
     */
    public static final int CAR_REG_MIN_LENG = 4;
    public static final int CAR_REG_MAX_LENG = 12;
    public static final int MOBILE_MIN_LENG = 10;
    public static final int MOBILE_MAX_LENG = 20;
    /**
     * INVALID_PASSWORD_LENGTH_TEXT quotes 6 and 20 from these bounds.
     */
    public static final int PASSWORD_MIN_LENG = 6;
    public static final int PASSWORD_MAX_LENG = 20;
    /**
     * INVALID_EMAIL_LENGTH_TEXT quotes this limit as "less than 50 characters".
     */
    public static final int EMAIL_MAX_LENG = 50;

    public static final String LAT = "lat";
    public static final String LNG = "longitude";

    public static final String NAME = "name";
    public static final String CODE = "code";
    public static final String DISPLAY = "diaplay";
    public static final String DATETO = "dateTo";
    public static final String DATEFROM = "datefrom";

    public static final String TYPE = "type";
    public static final String LAST_UPDATE_DATE = "last_update_date";
    public static final String SHOWONPBT = "showOnPbt";

    public static final String MSISDN = "msisdn";
    public static final String LOCATION_ID = "locationId";
    public static final String USERID = "userid";

    public static final String CONTROLLERID = "controllerid";

    public static final String PERIODTYPE = "periodtype";
    public static final String PERIODTYPENAME = "periodTypeName";
    public static final String PERIODCOUNT = "periodcount";
    public static final String PERIOD = "period";
    public static final String SUMMARY = "summary";
    public static final String TARIFFID = "tariffid";

    public static final String STATE_REG = "state_reg";
    public static final String CARREG = "carreg";
    public static final String CAR_REG = "carReg";
    public static final String PASSREFID = "passrefid";
    public static final String STATE_CODE = "state_code";
    public static final String STATE_NAME_SHORT = "state_name_short";
    public static final String STATE_NAME_LONG = "state_name_long";
    /**
     * 24 h × 60 min × 60 s × 1000 ms gives 86,400,000, and 10 × 60 × 1000 gives 600,000. The L
     * suffix keeps products in long: 30 days is 2,592,000,000 ms, more than the int maximum of
     * 2,147,483,647.
     */
    public static final long MILLISECONDS_IN_A_DAY = 86400000L;
    public static final long MILLISECONDS_IN_TEN_MINUTES = 600000L;
    public static final String SYSTEM_DEFAULT_OFFSET_EVENT_DAY = "2001-01-01 00:00:00";

    /**
     * Days are numbered from Monday as 0, and each later day adds one, so Sunday is 6; every int
     * has a matching English name string.
     */
    public static final int SYSTEM_DAY_MONDAY_INT = 0;
    public static final String SYSTEM_DAY_MONDAY_STRING = "Monday";

    /**
     * Because each day is built from the one before, the run stays contiguous if Monday's base
     * changes; a base of 1 would make Sunday 7.
     */
    public static final int SYSTEM_DAY_TUESDAY_INT = SYSTEM_DAY_MONDAY_INT + 1;
    public static final String SYSTEM_DAY_TUESDAY_STRING = "Tuesday";

    public static final int SYSTEM_DAY_WEDNESDAY_INT = SYSTEM_DAY_TUESDAY_INT + 1;
    public static final String SYSTEM_DAY_WEDNESDAY_STRING = "Wednesday";

    public static final int SYSTEM_DAY_THURSDAY_INT = SYSTEM_DAY_WEDNESDAY_INT + 1;
    public static final String SYSTEM_DAY_THURSDAY_STRING = "Thursday";

    public static final int SYSTEM_DAY_FRIDAY_INT = SYSTEM_DAY_THURSDAY_INT + 1;
    public static final String SYSTEM_DAY_FRIDAY_STRING = "Friday";

    public static final int SYSTEM_DAY_SATURDAY_INT = SYSTEM_DAY_FRIDAY_INT + 1;
    public static final String SYSTEM_DAY_SATURDAY_STRING = "Saturday";

    public static final int SYSTEM_DAY_SUNDAY_INT = SYSTEM_DAY_SATURDAY_INT + 1;
    public static final String SYSTEM_DAY_SUNDAY_STRING = "Sunday";

    public static final String METHOD = "method";
    public static final String API_CODE = "api_code";
    public static final String SMS_CODE = "sms_code";

    /*** Invalid Inputs for Transaction ***/
    public static final int INVALID_CARD_TYPE_CODE = 1108;
    /**
     * Card input codes run from 1108 to 1117. A field usually has one code for a bad value and the
     * next code for a bad length, each with its own text.
     */
    public static final String INVALID_CARD_TYPE_TEXT = "Invalid card type.";

    public static final int INVALID_CARD_NUMBER_CODE = 1109;
    public static final int INVALID_CARD_NUMBER_LENGTH_CODE = 1110;
    public static final String INVALID_CARD_NUMBER_TEXT = "Invalid card number.";
    public static final String INVALID_CARD_NUMBER_LENGTH_TEXT = "Invalid card number Length.";

    public static final int INVALID_CVV_CODE = 1111;
    public static final int INVALID_CVV_LENGTH_CODE = 1112;
    public static final String INVALID_CVV_TEXT = "Invalid card cvv.";
    public static final String INVALID_CVV_LENGTH_TEXT = "Invalid card cvv Length.";

    public static final int INVALID_CARD_EXPIRY_MONTH_CODE = 1113;
    public static final int INVALID_CARD_EXPIRY_MONTH_LENGTH_CODE = 1114;
    public static final String INVALID_CARD_EXPIRY_MONTH_TEXT = "Invalid card expiry month.";
    public static final String INVALID_CARD_EXPIRY_MONTH_LENGTH_TEXT = "Invalid card expiry month Length.";

    public static final int INVALID_CARD_EXPIRY_YEAR_CODE = 1115;
    public static final int INVALID_CARD_EXPIRY_YEAR_LENGTH_CODE = 1116;
    public static final String INVALID_CARD_EXPIRY_YEAR_TEXT = "Invalid card expiry year.";
    public static final String INVALID_CARD_EXPIRY_YEAR_LENGTH_TEXT = "Invalid card expiry year Length.";
    public static final int INVALID_CARD_EXPIRED_CODE = 1117;
    public static final String INVALID_CARD_EXPIRED_TEXT = "Invalid - Card Expired.";

    /*** Invalid Inputs for SMS ***/
    public static final int INVALID_REG_CHARS_CODE = 1118;
    /**
     * Codes for SMS sign-up inputs carry on from the card codes, each code next to its text.
     */
    public static final String INVALID_REG_CHARS_TEXT = "Registration may only contain alphanumeric characters";

    public static final int INVALID_MOB_CHARS_CODE = 1119;
    public static final String INVALID_MOB_CHARS_TEXT = "Phone numbers may only contain numeric characters";

    public static final int INVALID_MOB_LENGTH_CODE = 1120;
    public static final String INVALID_MOB_LENGTH_TEXT = "Invalid mobile number length.";

    public static final int INVALID_MOB_EMPTY_CODE = 1121;
    public static final String INVALID_MOB_EMPTY_TEXT = "Phone numbers can not be empty.";

    public static final int INVALID_EMAIL_EMPTY_CODE = 1122;
    public static final String INVALID_EMAIL_EMPTY_TEXT = "Email address can not be empty.";

    public static final int INVALID_EMAIL_LENGTH_CODE = 1123;
    public static final String INVALID_EMAIL_LENGTH_TEXT = "Email address must be less than 50 characters.";

    public static final int INVALID_EMAIL_FORMAT_CODE = 1124;
    public static final String INVALID_EMAIL_FORMAT_TEXT = "Invalid Email address format.";

    public static final int INVALID_DAY_OF_WEEK_CODE = 1125;
    public static final String INVALID_DAY_OF_WEEK_TEXT = "Invalid Day of the Week";

    public static final int INVALID_DATE_CODE = 1126;
    public static final String INVALID_DATE_TEXT = "Invalid Date";

    public static final int INVALID_PASSWORD_EMPTY_CODE = 1128;
    public static final String INVALID_PASSWORD_EMPTY_TEXT = "Password can not be empty.";

    public static final int INVALID_PASSWORD_LENGTH_CODE = 1129;
    /**
     * This text must agree with PASSWORD_MIN_LENG and PASSWORD_MAX_LENG.
     */
    public static final String INVALID_PASSWORD_LENGTH_TEXT = "Password between 6 and 20 characters.";

    public static final int INVALID_PASSWORD_FORMAT_CODE = 1130;
    public static final String INVALID_PASSWORD_FORMAT_TEXT = "Password may only contain alphanumeric characters";

    public static final int INVALID_PASSWORD_EQUAL_CODE = 1131;
    public static final String INVALID_PASSWORD_EQUAL_TEXT = "Password and Confirm Password do not match";

    /**
     * 1142 sits apart from the surrounding numbers; the code value, not its place in this list,
     * identifies the error.
     */
    public static final int INVALID_DATE_FROM_CODE = 1142;
    public static final String INVALID_DATE_FROM_TEXT = "Invalid Start Date.";

    public static final int INVALID_START_TIME_TARIFF_SEGMENT_CODE = 1133;
    public static final String INVALID_START_TIME_TARIFF_SEGMENT_TEXT = "Invalid start date for the selected tariff.";

    /*** END of Invalid Inputs for SMS Sign UP ***/

    /*** Invalid Inputs for SMS Log In ***/
    public static final int INVALID_USER_CODE = 1199;
    /**
     * Login error codes count down from 1199: password 1199, mobile 1198, location 1197.
     */
    public static final String INVALID_USER_TEXT = "Invalid User Password.";

    public static final int INVALID_USER_MOBILE_CODE = 1198;
    public static final String INVALID_USER_MOBILE_TEXT = "Invalid User Mobile.";

    public static final int INVALID_LOCATION_ID_CODE = 1197;
    public static final String INVALID_LOCATION_ID_TEXT = "Invalid Location ID.";

    public static final int MSISDN_ALREADY_REGISTERED_CODE = 1304;
    public static final String MSISDN_ALREADY_REGISTERED_TEXT = "Mobile already registered.";

    public static final int INVALID_REG_EMPTY_CODE = 1200;
    public static final String INVALID_REG_EMPTY_TEXT = "Registration can not be empty.";

    public static final int INVALID_REG_LENGTH_CODE = 1201;
    /**
     * This text repeats CAR_REG_MIN_LENG and CAR_REG_MAX_LENG as 4 and 12.
     */
    public static final String INVALID_REG_LENGTH_TEXT = "Registration must be between 4 and 12 characters.";

    /*** Responses of session login from PBT***/
    public static final int RESPONSE_CODE_SUCCESS = 0;
    /**
     * Zero marks success; each system has its own nonzero login code.
     */
    public static final int LOGIN_DESIGNA_CODE = 1305;
    public static final int LOGIN_VARIOFLEX_CODE = 1233;
    public static final int LOGIN_MINIPARK_CODE = 1306;

    /*** Responses of set date time ***/
    public static final int SET_DATETIME_VARIOFLEX_CODE = 1234;
    /**
     * Each system has its own date-time code, next to its login code in number.
     */
    public static final int SET_DATETIME_MINIPARK_CODE = 1307;

    /*** Invalid guest tickets ***/
    public static final int INVALID_TICKET_ID_CODE = 1166;

    public static final int RESPONSE_CODE_INVALID_EXIT_TIME = 1163;
    public static final int INVALID_EXIT_TIME_PAID_ALREADY_CODE = 1167;
    public static final int INSUFFICIENT_BALANCE_CODE = 1303;

    /**
     * These ticket messages have no code of their own; INVALID_TICKET_ID_CODE above carries the
     * code.
     */
    public static final String INVALID_TICKET_NUMBER = "Invalid ticket number";
    public static final String INVALID_TICKET_NUMBER_EMPTY = "Ticket number can not be empty";
    /**
     * The required length of 9 digits exists only in this text, not as a numeric constant.
     */
    public static final String INVALID_TICKET_NUMBER_LENGTH = "Invalid ticket number length, must be 9 digits";
    public static final String INVALID_MINI_PARK_EXIT_TIME_EMPTY = "Exit time can not be empty";
    /**
     * Points at the same string as the mini park message, so editing that text changes both.
     */
    public static final String INVALID_TICKET_EXIT_TIME_EMPTY = INVALID_MINI_PARK_EXIT_TIME_EMPTY;
    public static final String SELECT_INVALID_TICKET_EXIT_DATE_TIME = "Invalid exit date time.";

    /*** Invalid designa cards ***/
    public static final int INVALID_DESIGNA_CARD_NUMBER_CODE = 1179;
    public static final String INVALID_DESIGNA_CARD_NUMBER = "Invalid designa card number";
    public static final String INVALID_DESIGNA_CARD_NUMBER_EMPTY = "Designa card number can not be empty";
    /**
     * The length of 12 digits is stated only in this message.
     */
    public static final String INVALID_DESIGNA_CARD_NUMBER_LENGTH = "Invalid designa card number length, must be 12 digits";

    // ************* Missing inputs
    // ***************************************************************/
    public static final String MISSING_CARD_TYPE_TEXT = "Please select card type.";
    /**
     * Codes for missing inputs sit in the 1014–1043 range, each next to its prompt text.
     */
    public static final int MISSING_CARD_TYPE_CODE = 1014;

    public static final String MISSING_CARD_HOLDER_NAME_TEXT = "Please fill in card holder name.";
    public static final int MISSING_CARD_HOLDER_NAME_CODE = 1021;
    /**
     * Same text as MISSING_CARD_HOLDER_NAME_TEXT but a different code (1037 against 1021), so only
     * the code tells the two cases apart.
     */
    public static final String MISSING_CARD_HOLDER_TEXT = "Please fill in card holder name.";
    public static final int MISSING_CARD_HOLDER_CODE = 1037;

    public static final String MISSING_CARD_EXPIRY_MONTH_TEXT = "Please select card expiry month.";
    public static final int MISSING_CARD_EXPIRY_MONTH_CODE = 1022;

    public static final String MISSING_CARD_EXPIRY_YEAR_TEXT = "Please select card expiry year.";
    public static final int MISSING_CARD_EXPIRY_YEAR_CODE = 1023;

    public static final String MISSING_CVV_TEXT = "Please fill in card cvv number.";
    public static final int MISSING_CVV_CODE = 1024;
    /**
     * Like the holder name pair, the two CVV entries share one text and differ only in code, 1024
     * and 1038.
     */
    public static final int MISSING_CARD_CVV_CODE = 1038;
    public static final String MISSING_CARD_CVV_TEXT = "Please fill in card cvv number.";

    public static final String MISSING_USER_CARD_REFERENCE_ID_TEXT = "User card reference id is missing.";
    public static final int MISSING_USER_CARD_REFERENCE_ID_CODE = 1025;

    public static final String MISSING_START_DATE_TEXT = "Please edit start date time.";
    public static final int MISSING_START_DATE_CODE = 1039;

    public static final String MISSING_EMAIL_TEXT = "Please fill in your email address.";
    public static final int MISSING_EMAIL_CODE = 1034;
    public static final int MISSING_CARD_NUMBER_CODE = 1036;
    public static final String MISSING_CARD_NUMBER_TEXT = "Please fill in you card number.";

    public static final String MISSING_TERM_TEXT = "Please read the Terms and conditions and confirm.";
    public static final int MISSING_TERM_CODE = 1035;

    public static final String MISSING_ENTRY_DATE_TEXT = "Mandatory Field Entry Date is missing.";
    public static final int MISSING_ENTRY_DATE_CODE = 1043;

    public static final String MISSING_EXIT_DATE_TEXT = "Mandatory Field Exit Date is missing.";
    public static final int MISSING_EXIT_DATE_CODE = 1042;

    public static final int SELECT_PASS_DATE_TIME_CODE = 1040;
    /**
     * A code with its text for a date chosen in the past.
     */
    public static final String SELECT_PASS_DATE_TIME_TEXT = "You can not pick the date in the past!";

    /************************
     * Processing Voucher Code constants
     *******************************/
    public static final String PROCESSING_VOUCHER_CODE = "Processing Voucher Code ...";
    /**
     * failedResponse in ProcessVoucherCodeTask puts this code and text into every failure result,
     * while PROCESSING_VOUCHER_CODE above is the progress dialog's message string, not a number.
     */
    public static final int FAILED_PROCESS_VOUCHER_CODE = 7213;
    public static final String FAILED_PROCESS_VOUCHER_TEXT = "Failed to Process Voucher";

}
