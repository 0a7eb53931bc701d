/*
 * Static checks for payment card fields, ticket and card numbers and exit times, plus JSON field
 * readers that fall back to defaults. Each validator runs its checks in a fixed order and throws a
 * PBTException for the first one that fails, so the caller sees one message at a time; if nothing
 * fails it returns true. Card types are compared against string resources read through the
 * supplied Context. The two card validators share the same number, CVV and expiry rules.
 * validateCardDetails takes the fields packed in one '#'-separated string, and
 * validateMandatoryCardDetails takes them already split, with extra checks for empty fields.
 */
package com.evvanex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Entity;

import com.evvanex.R;
import com.evvanex.common.Constants;
import com.evvanex.exceptions.PBTException;
import com.evvanex.model.UserCardDetails;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validation utils
 */
public class ValidationUtils implements Constants {
	/**
	 * Card number lengths 13 to 19 are an inclusive range, applied to the trimmed number.
	 */
	public static final int CARD_NUMBER_LENGTH_13 = 13;
	public static final int CARD_NUMBER_LENGTH_19 = 19;
	/**
	 * CVV length must fall within 3 to 4 inclusive, after trimming.
	 */
	public static final int CVV_LENGTH_3 = 3;
	public static final int CVV_LENGTH_4 = 4;
	public static final int CARD_NUMBER_LENGTH_16 = 16;
	/**
	 * The ticket and card lengths are compared against the untrimmed input, so surrounding spaces
	 * make the length check fail.
	 */
	public static final int TICKET_NUMBER_LENGTH = 9;
	public static final int DESIGNA_CARD_NUMBER_LENGTH = 12;

	/**
	 * Integer.parseInt does not trim, so " 12" returns false, while "+12" and "-12" return true. A
	 * null argument also makes parseInt throw NumberFormatException, so null returns false.
	 */
	public static boolean isInteger(String s) {
		boolean isValidInteger = false;
		try {
			Integer.parseInt(s);

			// s is a valid integer

			isValidInteger = true;
		} catch (NumberFormatException ex) {
			// s is not an integer
		}

		return isValidInteger;
	}

	/**
	 * Used for card numbers because 13 to 19 digits overflow int. A 20-digit string, or a 19-digit
	 * string above Long.MAX_VALUE (9223372036854775807), returns false.
	 */
	public static boolean isLong(String s) {
		boolean isValidLong = false;
		try {
			Long.parseLong(s);

			// s is a valid long

			isValidLong = true;
		} catch (NumberFormatException ex) {
			// s is not a long
		}

		return isValidLong;
	}

