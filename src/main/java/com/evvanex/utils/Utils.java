/*
 * Static helpers for the app's screens: input validators, phone-number normalisation, date
 * formatting and timezone shifting, and small Android dialog, keyboard and layout routines. Each
 * validator returns true or throws PBTException with an error code from Constants and a
 * user-facing message, stopping at the first failing check, so the order of checks decides which
 * code a caller sees. Phone, date-display and MSISDN rules read string resources (country code,
 * regex patterns, project name) and branch on whether the project name equals the US value tested
 * here. Date strings use one "yyy-MM-dd HH:mm:ss" pattern, so dateToString and stringToDate read
 * back each other's output in the device's default timezone.
 */
package com.evvanex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.evvanex.R;
import com.evvanex.common.Constants;
import com.evvanex.exceptions.PBTException;
import com.evvanex.model.AppPass;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Implements Constants so the error codes, length limits and day constants can be used without
 * qualification.
 */
public class Utils implements
	Constants
{

	/**
	 * The pattern must match the whole string with ASCII letters and digits only; because of the
	 * "*" an empty string passes, so callers test for emptiness themselves. A null input throws
	 * NullPointerException.
	 */
	private static boolean alphanumericCheck(
		String input)
	{
		return input.matches("[a-zA-Z0-9]*");
	}

	/**
	 * Whole-string match on ASCII digits; an empty string also passes, as with the other pattern
	 * checks.
	 */
	public static  boolean numberCheck(
		String input)
	{
		return input.matches("[0-9]*");
	}

	/**
	 * Same letter-and-digit rule as alphanumericCheck, applied to passwords by checkPassword.
	 */
	private static boolean validateAlphaNumeric(
		String input)
	{
		return input.matches("[a-zA-Z0-9]*");
	}

	/**
	 * Checks run as blank, then characters, then length, so "AB 12" fails on its space with
	 * INVALID_REG_CHARS_CODE before its length is looked at; formatCarReg removes such characters
	 * beforehand. The bounds come from CAR_REG_MIN_LENG and CAR_REG_MAX_LENG, not from the numbers
	 * in the message text.
	 */
	public static boolean checkCarRegValid(
		String carReg)
		throws
		PBTException
	{

		if (carReg == null || carReg.trim().equals(""))
		{
			throw new PBTException(
				INVALID_REG_EMPTY_CODE,
				"Registration can not be empty.");
		}

		log("checkCarRegValid = " + carReg);
		log("!alphanumericCheck(carReg) = " + !alphanumericCheck(carReg));

		if (!alphanumericCheck(carReg))
		{
			throw new PBTException(
				INVALID_REG_CHARS_CODE,
				"Registration may only contain alphanumeric characters");
		}

		if (carReg.length() < CAR_REG_MIN_LENG || carReg.length() > CAR_REG_MAX_LENG)
		{
			throw new PBTException(
				INVALID_REG_LENGTH_CODE,
				"Registration must be between 4 and 12 characters.");
		}

		return true;

	}

	/**
	 * Removes spaces and the listed punctuation, then upper-cases, so "ab-12 (x)" becomes "AB12X".
	 * Characters not listed, such as '.' or '/', stay and will still fail the alphanumeric check.
	 * Null is returned as null.
	 */
	public static String formatCarReg(
		String carReg)
	{
		if (carReg == null)
		{ return null; }

		return carReg.replaceAll(" ", "").replaceAll("-", "").replaceAll("_", "").replaceAll("#", "")
			.replaceAll("!", "").replaceAll("~", "").replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\(", "")
			.replaceAll("\\)", "").replaceAll("\\{", "").replaceAll("\\}", "").replaceAll("\\*", "").toUpperCase();
	}

	/**
	 * Same character and length checks as checkCarRegValid without the blank test: an empty string
	 * passes the character test and is judged only by length, and null throws NullPointerException
	 * rather than PBTException.
	 */
	public static boolean checkCarRegValid2(
		String carReg)
		throws
		PBTException
	{

		if (!alphanumericCheck(carReg))
		{
			throw new PBTException(
				INVALID_REG_CHARS_CODE,
				"Registration may only contain alphanumeric characters");
		}

		if (carReg.length() < CAR_REG_MIN_LENG || carReg.length() > CAR_REG_MAX_LENG)
		{
			throw new PBTException(
				INVALID_REG_LENGTH_CODE,
				"Registration must be between 4 and 12 characters.");
		}

		return true;
	}

	/**
	 * Order is blank, then the MOBILE_MIN_LENG/MOBILE_MAX_LENG range, then a project-specific
	 * rule. Outside the US project the number must match the regexMobileMsisdn resource. In the US
	 * project it must also be 10 or 11 characters long, and its characters are not tested here.
	 */
	public static boolean checkMobileValid(
		Context context,
		String mobile)
		throws
		PBTException
	{

		String project_name = context.getResources().getString(
			R.string.parkbytext_project);

		if (mobile == null || mobile.trim().equals(""))
		{
			throw new PBTException(
				INVALID_MOB_EMPTY_CODE,
				"Phone numbers can not be empty.");
		}

		if (mobile.length() < MOBILE_MIN_LENG || mobile.length() > MOBILE_MAX_LENG)
		{
			throw new PBTException(
				INVALID_MOB_LENGTH_CODE,
				"Invalid mobile number length.");
		}

		String regexMobileMsisdn = context.getResources().getString(
			R.string.regexMobileMsisdn);

		if (!project_name.equals("parkbytextUS"))
		{
			if (!mobile.matches(regexMobileMsisdn))
				throw new PBTException(
					INVALID_MOB_CHARS_CODE,
					"Phone numbers may only contain numeric characters");
		}
		else
		{
			if (mobile.length() < 10 || mobile.length() > 11)
			{
				throw new PBTException(
					INVALID_MOB_LENGTH_CODE,
					"Invalid mobile number length.");
			}
		}

		return true;
	}

	/**
	 * Unlike checkMobileValid, this tests digits before length, uses the fixed digits-only rule
	 * instead of the resource regex, and has no project-specific branch.
	 */
	public static boolean checkMobileValidForLogin(
		Context context,
		String mobile)
		throws
		PBTException
	{

		if (mobile == null || mobile.trim().equals(""))
		{
			throw new PBTException(
				INVALID_MOB_EMPTY_CODE,
				"Phone numbers can not be empty.");
		}

		if (!numberCheck(mobile))
		{
			throw new PBTException(
				INVALID_MOB_CHARS_CODE,
				"Phone numbers may only contain numeric characters");
		}

		if (mobile.length() < MOBILE_MIN_LENG || mobile.length() > MOBILE_MAX_LENG)
		{
			throw new PBTException(
				INVALID_MOB_LENGTH_CODE,
				"Invalid mobile number length.");
		}

		return true;
	}

	/**
	 * If the whole number matches the regexMobileInitial resource, its first character is dropped
	 * and the country_code resource is prefixed; for example a matching "0123456" becomes the
	 * country code followed by "123456". Otherwise the input is returned unchanged. A null mobile
	 * throws NullPointerException.
	 */
	public static String resetMobileIfStartZero(
		Context context,
		String mobile)
	{
		String newMobile = mobile;

		String regexMobileInitial = context.getResources().getString(
			R.string.regexMobileInitial);
		String countryCode = context.getResources().getString(
			R.string.country_code);

		if (mobile.matches(regexMobileInitial))
		{
			newMobile = countryCode + newMobile.substring(1);
		}

		return newMobile;
	}

	/**
	 * Strips spaces, hyphens, dots and '#' first, so "012-345" becomes "012345" before the prefix
	 * rules run.
	 */
	public static String getValidMsisdn(
		Context context,
		String mobileNumber)
	{
		String countryCode = context.getResources().getString(
			R.string.country_code);

		String project_name = context.getResources().getString(
			R.string.parkbytext_project);

		String msisdn = mobileNumber.replaceAll(" ", "").replaceAll("-", "").replaceAll("\\.", "")
			.replaceAll("#", "");

		if (!project_name.equals("parkbytextUS"))
		{
			// The prefixes are tested longest first: if "0" were checked first, "000123" would
			// keep two zeros after the country code. With the order used here, "012345" becomes
			// the country code plus "12345".
			if (msisdn.startsWith("000"))
			{
				// remove leading 000
				msisdn = countryCode + msisdn.substring(3);
			}
			else if (msisdn.startsWith("00"))
			{
				// remove leading 00
				msisdn = countryCode + msisdn.substring(2);
			}
			else if (msisdn.startsWith("0"))
			{
				// remove leading 0
				msisdn = countryCode + msisdn.substring(1);
			}

		}
		else
		{
			// In the US project only a number of exactly 10 characters gets the country code; any
			// other length is returned as cleaned.
			if (msisdn.length() == 10)
			{
				msisdn = countryCode + msisdn;
			}
		}

		return msisdn;
	}

	/**
	 * Order is blank, then the EMAIL_MAX_LENG limit, then address syntax. The InternetAddress
	 * constructor and validate() both sit inside the try, so a parse failure from either becomes
	 * INVALID_EMAIL_FORMAT_CODE.
	 */
	public static boolean checkEmail(
		String email)
		throws
		PBTException
	{

		if (email == null || email.trim().equals(""))
		{
			throw new PBTException(
				INVALID_EMAIL_EMPTY_CODE,
				"Email address can not be empty.");
		}

		if (email.length() > EMAIL_MAX_LENG)
		{
			throw new PBTException(
				INVALID_EMAIL_LENGTH_CODE,
				"Email address must be less than 50 characters.");
		}

		try
		{
			new InternetAddress(
				email).validate();

		}
		catch (AddressException e)
		{
			throw new PBTException(
				INVALID_EMAIL_FORMAT_CODE,
				"Invalid Email address format.");
		}

		return true;
	}

	/**
	 * Converts an unchecked terms box into MISSING_TERM_CODE.
	 */
	public static boolean checkTermCondition(
		boolean checked)
		throws
		PBTException
	{

		if (!checked)
		{
			throw new PBTException(
				MISSING_TERM_CODE,
				"Please read the Terms and conditions and confirm.");
		}

		return true;
	}

	/**
	 * Whitespace-only in either field counts as empty. Once the two fields are equal, running
	 * checkPassword on one of them also covers the other.
	 */
	public static boolean checkNewPassword(
		String newpassword,
		String newPasswordConfirm)
		throws
		PBTException
	{

		// Check new password
		if (newpassword == null || newpassword.trim().equals("") || newPasswordConfirm == null ||
			newPasswordConfirm.trim().equals(""))
		{

			throw new PBTException(
				INVALID_PASSWORD_EMPTY_CODE,
				"Password can not be empty.");

		}

		if (!newpassword.equals(newPasswordConfirm))
		{
			throw new PBTException(
				INVALID_PASSWORD_EQUAL_CODE,
				"Password and Confirm Password do not match");
		}

		checkPassword(newpassword);

		return true;
	}

	/**
	 * Characters are checked before length, so "ab!" reports INVALID_PASSWORD_FORMAT_CODE rather
	 * than a length error. A null password throws NullPointerException.
	 */
	public static boolean checkPassword(
		String password)
		throws
		PBTException
	{

		if (!validateAlphaNumeric(password))
		{
			throw new PBTException(
				INVALID_PASSWORD_FORMAT_CODE,
				"Password may only contain alphanumeric characters");
		}

		if (password.length() < PASSWORD_MIN_LENG || password.length() > PASSWORD_MAX_LENG)
		{
			throw new PBTException(
				INVALID_PASSWORD_LENGTH_CODE,
				"Password between 6 and 20 characters.");
		}

		return true;

	}

	/**
	 * Only the PASSWORD_MIN_LENG..PASSWORD_MAX_LENG range is enforced, so characters that
	 * checkPassword rejects are accepted here.
	 */
	public static boolean checkPasswordForLogin(
		String password)
		throws
		PBTException
	{

		if (password.length() < PASSWORD_MIN_LENG || password.length() > PASSWORD_MAX_LENG)
		{
			throw new PBTException(
				INVALID_PASSWORD_LENGTH_CODE,
				"Password between 6 and 20 characters.");
		}

		return true;

	}

	/**
	 * Only presence is checked; the number's digits and length are not examined.
	 */
	public static boolean checkCardNumber(
		String cardNumber)
		throws
		PBTException
	{

		if (cardNumber == null || cardNumber.trim().equals(""))
		{

			throw new PBTException(
				MISSING_CARD_NUMBER_CODE,
				"Please fill in you card number.");

		}

		return true;
	}

	/**
	 * Presence check only; any non-blank name passes.
	 */
	public static boolean checkCardHolderName(
		String cardHolder)
		throws
		PBTException
	{

		if (cardHolder == null || cardHolder.trim().equals(""))
		{

			throw new PBTException(
				MISSING_CARD_HOLDER_CODE,
				"Please fill in card holder name.");

		}

		return true;
	}

	/**
	 * Presence check only; the CVV's digits and length are not examined.
	 */
	public static boolean checkCardCvv(
		String cardCvv)
		throws
		PBTException
	{

		if (cardCvv == null || cardCvv.trim().equals(""))
		{

			throw new PBTException(
				MISSING_CARD_CVV_CODE,
				"Please fill in card cvv number.");

		}

		return true;
	}

	/**
	 * Rejects only null, and reports it with MISSING_START_DATE_CODE.
	 */
	public static boolean checkFinishDate(
		Date inputDate)
		throws
		PBTException
	{

		if (inputDate == null)
		{

			throw new PBTException(
				MISSING_START_DATE_CODE,
				"Please edit start date time.");

		}

		return true;
	}

	/**
	 * Compares the whole strings ignoring case after trimming only the second argument, so "ABC"
	 * vs " abc " is true but "ABCD" vs "BC" is false.
	 */
	public static boolean checkSubstringCaseIn(
		String sourceString,
		String subString)
	{

		return sourceString.equalsIgnoreCase(subString.trim());
	}

	/**
	 * Case-sensitive whole-string equality after trimming only subString; sourceString is compared
	 * as given.
	 */
	public static boolean checkSubstring(
		String sourceString,
		String subString)
	{

		return sourceString.equals(subString.trim());
	}

	/**
	 * The gap is now minus inputDate in milliseconds. Only a date more than 300,000 ms (five
	 * minutes) in the past throws; future dates give a negative gap and pass. Example: an input
	 * six minutes ago gives 360,000, which throws.
	 */
	public static boolean compareDates(
		Activity activity,
		Date inputDate)
		throws
		PBTException
	{

		Date dateCurrent = new Date();

		Long gaps = dateCurrent.getTime() - inputDate.getTime();

		if (gaps > 300000)
		{
			throw new PBTException(
				SELECT_PASS_DATE_TIME_CODE,
				"You can not pick the date in the past!");
		}

		return true;
	}

	/**
	 * Same five-minute rule as compareDates, but it returns false instead of throwing.
	 */
	public static boolean isValidDate(
		Activity activity,
		Date inputDate)
	{

		Date dateCurrent = new Date();

		Long gaps = dateCurrent.getTime() - inputDate.getTime();

		if (gaps > 300000)
		{

			return false;
		}

		return true;
	}

	/**
	 * Opens the URL with whatever app handles ACTION_VIEW; if none does, startActivity throws
	 * ActivityNotFoundException.
	 */
	public static void openWebURL(
		Context context,
		String inURL)
	{
		Intent browse = new Intent(
			Intent.ACTION_VIEW,
			Uri.parse(inURL));

		context.startActivity(browse);
	}

	/**
	 * Instance method that compiles the expression on every call and requires the whole input to
	 * match, not just a part of it.
	 */
	public boolean compareText(
		String expression,
		String inputStr)
	{
		CharSequence chars = inputStr;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(chars);

		return matcher.matches();
	}

	/**
	 * "#0.00" always gives at least one integer digit and exactly two decimals, rounding
	 * half-even: 3.5 becomes "3.50" and 0.125 becomes "0.12". The decimal separator follows the
	 * default locale.
	 */
	public static String formatDouble2d(
		Double d)
	{

		DecimalFormat df = new DecimalFormat(
			"#0.00");

		return df.format(d);
	}

	public static String centIntToString(
		int centValue)
	{
		// Divides by a double so the cents are kept: 1234 becomes "12.34" and -5 becomes "-0.05".
		return formatDouble2d(centValue / 100.00);
	}

	public static String dateToString(
		Date inputDate)
	{
		// Formats in the device's default timezone; "yyy" prints the full year, as "yyyy" would.
		// stringToDate parses the same pattern.
		DateFormat formatter = new SimpleDateFormat(
			"yyy-MM-dd HH:mm:ss");

		String dateString;

		if (inputDate == null)
		{
			dateString = null;
		}
		else
		{
			dateString = formatter.format(inputDate);
		}

		return dateString;
	}

	/**
	 * Day-first display with the month abbreviation in the default locale, 24-hour time and no
	 * seconds.
	 */
	public static String dateToDisplayString(
		Date inputDate)
	{
		DateFormat formatter = new SimpleDateFormat(
			"dd MMM yyy HH:mm");

		String dateString;

		if (inputDate == null)
		{
			dateString = null;
		}
		else
		{
			dateString = formatter.format(inputDate);
		}

		return dateString;
	}
	
	/**
	 * Month-first form of dateToDisplayString, chosen for the US project by
	 * buildDateTimeForDisplay.
	 */
	public static String dateToUSDisplayString(
			Date inputDate)
		{
			DateFormat formatter = new SimpleDateFormat(
				"MMM dd yyy HH:mm");

			String dateString;

			if (inputDate == null)
			{
				dateString = null;
			}
			else
			{
				dateString = formatter.format(inputDate);
			}

			return dateString;
		}

	/**
	 * Returns null both for null input and for text that fails to parse, so callers must
	 * null-check. Parsing starts at the beginning of the string and ignores trailing text after a
	 * valid date.
	 */
	public static Date stringToDate(
		String inputDateString)
	{
		Date date = null;

		Date dateReset = new Date();

		DateFormat formatter = new SimpleDateFormat(
			"yyy-MM-dd HH:mm:ss");

		if (inputDateString != null)
		{
			try
			{
				date = formatter.parse(inputDateString);
			}
			catch (ParseException e)
			{

			}
		}

		return date;
	}

	public static Calendar dateToCalendar(
		Date inputDate)
	{
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(inputDate);

		return calendar;
	}

	/**
	 * The string must parse with stringToDate's pattern; otherwise the null date it returns makes
	 * setTime throw NullPointerException.
	 */
	public static Calendar dateStringToCalendar(
		String dateString)
	{
		Date inputDate = stringToDate(dateString);

		Calendar calendar = Calendar.getInstance();

		calendar.setTime(inputDate);

		return calendar;
	}

	/**
	 * Shifts the instant by the raw-offset difference between the named zone and the device zone,
	 * then adds one more hour unless the device zone is in daylight time right now or the location
	 * year is before 2002. Example: location raw offset +3,600,000 ms and device 0 gives mSecond
	 * + 3,600,000, plus 3,600,000 more when the extra hour applies.
	 */
	public static Date convertDateWithTimezone(
		long mSecond,
		String timezoneString)
	{

		int ONE_HOUR = 1000 * 60 * 60;

		// calendar in the location's timezone
		TimeZone locationTimezone = TimeZone.getTimeZone(timezoneString);
		// This calendar is read only for its YEAR field, taken in the location's zone.
		Calendar locationCalendar = Calendar.getInstance(locationTimezone);
		locationCalendar.setTimeInMillis(mSecond);

		// get time offset in millisecond
		int locationOffset = locationTimezone.getRawOffset();

		// get local timezone offset in millisecond
		Calendar localCalendar = Calendar.getInstance();
		TimeZone localTimezone = localCalendar.getTimeZone();
		// Raw offsets leave out daylight saving, so the shift computed below ignores it on both
		// sides.
		int localOffset = localTimezone.getRawOffset();

		// systematic date without daylight saving
		long m = mSecond + (locationOffset - localOffset);
		
		// local calendar
		TimeZone tz = TimeZone.getDefault();
		Calendar calendar = GregorianCalendar.getInstance(tz);
		calendar.setTimeInMillis(m);

		// check if daylight saving
		boolean inDs = tz.inDaylightTime(new Date());
		// The daylight test uses the present moment, not m, so the same input can convert
		// differently depending on when the code runs.
		if (inDs)
		{
			calendar.setTimeInMillis(m);
		}
		else if (locationCalendar.get(Calendar.YEAR) < 2002)
		{
			calendar.setTimeInMillis(m);
		}
		else
		{
			calendar.setTimeInMillis(m + ONE_HOUR);
		}

		return calendar.getTime();
	}
	
	/**
	 * Subtracts the device's raw offset, then subtracts the zone's DST savings if the named zone
	 * is in daylight time at that instant. Example: device raw offset 0 and a zone saving
	 * 3,600,000 ms in summer gives mSecond - 3,600,000. The calendar's zone affects only the
	 * daylight test, since getTime returns an absolute instant.
	 */
	public static Date convertToLocationDateWithTimezone (long mSecond, String timezoneString){
		// get local timezone offset in millisecond
		Calendar localCalendar = Calendar.getInstance();
		TimeZone localTimezone = localCalendar.getTimeZone();
		int localOffset = localTimezone.getRawOffset();

		TimeZone tz = TimeZone.getTimeZone(timezoneString);
		Calendar calendar = GregorianCalendar.getInstance(tz);
		calendar.setTimeInMillis(mSecond-localOffset);

		// check if daylight saving
		boolean inDs = tz.inDaylightTime(calendar.getTime());
		if (inDs)
		{
			log("in daylight");
			log("calendar.getTime()" + calendar.getTime());
			calendar.add(Calendar.MILLISECOND, (tz.getDSTSavings() * -1));
		}
		
		return calendar.getTime();
	}

	public static String calendarToDateString(
		Calendar calendar)
	{
		// Formats in the default timezone through dateToString, not in the calendar's own zone.
		return dateToString(calendar.getTime());
	}

	public static String buildDateTime(
		Date date)
	{

		return dateToDisplayString(date);
	}

	/**
	 * Chooses month-first display for the US project and day-first for all others; a null date
	 * gives null from either formatter.
	 */
	public static String buildDateTimeForDisplay(
		Context context,
		Date date)
	{

		String dateTime;

		if (context.getResources().getString(R.string.parkbytext_project)
			.equals("parkbytextUS"))
		{
			dateTime = dateToUSDisplayString(date);
		}
		else
		{
			dateTime = dateToDisplayString(date);
		}

		return dateTime;
	}

	/**
	 * The empty Ok listener is enough because an AlertDialog button click dismisses the dialog
	 * itself. The dialog is not returned, so a caller cannot close it; getAlertOk returns it for
	 * use with clearDialog.
	 */
	public static void showAlertOk(
		Activity activity,
		String title,
		String alert)
	{
		AlertDialog dialog = new AlertDialog.Builder(
			activity).create();
		dialog.setMessage(alert);
		dialog.setButton(
			AlertDialog.BUTTON_POSITIVE,
			"Ok",
			new DialogInterface.OnClickListener()
			{
				public void onClick(
					DialogInterface dialog,
					int which)
				{

				}
			});

		dialog.setTitle(title);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(
				DialogInterface dialog)
			{
			}
		});

		dialog.show();

	}

	/**
	 * Same dialog as showAlertOk, already shown, returned so the caller can dismiss it later.
	 */
	public static AlertDialog getAlertOk(
		Activity activity,
		String title,
		String alert)
	{
		AlertDialog dialog = new AlertDialog.Builder(
			activity).create();
		dialog.setMessage(alert);
		dialog.setButton(
			AlertDialog.BUTTON_POSITIVE,
			"Ok",
			new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(
					DialogInterface dialog,
					int which)
				{

				}
			});

		dialog.setTitle(title);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(
				DialogInterface dialog)
			{
			}
		});

		dialog.show();

		return dialog;
	}

	/**
	 * Pressing Ok runs the click listener and then the dismiss listener, so finish is reached both
	 * ways; Back or an outside touch reaches it only through onDismiss.
	 */
	public static void showAlertOkFinish(
		Activity activity,
		String title,
		String alert)
	{
		final Activity activityFinal = activity;
		AlertDialog dialog = new AlertDialog.Builder(
			activity).create();
		dialog.setMessage(alert);
		dialog.setButton(
			AlertDialog.BUTTON_POSITIVE,
			"Ok",
			new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(
					DialogInterface dialog,
					int which)
				{
					activityFinal.finish();
				}
			});

		dialog.setTitle(title);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(
				DialogInterface dialog)
			{
				activityFinal.finish();
			}
		});

		dialog.show();

	}

	/**
	 * The dialog cannot be cancelled by Back or an outside touch, so only the two buttons close
	 * it. Ok finishes the activity, and Cancel just dismisses and leaves it open.
	 */
	public static void showAlertOkCancelFinishUnCancel(
		Activity activity,
		String title,
		String alert)
	{
		final Activity activityFinal = activity;
		AlertDialog dialog = new AlertDialog.Builder(
			activity).create();
		dialog.setMessage(alert);
		dialog.setButton(
			AlertDialog.BUTTON_POSITIVE,
			"Ok",
			new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(
					DialogInterface dialog,
					int which)
				{
					activityFinal.finish();
				}
			});

		dialog.setButton(
			AlertDialog.BUTTON_NEGATIVE,
			"Cancel",
			new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(
					DialogInterface dialog,
					int which)
				{
					dialog.dismiss();
				}
			});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(title);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(
				DialogInterface dialog)
			{
			}
		});

		dialog.show();

	}

	/**
	 * Not cancellable, so Ok is the only exit; it starts the given intent and then finishes the
	 * current activity.
	 */
	public static void showAlertOkFinishStartAct(
		Activity activity,
		String title,
		String alert,
		final Intent intent)
	{
		final Activity activityFinal = activity;
		AlertDialog dialog = new AlertDialog.Builder(
			activity).create();
		dialog.setMessage(alert);
		dialog.setButton(
			AlertDialog.BUTTON_POSITIVE,
			"Ok",
			new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(
					DialogInterface dialog,
					int which)
				{
					activityFinal.startActivity(intent);
					activityFinal.finish();
				}
			});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(title);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(
				DialogInterface dialog)
			{
			}
		});

		dialog.show();

	}

	/**
	 * Sets up only the Ok button, so it behaves the same as showAlertOkFinishStartAct.
	 */
	public static void showAlertOkCancelFinishStartAct(
		Activity activity,
		String title,
		String alert,
		final Intent intent)
	{
		final Activity activityFinal = activity;
		AlertDialog dialog = new AlertDialog.Builder(
			activity).create();
		dialog.setMessage(alert);
		dialog.setButton(
			AlertDialog.BUTTON_POSITIVE,
			"Ok",
			new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(
					DialogInterface dialog,
					int which)
				{
					activityFinal.startActivity(intent);
					activityFinal.finish();
				}
			});

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(title);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(
				DialogInterface dialog)
			{
			}
		});

		dialog.show();

	}

	/**
	 * Returns "" when the package lookup throws NameNotFoundException.
	 */
	public static String getAppVersion(
		Activity activity)
	{
		String appVersion = "";

		try
		{
			appVersion = activity.getPackageManager()
				.getPackageInfo(activity.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{}

		return appVersion;
	}

	/**
	 * Builds the reference by concatenating the Wi-Fi MAC address, the pass MSISDN, the pass's
	 * start date and the current Date.toString(), then removing spaces, colons and hyphens. It
	 * changes the passed AppPass and returns the same object.
	 */
	public static AppPass createPassRefId(
		Context context,
		AppPass appPass)
	{
		AppPass thePass = appPass;

		String ref_id = "";

		// get device mac address
		WifiManager wm = (WifiManager) context.getSystemService(
			Context.WIFI_SERVICE);
		String mac_address = wm.getConnectionInfo().getMacAddress();

		ref_id = ref_id + mac_address;

		// get system time
		Date date = new Date();
		ref_id = ref_id + appPass.getPassMsisdn();
		ref_id = ref_id + appPass.getDateFrom();
		ref_id = ref_id + date.toString();
		ref_id = ref_id.replaceAll(" ", "").replaceAll(":", "").replaceAll(
			"-",
			"");
		thePass.setPassRefId(ref_id);

		return thePass;
	}

	/**
	 * height is read as dp and converted with the display density, then truncated: 50 dp at
	 * density 1.5 gives 75 px and 33 dp gives 49. The view must already have LayoutParams, or
	 * getLayoutParams returns null.
	 */
	public static void setLayoutHeight(
		Context c,
		View view,
		int height,
		boolean fitContent)
	{
		ViewGroup.LayoutParams layout = view.getLayoutParams();

		if (fitContent)
		{
			layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		else
		{
			int dpToPix = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				height,
				c.getResources().getDisplayMetrics());
			layout.height = dpToPix;
		}

		view.setLayoutParams(layout);
	}

	/**
	 * Null-safe; dismisses only a dialog that is currently showing.
	 */
	public static void clearDialog(
		Dialog dialog)
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	/**
	 * Same guard as clearDialog, for a ProgressDialog parameter.
	 */
	public static void clearProgressDialog(
		ProgressDialog progressDialog)
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Matches full English day names exactly and case-sensitively, returning the matching
	 * SYSTEM_DAY constant. Blank or unknown names give -1; weekDay must not be null, because a
	 * null passes the blank test and then equals throws.
	 */
	public static int getDayOfTheWeekStringToInt(
		String weekDay)
	{

		if (weekDay != null && weekDay.trim().equals(""))
		{ return -1; }

		return weekDay.equals("Monday") ? SYSTEM_DAY_MONDAY_INT : weekDay.equals("Tuesday") ? SYSTEM_DAY_TUESDAY_INT
			: weekDay
				.equals("Wednesday") ? SYSTEM_DAY_WEDNESDAY_INT : weekDay.equals("Thursday") ? SYSTEM_DAY_THURSDAY_INT
				: weekDay.equals("Friday") ? SYSTEM_DAY_FRIDAY_INT : weekDay
					.equals("Saturday") ? SYSTEM_DAY_SATURDAY_INT : weekDay.equals("Sunday") ? SYSTEM_DAY_SUNDAY_INT
					: -1;
	}

	/**
	 * Monday is day 0, so a Wednesday steps back 2 × 86,400,000 = 172,800,000 ms. The day name
	 * is taken in English, whatever the default locale.
	 */
	public static Date getStartOfWeek(
		Date date)
	{

		DateFormat format = new SimpleDateFormat(
			"EEEE", Locale.ENGLISH);

		// The day name is formatted in English so it always matches one of the names in
		// getDayOfTheWeekStringToInt.
		int dayOfWeek = getDayOfTheWeekStringToInt(format.format(date));
		Date startoftheWeek = new Date(date.getTime() - (dayOfWeek * 24 * 60 * 60 * 1000L));

		// set timezone to UTC
		DateFormat utcFormat = new SimpleDateFormat();
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		utcFormat.format(startoftheWeek);

		// set hours,mins,secs to 0
		startoftheWeek.setHours(0);
		startoftheWeek.setMinutes(0);
		startoftheWeek.setSeconds(0);
		return startoftheWeek;
	}

	public static int getDayOfWeekFromOffset(
		long offset)
		throws
		PBTException
	{
		// Whole days are taken by truncating division; the loop then subtracts 7 while the value
		// is above 7. Example: 9 days (777,600,000 ms) gives 9, then 2; 14 gives 7, and 7 stays 7.
		// Non-negative offsets end in 0..7, and negative ones are left negative.
		int dayOfWeek = (int) (offset / (3600 * 1000 * 24L));

		if (dayOfWeek > 7)
		{
			for (; dayOfWeek > 7; dayOfWeek -= 7)
			{

			}
		}

		return dayOfWeek;

	}

	public static void closeKeyboard(
		Context c,
		View v)
	{
		// HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED, as
		// openKeyboard does, so the two do not undo each other.
		InputMethodManager imm = (InputMethodManager) c.getSystemService(
			Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
			v.getApplicationWindowToken(),
			InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void openKeyboard(Context c, View v)
	{
		InputMethodManager imm = (InputMethodManager) c.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			// showSoftInput works only on a view that has focus in the current window;
			// toggleSoftInput below forces the keyboard regardless.
			imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		}
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	}
	
	/**
	 * The US project gets month-first "MM/dd/yy" and all others day-first "dd/MM/yy", both with
	 * two-digit years; a null date gives null.
	 */
	public static String dateToDisplayShortString(
			Context context,
			Date inputDate)
		{
			String project_name = context.getResources().getString(
					R.string.parkbytext_project);
			
			DateFormat formatter;
			
			if (project_name.equals("parkbytextUS"))
			{
				formatter = new SimpleDateFormat(
						"MM/dd/yy HH:mm");
			}else{
				formatter = new SimpleDateFormat(
						"dd/MM/yy HH:mm");
			}
				
			

			String dateString;

			if (inputDate == null)
			{
				dateString = null;
			}
			else
			{
				dateString = formatter.format(inputDate);
			}

			return dateString;
		}

	public static String convertStreamToString(InputStream is)
	{
	    // "\\A" marks the start of input, so the whole stream is read as one token using the
	    // default charset; an empty stream gives "".
	    Scanner s = new Scanner(is).useDelimiter("\\A");
	    return s.hasNext() ? s.next() : "";
	}
	
	public static void log(String input)
	{
		// Writes at verbose level under the tag "zl", with ":" before the text.
		Log.v("zl",":"+input);
	}
	
}