	/**
	 * Validates card details given as a '#'-separated string
	 * (type#number#holder#month#year#cvv).
	 */
	public static boolean validateCardDetails(Context curContext, Boolean isSecureCard,
													  Entity cardDetailEntity, String cardNo, String currentDateyyyymm) throws PBTException {

			// Fields are read by position: 0 type, 1 number, 2 holder, 3 month, 4 year, 5 cvv.
			// The -1 limit keeps trailing empty fields, so an empty cvv is still entry 5.
			String[] arr = cardNo.split("#", -1);

		// Unboxing isSecureCard throws NullPointerException when it is null. A secure card skips
		// every check and returns true.
		if (isSecureCard == false) {
				if (!curContext.getResources().getString(R.string.CARD_TYPE_VISA).equals(arr[0])
						&& !curContext.getResources().getString(R.string.CARD_TYPE_MASTERCARD).equals(arr[0])
						&& !curContext.getResources().getString(R.string.CARD_TYPE_VISADEBIT).equals(arr[0])
						&& !curContext.getResources().getString(R.string.CARD_TYPE_LASER).equals(arr[0])
						&& !curContext.getResources().getString(R.string.CARD_TYPE_DEBITMASTERCARD).equals(arr[0])
						&& !curContext.getResources().getString(R.string.CARD_TYPE_AMEX).equals(arr[0])) {
					throw new PBTException(INVALID_CARD_TYPE_CODE, "Invalid card type.", "");
				}

				// A non-numeric number is rejected before its length is checked. For example, a
				// 19-digit value too large for a long is reported as an invalid number rather than
				// an invalid length.
				if (!isLong(arr[1])) {
					throw new PBTException(INVALID_CARD_NUMBER_CODE, "Invalid card number.", "");
				} else {
					// This list covers all six accepted types, so once the type check has passed,
					// the 13-to-19 length rule always applies.
					if (curContext.getResources().getString(R.string.CARD_TYPE_VISA).equals(arr[0])
							|| curContext.getResources().getString(R.string.CARD_TYPE_MASTERCARD).equals(arr[0])
							|| curContext.getResources().getString(R.string.CARD_TYPE_VISADEBIT).equals(arr[0])
							|| curContext.getResources().getString(R.string.CARD_TYPE_DEBITMASTERCARD).equals(arr[0])
							|| curContext.getResources().getString(R.string.CARD_TYPE_AMEX).equals(arr[0]) || curContext.getResources().getString(R.string.CARD_TYPE_LASER).equals(arr[0])) {
						if (arr[1].trim().length() < CARD_NUMBER_LENGTH_13 || arr[1].trim().length() > CARD_NUMBER_LENGTH_19) {
							throw new PBTException(INVALID_CARD_NUMBER_LENGTH_CODE, "Invalid card number Length.", ".1");
						}
					}
				}

				// Laser is left out here, so a Laser card needs no CVV, and a Laser string may
				// have only five fields. Any other type with fewer than six fields throws
				// ArrayIndexOutOfBoundsException.
				if (curContext.getResources().getString(R.string.CARD_TYPE_VISA).equals(arr[0])
						|| curContext.getResources().getString(R.string.CARD_TYPE_MASTERCARD).equals(arr[0])
						|| curContext.getResources().getString(R.string.CARD_TYPE_VISADEBIT).equals(arr[0])
						|| curContext.getResources().getString(R.string.CARD_TYPE_DEBITMASTERCARD).equals(arr[0])
						|| curContext.getResources().getString(R.string.CARD_TYPE_AMEX).equals(arr[0])) {
					if (arr[5] == null || arr[5].trim().equals("")) {
						throw new PBTException(MISSING_CVV_CODE, "Please fill in card cvv number.", "");
					} else {
						if (!isInteger(arr[5])) {
							throw new PBTException(INVALID_CVV_CODE, "Invalid card cvv.", "");
						} else {
							if (arr[5].trim().length() < CVV_LENGTH_3 || arr[5].trim().length() > CVV_LENGTH_4) {
								throw new PBTException(INVALID_CVV_LENGTH_CODE, "Invalid card cvv Length.", "");
							}
						}
					}
				}

				// Month and year must each parse as int and be exactly two characters after
				// trimming, and both must pass before the expiry comparison.
				if (!isInteger(arr[3])) {
					throw new PBTException(INVALID_CARD_EXPIRY_MONTH_CODE, "Invalid card expiry month.", "");
				} else if (!isInteger(arr[4])) {
					throw new PBTException(INVALID_CARD_EXPIRY_YEAR_CODE, "Invalid card expiry year.", "");
				} else {
					if (arr[3].trim().length() != 2) {
						throw new PBTException(INVALID_CARD_EXPIRY_MONTH_LENGTH_CODE, "Invalid card expiry month Length.", "");
					} else if (arr[4].trim().length() != 2) {
						throw new PBTException(INVALID_CARD_EXPIRY_YEAR_LENGTH_CODE, "Invalid card expiry year Length.", "");
					} else {
						String expiryyear = arr[4];
						String expirymonth = arr[3];
						// Year digits are placed before month digits so that numeric order follows
						// date order. For example, "26" + "03" gives 2603, so it throws if the
						// parsed current value is 2604. A current value that does not parse
						// escapes as a NumberFormatException, not a PBTException.
						String expirydate = expiryyear + expirymonth;
						int currentyearmonth = Integer.parseInt(currentDateyyyymm);
						if ((Integer.parseInt(expirydate) < currentyearmonth)) {
							throw new PBTException(INVALID_CARD_EXPIRED_CODE, "Invalid - Card Expired.", "");
						}
					}
				}
			}

			return true;
		}

	/**
	 * Validates stored cards (secure) or the card details filled in by the user.
	 */
	public static boolean validateMandatoryCardDetails(Context curContext,
											  Boolean isSecureCard, List<UserCardDetails> cardDetailEntity, String[] arr, String currentDateyyyymm) throws PBTException {

			// For stored cards, each entry in the list must carry a reference id. An empty list
			// passes, and the arr fields are not looked at.
			if (isSecureCard==true){
				for (int i=0; i< cardDetailEntity.size(); i++){
					if (cardDetailEntity.get(i).getUserCardReferenceId() == null){
						throw new PBTException(MISSING_USER_CARD_REFERENCE_ID_CODE, "User card reference id is missing.","");
					}
				}
			}else if (isSecureCard == false) {
				// Each field is first checked for null or blank, giving a "please fill in"
				// message, before it is checked for format. This keeps a missing field separate
				// from a malformed one.
				if (arr[0] == null || arr[0].trim().equals("")) {
					throw new PBTException(MISSING_CARD_TYPE_CODE, "Please select card type.","");
				} else {
					if (!curContext.getResources().getString(R.string.CARD_TYPE_VISA).equals(arr[0])
							&& !curContext.getResources().getString(R.string.CARD_TYPE_MASTERCARD).equals(arr[0])
							&& !curContext.getResources().getString(R.string.CARD_TYPE_VISADEBIT).equals(arr[0])
							&& !curContext.getResources().getString(R.string.CARD_TYPE_LASER).equals(arr[0])
							&& !curContext.getResources().getString(R.string.CARD_TYPE_DEBITMASTERCARD).equals(arr[0])
							&& !curContext.getResources().getString(R.string.CARD_TYPE_AMEX).equals(arr[0])) {
						throw new PBTException(INVALID_CARD_TYPE_CODE, "Invalid card type.", "");
					}
				}

				if (arr[1] == null || arr[1].trim().equals("")) {
					throw new PBTException(MISSING_CARD_NUMBER_CODE, "Please fill in you card number.", "");
				} else {
					if (!isLong(arr[1])) {
						throw new PBTException(INVALID_CARD_NUMBER_CODE, "Invalid card number.", "");
					} else {
						if (curContext.getResources().getString(R.string.CARD_TYPE_VISA).equals(arr[0])
								|| curContext.getResources().getString(R.string.CARD_TYPE_MASTERCARD).equals(arr[0])
								|| curContext.getResources().getString(R.string.CARD_TYPE_VISADEBIT).equals(arr[0])
								|| curContext.getResources().getString(R.string.CARD_TYPE_DEBITMASTERCARD).equals(arr[0])
								|| curContext.getResources().getString(R.string.CARD_TYPE_AMEX).equals(arr[0]) || curContext.getResources().getString(R.string.CARD_TYPE_LASER).equals(arr[0])) {
							if (arr[1].trim().length() < CARD_NUMBER_LENGTH_13 || arr[1].trim().length() > CARD_NUMBER_LENGTH_19) {
								throw new PBTException(INVALID_CARD_NUMBER_LENGTH_CODE, "Invalid card number Length.", ".1");
							}
						}
					}
				}

				// The holder name only needs to be non-blank. Its else branch also holds the CVV
				// check, which is skipped for Laser, so CVV is only checked once a name is
				// present.
				if (arr[2] == null || arr[2].trim().equals("")) {
					throw new PBTException(MISSING_CARD_HOLDER_NAME_CODE, "Please fill in card holder name.", "");
				} else {
					if (curContext.getResources().getString(R.string.CARD_TYPE_VISA).equals(arr[0])
							|| curContext.getResources().getString(R.string.CARD_TYPE_MASTERCARD).equals(arr[0])
							|| curContext.getResources().getString(R.string.CARD_TYPE_VISADEBIT).equals(arr[0])
							|| curContext.getResources().getString(R.string.CARD_TYPE_DEBITMASTERCARD).equals(arr[0])
							|| curContext.getResources().getString(R.string.CARD_TYPE_AMEX).equals(arr[0])) {
						if (arr[5] == null || arr[5].trim().equals("")) {
							throw new PBTException(MISSING_CVV_CODE, "Please fill in card cvv number.", "");
						} else {
							if (!isInteger(arr[5])) {
								throw new PBTException(INVALID_CVV_CODE, "Invalid card cvv.", "");
							} else {
								if (arr[5].trim().length() < CVV_LENGTH_3 || arr[5].trim().length() > CVV_LENGTH_4) {
									throw new PBTException(INVALID_CVV_LENGTH_CODE, "Invalid card cvv Length.", "");
								}
							}
						}
					}
				}

				// The order here is: month missing, year missing, month numeric, year numeric,
				// then both two characters long. Only then does the same YYMM comparison as
				// validateCardDetails run.
				if (arr[3] == null || arr[3].trim().equals("")) {
					throw new PBTException(MISSING_CARD_EXPIRY_MONTH_CODE, "Please select card expiry month.", "");
				} else if (arr[4] == null || arr[4].trim().equals("")) {
					throw new PBTException(MISSING_CARD_EXPIRY_YEAR_CODE, "Please select card expiry year.", "");
				} else {
					if (!isInteger(arr[3])) {
						throw new PBTException(INVALID_CARD_EXPIRY_MONTH_CODE, "Invalid card expiry month.", "");
					} else if (!isInteger(arr[4])) {
						throw new PBTException(INVALID_CARD_EXPIRY_YEAR_CODE, "Invalid card expiry year.", "");
					} else {
						if (arr[3].trim().length() != 2) {
							throw new PBTException(INVALID_CARD_EXPIRY_MONTH_LENGTH_CODE, "Invalid card expiry month Length.", "");
						} else if (arr[4].trim().length() != 2) {
							throw new PBTException(INVALID_CARD_EXPIRY_YEAR_LENGTH_CODE, "Invalid card expiry year Length.", "");
						} else {
							String expiryyear = arr[4];
							String expirymonth = arr[3];
							String expirydate = expiryyear + expirymonth;
							int currentyearmonth = Integer.parseInt(currentDateyyyymm);
							if ((Integer.parseInt(expirydate) < currentyearmonth)) {
								throw new PBTException(INVALID_CARD_EXPIRED_CODE, "Invalid - Card Expired.", "");
							}
						}
					}
				}
			}

			return true;
		}


		/**
		 * Integer json parser method
		 */
		public static int jsonToInt(JSONObject jsonData, String fieldName) {
			// A missing field, or a value that cannot be coerced to int, returns 0, so a stored 0
			// cannot be told apart from a missing field.
			int intValue = 0;
			try {
				intValue = jsonData.getInt(fieldName);
			} catch (JSONException e) {
				intValue = 0;
			}
			return intValue;
		}

		/**
		 * Long json parser method
		 */
		public static long jsonToLong(JSONObject jsonData, String fieldName) {
			// Falls back to 0L on a missing or mistyped field, like jsonToInt.
			long longValue = 0L;
			try {
				longValue = jsonData.getLong(fieldName);
			} catch (JSONException e) {
				longValue = 0L;
			}
			return longValue;
		}

		/**
		 * Double json parser method
		 */
		public static double jsonToDouble(JSONObject jsonData, String fieldName) {
			// Falls back to 0.0 on a missing or mistyped field, like jsonToInt.
			double doubleValue = 0.0;
			try {
				doubleValue = jsonData.getDouble(fieldName);
			} catch (JSONException e) {
				doubleValue = 0.0;
			}
			return doubleValue;
		}

		/**
		 * Boolean json parser method
		 */
		public static boolean jsonToBoolean(JSONObject jsonData, String fieldName) {
			// A missing or non-boolean field reads as false.
			boolean booleanValue = false;
			try {
				booleanValue = jsonData.getBoolean(fieldName);
			} catch (JSONException e) {
				booleanValue = false;
			}
			return booleanValue;
		}

		/**
		 * Trims the string including the special characters \t & \n
		 */
		public static  String fullTrim(String input) {
			// Tabs and newlines are removed wherever they occur, not only at the ends, and then
			// surrounding spaces are trimmed. For example, "a\tb\n " becomes "ab". A null input
			// throws NullPointerException.
			return input.replace("\t", "").replace("\n", "").trim();
		}

		/**
		 * String json parser method
		 */
		@SuppressLint("DefaultLocale")
		public static String jsonToString(JSONObject jsonData, String fieldName) {
			String stringValue = "";

			try {
				stringValue = jsonData.getString(fieldName);

				// A JSON null is read back as the text "null", so this maps it, and any literal
				// "null" in any case, to an empty string. Any other value is cleaned with
				// fullTrim.
				if (stringValue == null || stringValue.toLowerCase().equalsIgnoreCase("null")){
					stringValue = "";
				}else{
					stringValue = fullTrim(stringValue);
				}

			} catch (JSONException e) {
				stringValue = "";
			}
			return stringValue;
		}

		/**
		 * jsonArray json parser method
		 */
		public static JSONArray jsonToArray(JSONObject jsonData, String fieldName) {
			// A missing or non-array field yields a new empty array, so callers can loop over the
			// result without a null check.
			JSONArray arrayValue = new JSONArray();

			try {

				arrayValue = jsonData.getJSONArray(fieldName);

			} catch (JSONException e) {
				arrayValue = new JSONArray();
			}
			return arrayValue;
		}

	// ticket number validation
	public static boolean isValidTicketNumber(String ticketNumber) throws PBTException{
		// The blank check trims, but the length check does not. A null argument throws
		// NullPointerException, and these exceptions carry a message only, with no code.
		if (ticketNumber.trim().equals("")) {

			throw new PBTException("Ticket number can not be empty");
		}
		if (ticketNumber.length() != TICKET_NUMBER_LENGTH){
			throw new PBTException("Invalid ticket number length, must be 9 digits");
		}
		if (!Utils.numberCheck(ticketNumber)){
			throw new PBTException("Invalid ticket number");
		}
		return true;
	}

	// check if the exit time is picked by user
	public static void isExitTimePickedByUser(String exitTimeString) throws PBTException {
		// Only checks for blank text, not for format. isExitDateStringEmpty performs the same
		// check with the same message.
		if (exitTimeString.trim().equals("")) {
			throw new PBTException("Exit time can not be empty");
		}
	}

	//---------------------------------------------------
	// check if the exit time is valid time
	public static boolean isValidExitTime(Date exitDate, Date pickedExitDate) throws PBTException {
			// Throws when the picked time is earlier than exitDate, while equal times pass. For
			// example, exit 10:00 with picked 09:59 gives a gap of 60000 ms, which is greater than
			// 0, so it throws.
			Long gaps = exitDate.getTime() - pickedExitDate.getTime();
			if (gaps > 0) {
				throw new PBTException("Invalid exit date time.");
			}
		return true;
	}

	//---------------------------------------------------------
	// check if the Exit Date String is Empty
	public static void isExitDateStringEmpty(String exitDateString) throws PBTException{
			if (exitDateString.trim().equals("")) {
				throw new PBTException("Exit time can not be empty");
			}
	}

	//------------------------------------------------------------------------
	// check if the Designa Card Number is Valid
	public static boolean isValidDesignaCardNumber(String designaCardNumber)  throws PBTException {
			// Follows the same order as isValidTicketNumber: blank after trimming, then an
			// untrimmed length of exactly 12, then Utils.numberCheck.
			if (designaCardNumber.trim().equals("")) {
				throw new PBTException("Designa card number can not be empty");
			}
			if (designaCardNumber.length() != DESIGNA_CARD_NUMBER_LENGTH){
				throw new PBTException("Invalid designa card number length, must be 12 digits");
			}
			if (!Utils.numberCheck(designaCardNumber)){
				throw new PBTException("Invalid designa card number");
			}
		return true;
	}
}
