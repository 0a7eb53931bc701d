/*
 * Holds a parking location's settings: per-period fees and convenience fees, per-period limits and
 * allow flags, and how billing is split. It computes prices and pass end times from them. The JSON
 * constructor fills the fee, limit and flag fields, turning missing or null entries into 0 or
 * false, and leaves the remaining fields at their defaults for the setters. getFee and
 * getConvenienceFee pick a value by one of the PERIOD_TYPE_* codes, and getPaymentFee and
 * getPassFee combine the two under isTotalFee. getToDateTime derives when a pass ends, either from
 * a tariff plan's step or segment offsets or from fixed period lengths.
 */
package com.evvanex;

import com.evvanex.common.Constants;
import com.evvanex.model.TariffPlan;
import com.evvanex.model.TariffSegment;
import com.evvanex.utils.Utils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Every field is a primitive, a wrapper, a String or a Timestamp, all serializable, so instances
 * can go through Java serialization as long as any new field keeps that property.
 */
public class Location implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Period codes passed as periodType to getFee, getConvenienceFee, getPaymentFee, getPassFee
	 * and getToDateTime, where each selects the matching fee, convenience fee and period length.
	 * DAY and DAYS have separate fees but the same 24-hour length in getToDateTime.
	 */
	public static final int PERIOD_TYPE_HOUR = 0;
	public static final int PERIOD_TYPE_DAY = 1;
	public static final int PERIOD_TYPE_DAYS = 2;
	public static final int PERIOD_TYPE_WEEK = 3;
	public static final int PERIOD_TYPE_MONTH = 4;
	public static final int PERIOD_TYPE_YEAR = 5;
	
	/**
	 * The bounds cover HOUR (0) through MONTH (4); PERIOD_TYPE_YEAR, 5, lies above
	 * MAX_PERIOD_TYPE.
	 */
	public static final int MIN_PERIOD_TYPE = 0;
	public static final int MAX_PERIOD_TYPE = 4;

	private Long id;
	private String name;
	private boolean isBlacklisted;
	private String code;
	private Long tariffPlanId;
	/**
	 * Price of one period of each type, read by getFee, which throws if the one asked for is null.
	 */
	private Integer hoursFee;
	private Integer dayFee;
	private Integer daysFee;
	private Integer weekFee;
	private Integer monthFee;
	private Integer yearFee;
	private boolean isDeleted;
	private String imperialName;
	private Integer declampFee;
	private Integer declampCardHandlingFee;
	/**
	 * Read by getToDateTime, where a value of 1 makes a month pass last 28 days instead of 31; the
	 * JSON constructor does not set it.
	 */
	private Long clientId;
	/**
	 * Per-period convenience fees read by getConvenienceFee; with isTotalFee they are taken out of
	 * the price, otherwise they are added on top of it.
	 */
	private Integer hoursConvenienceFee;
	private Integer dayConvenienceFee;
	private Integer daysConvenienceFee;
	private Integer weekConvenienceFee;
	private Integer monthConvenienceFee;
	private Integer yearConvenienceFee;
	private Boolean isDisplayOnWeb;
	private Integer tempVisitorParkingTime;
	/**
	 * Per-period maximums with no single-day entry; this class only stores and prints them, and
	 * the JSON constructor turns missing ones into 0.
	 */
	private Integer hoursMaxAllowed;
	private Integer daysMaxAllowed;
	private Integer weekMaxAllowed;
	private Integer monthMaxAllowed;
	private Integer yearMaxAllowed;
	/**
	 * Allow flags per period; getFee and getToDateTime do not consult them, so a disallowed period
	 * still has a price and a length.
	 */
	private boolean isHourAllowed;
	private boolean isDayAllowed;
	private boolean isDaysAllowed;
	private boolean isWeekAllowed;
	private boolean isMonthAllowed;
	private boolean isYearAllowed;
	/**
	 * Decides whether the convenience fee is inside or on top of the period price; see
	 * getPaymentFee.
	 */
	private boolean isTotalFee;
	private Timestamp dateEdited;
	private Long controllerId;
	/**
	 * Filled from JSON but not used by getToDateTime, whose Calendar instances from getInstance
	 * use the JVM default time zone.
	 */
	private String timezone;
	
	public Location() {
		super();
	}
	
	/**
	 * The org.json getters used here throw JSONException when a key is missing, so id, name, code,
	 * timezone and tariffPlanId must be present. Fields not read here (isBlacklisted, isDeleted,
	 * imperialName, declampFee, declampCardHandlingFee, clientId, isDisplayOnWeb,
	 * tempVisitorParkingTime, dateEdited, controllerId) keep their defaults: false for the
	 * booleans, null for the rest.
	 */
	public Location (JSONObject json) throws Exception {
		// An id of 0 is stored as 0L; any other value is taken as read.
		if(String.valueOf(json.getLong("id")) == null || json.getLong("id") == 0) {
			this.id = 0L;
		} else {
			this.id = json.getLong("id");
		}
		this.name = json.getString("name");
		this.code = json.getString("code");
		this.timezone = json.getString("timezone");
		// The value must be numeric: a JSON null passes this check, and getLong then throws
		// JSONException instead of giving 0.
		if(String.valueOf(json.get("tariffPlanId")) == null) {
			this.tariffPlanId = 0L;
		} else {
			this.tariffPlanId = json.getLong("tariffPlanId");
		}
		// Each fee and limit key falls back to 0 when isNull reports it missing or JSON null. On
		// an object built here, getFee and getConvenienceFee therefore only throw for an unknown
		// period type.
		if(json.isNull("hoursFee")) {
			this.hoursFee = 0;
		} else {
			this.hoursFee = json.getInt("hoursFee");
		}
		if(json.isNull("dayFee")) {
			this.dayFee = 0;
		} else {
			this.dayFee = json.getInt("dayFee");
		}
		if(json.isNull("daysFee")) {
			this.daysFee = 0;
		} else {
			this.daysFee = json.getInt("daysFee");
		}
		if(json.isNull("weekFee")) {
			this.weekFee = 0;
		} else {
			this.weekFee = json.getInt("weekFee");
		}
		if(json.isNull("monthFee")) {
			this.monthFee = 0;
		} else {
			this.monthFee = json.getInt("monthFee");
		}
		if(json.isNull("yearFee")) {
			this.yearFee = 0;
		} else {
			this.yearFee = json.getInt("yearFee");
		}
		if(json.isNull("hoursConvenienceFee")) {
			this.hoursConvenienceFee = 0;
		} else {
			this.hoursConvenienceFee = json.getInt("hoursConvenienceFee");
		}
		if(json.isNull("dayConvenienceFee")) {
			this.dayConvenienceFee = 0;
		} else {
			this.dayConvenienceFee = json.getInt("dayConvenienceFee");
		}
		if(json.isNull("daysConvenienceFee")) {
			this.daysConvenienceFee = 0;
		} else {
			this.daysConvenienceFee = json.getInt("daysConvenienceFee");
		}
		if(json.isNull("weekConvenienceFee")) {
			this.weekConvenienceFee = 0;
		} else {
			this.weekConvenienceFee = json.getInt("weekConvenienceFee");
		}
		if(json.isNull("monthConvenienceFee")) {
			this.monthConvenienceFee = 0;
		} else {
			this.monthConvenienceFee = json.getInt("monthConvenienceFee");
		}
		if(json.isNull("yearConvenienceFee")) {
			this.yearConvenienceFee = 0;
		} else {
			this.yearConvenienceFee = json.getInt("yearConvenienceFee");
		}
		if(json.isNull("hoursMaxAllowed")) {
			this.hoursMaxAllowed = 0;
		} else {
			this.hoursMaxAllowed = json.getInt("hoursMaxAllowed");
		}
		if(json.isNull("daysMaxAllowed")) {
			this.daysMaxAllowed = 0;
		} else {
			this.daysMaxAllowed = json.getInt("daysMaxAllowed");
		}
		if(json.isNull("weekMaxAllowed")) {
			this.weekMaxAllowed = 0;
		} else {
			this.weekMaxAllowed = json.getInt("weekMaxAllowed");
		}
		if(json.isNull("monthMaxAllowed")) {
			this.monthMaxAllowed = 0;
		} else {
			this.monthMaxAllowed = json.getInt("monthMaxAllowed");
		}
		if(json.isNull("yearMaxAllowed")) {
			this.yearMaxAllowed = 0;
		} else {
			this.yearMaxAllowed = json.getInt("yearMaxAllowed");
		}
		// Missing or null gives false, and a value whose text is "0", such as numeric 0, gives
		// false. Anything else goes to getBoolean, which takes a boolean or the strings true and
		// false in any case and throws for other values such as 1.
		if(json.isNull("isTotalFee")) {
			this.isTotalFee = false;
		} else {
			if(String.valueOf(json.get("isTotalFee")).equalsIgnoreCase("0")) {
				this.isTotalFee = false;
			}
			else {
				this.isTotalFee = json.getBoolean("isTotalFee");
			}
		}
		if(json.isNull("isHourAllowed")) {
			this.isHourAllowed = false;
		} else {
			if(String.valueOf(json.get("isHourAllowed")).equalsIgnoreCase("0")) {
				this.isHourAllowed = false;
			}
			else {
				this.isHourAllowed = json.getBoolean("isHourAllowed");
			}
		}
		if(json.isNull("isDayAllowed")) {
			this.isDayAllowed = false;
		} else {
			if(String.valueOf(json.get("isDayAllowed")).equalsIgnoreCase("0")) {
				this.isDayAllowed = false;
			}
			else {
				this.isDayAllowed = json.getBoolean("isDayAllowed");
			}
		}
		if(json.isNull("isDaysAllowed")) {
			this.isDaysAllowed = false;
		} else {
			if(String.valueOf(json.get("isDaysAllowed")).equalsIgnoreCase("0")) {
				this.isDaysAllowed = false;
			}
			else {
				this.isDaysAllowed = json.getBoolean("isDaysAllowed");
			}
		}
		if(json.isNull("isWeekAllowed")) {
			this.isWeekAllowed = false;
		} else {
			if(String.valueOf(json.get("isWeekAllowed")).equalsIgnoreCase("0")) {
				this.isWeekAllowed = false;
			}
			else {
				this.isWeekAllowed = json.getBoolean("isWeekAllowed");
			}
		}
		if(json.isNull("isMonthAllowed")) {
			this.isMonthAllowed = false;
		} else {
			if(String.valueOf(json.get("isMonthAllowed")).equalsIgnoreCase("0")) {
				this.isMonthAllowed = false;
			}
			else {
				this.isMonthAllowed = json.getBoolean("isMonthAllowed");
			}
		}
		if(json.isNull("isYearAllowed")) {
			this.isYearAllowed = false;
		} else {
			if(String.valueOf(json.get("isYearAllowed")).equalsIgnoreCase("0")) {
				this.isYearAllowed = false;
			}
			else {
				this.isYearAllowed = json.getBoolean("isYearAllowed");
			}
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getIsBlacklisted() {
		return isBlacklisted;
	}

	public void setIsBlacklisted(boolean isBlacklisted) {
		this.isBlacklisted = isBlacklisted;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Long getTariffPlanId() {
		return tariffPlanId;
	}

	public void setTariffPlanId(Long tariffPlanId) {
		this.tariffPlanId = tariffPlanId;
	}

	public Integer getHoursFee() {
		return hoursFee;
	}

	public void setHoursFee(Integer hoursFee) {
		this.hoursFee = hoursFee;
	}

	public Integer getDayFee() {
		return dayFee;
	}

	public void setDayFee(Integer dayFee) {
		this.dayFee = dayFee;
	}

	public Integer getDaysFee() {
		return daysFee;
	}

	public void setDaysFee(Integer daysFee) {
		this.daysFee = daysFee;
	}

	public Integer getWeekFee() {
		return weekFee;
	}

	public void setWeekFee(Integer weekFee) {
		this.weekFee = weekFee;
	}

	public Integer getMonthFee() {
		return monthFee;
	}

	public void setMonthFee(Integer monthFee) {
		this.monthFee = monthFee;
	}

	public Integer getYearFee() {
		return yearFee;
	}

	public void setYearFee(Integer yearFee) {
		this.yearFee = yearFee;
	}

	public boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getImperialName() {
		return imperialName;
	}

	public void setImperialName(String imperialName) {
		this.imperialName = imperialName;
	}

	public Integer getDeclampFee() {
		return declampFee;
	}

	public void setDeclampFee(Integer declampFee) {
		this.declampFee = declampFee;
	}

	public Integer getDeclampCardHandlingFee() {
		return declampCardHandlingFee;
	}

	public void setDeclampCardHandlingFee(Integer declampCardHandlingFee) {
		this.declampCardHandlingFee = declampCardHandlingFee;
	}

	public Long getClientId() {
		return clientId;
	}

	public void setClientId(Long clientId) {
		this.clientId = clientId;
	}

	public Integer getHoursConvenienceFee() {
		return hoursConvenienceFee;
	}

	public void setHoursConvenienceFee(Integer hoursConvenienceFee) {
		this.hoursConvenienceFee = hoursConvenienceFee;
	}

	public Integer getDayConvenienceFee() {
		return dayConvenienceFee;
	}

	public void setDayConvenienceFee(Integer dayConvenienceFee) {
		this.dayConvenienceFee = dayConvenienceFee;
	}

	public Integer getDaysConvenienceFee() {
		return daysConvenienceFee;
	}

	public void setDaysConvenienceFee(Integer daysConvenienceFee) {
		this.daysConvenienceFee = daysConvenienceFee;
	}

	public Integer getWeekConvenienceFee() {
		return weekConvenienceFee;
	}

	public void setWeekConvenienceFee(Integer weekConvenienceFee) {
		this.weekConvenienceFee = weekConvenienceFee;
	}

	public Integer getMonthConvenienceFee() {
		return monthConvenienceFee;
	}

	public void setMonthConvenienceFee(Integer monthConvenienceFee) {
		this.monthConvenienceFee = monthConvenienceFee;
	}

	public Integer getYearConvenienceFee() {
		return yearConvenienceFee;
	}

	public void setYearConvenienceFee(Integer yearConvenienceFee) {
		this.yearConvenienceFee = yearConvenienceFee;
	}

	public Boolean getIsDisplayOnWeb() {
		return isDisplayOnWeb;
	}

	public void setIsDisplayOnWeb(Boolean isDisplayOnWeb) {
		this.isDisplayOnWeb = isDisplayOnWeb;
	}

	public Integer getTempVisitorParkingTime() {
		return tempVisitorParkingTime;
	}

	public void setTempVisitorParkingTime(Integer tempVisitorParkingTime) {
		this.tempVisitorParkingTime = tempVisitorParkingTime;
	}

	public Integer getHoursMaxAllowed() {
		return hoursMaxAllowed;
	}

	public void setHoursMaxAllowed(Integer hoursMaxAllowed) {
		this.hoursMaxAllowed = hoursMaxAllowed;
	}

	public Integer getDaysMaxAllowed() {
		return daysMaxAllowed;
	}

	public void setDaysMaxAllowed(Integer daysMaxAllowed) {
		this.daysMaxAllowed = daysMaxAllowed;
	}

	public Integer getWeekMaxAllowed() {
		return weekMaxAllowed;
	}

	public void setWeekMaxAllowed(Integer weekMaxAllowed) {
		this.weekMaxAllowed = weekMaxAllowed;
	}

	public Integer getMonthMaxAllowed() {
		return monthMaxAllowed;
	}

	public void setMonthMaxAllowed(Integer monthMaxAllowed) {
		this.monthMaxAllowed = monthMaxAllowed;
	}

	public Integer getYearMaxAllowed() {
		return yearMaxAllowed;
	}

	public void setYearMaxAllowed(Integer yearMaxAllowed) {
		this.yearMaxAllowed = yearMaxAllowed;
	}

	public boolean isHourAllowed() {
		return isHourAllowed;
	}

	public void setHourAllowed(boolean isHourAllowed) {
		this.isHourAllowed = isHourAllowed;
	}

	public boolean isDayAllowed() {
		return isDayAllowed;
	}

	public void setDayAllowed(boolean isDayAllowed) {
		this.isDayAllowed = isDayAllowed;
	}

	public boolean isDaysAllowed() {
		return isDaysAllowed;
	}

	public void setDaysAllowed(boolean isDaysAllowed) {
		this.isDaysAllowed = isDaysAllowed;
	}

	public boolean isWeekAllowed() {
		return isWeekAllowed;
	}

	public void setWeekAllowed(boolean isWeekAllowed) {
		this.isWeekAllowed = isWeekAllowed;
	}

	public boolean isMonthAllowed() {
		return isMonthAllowed;
	}

	public void setMonthAllowed(boolean isMonthAllowed) {
		this.isMonthAllowed = isMonthAllowed;
	}

	public boolean isYearAllowed() {
		return isYearAllowed;
	}

	public void setYearAllowed(boolean isYearAllowed) {
		this.isYearAllowed = isYearAllowed;
	}

	public boolean getIsTotalFee() {
		return isTotalFee;
	}

	public void setIsTotalFee(boolean isTotalFee) {
		this.isTotalFee = isTotalFee;
	}

	public Timestamp getDateEdited() {
		return dateEdited;
	}

	public void setDateEdited(Timestamp dateEdited) {
		this.dateEdited = dateEdited;
	}

	public Long getControllerId() {
		return controllerId;
	}

	public void setControllerId(Long controllerId) {
		this.controllerId = controllerId;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	/**
	 * Returns the fee for one period of the given type by unboxing the matching field. It throws
	 * IllegalStateException, with no message, when that field is null or when periodType is not
	 * one of the six codes.
	 */
	public int getFee(int periodType) throws IllegalStateException {

		int fee;

		switch(periodType) {
		case PERIOD_TYPE_HOUR:
			
			if(hoursFee == null){
				throw new IllegalStateException();
			}
			
			fee = hoursFee;
			break;
			
		case PERIOD_TYPE_DAY:

			if(dayFee == null){
				throw new IllegalStateException();
			}
			
			fee = dayFee;
			break;
			
		case PERIOD_TYPE_DAYS:
			
			if(daysFee == null){
				throw new IllegalStateException();
			}
			
			fee = daysFee;
			break;
				
		case PERIOD_TYPE_WEEK:		
			
			if(weekFee == null){
				throw new IllegalStateException();
			}
			
			fee = weekFee;
			break;
					
		case PERIOD_TYPE_MONTH:
	
			if(monthFee == null){
				throw new IllegalStateException();
			}
			
			fee = monthFee;
			break;
				
		case PERIOD_TYPE_YEAR:
		
			if(yearFee == null){
				throw new IllegalStateException();
			}
			
			fee = yearFee;
			break;
			
		default:
			
			throw new IllegalStateException();
		}

		return fee;
	}
	
	/**
	 * Same dispatch as getFee over the convenience fields, with the same exceptions for a null
	 * field or an unknown code.
	 */
	public int getConvenienceFee(int periodType) throws IllegalStateException {

		int convenienceFee;

		switch(periodType) {
		case PERIOD_TYPE_HOUR:
			
			if(hoursConvenienceFee == null){
				throw new IllegalStateException();
			}
			
			convenienceFee = hoursConvenienceFee;
			break;
			
		case PERIOD_TYPE_DAY:

			if(dayConvenienceFee == null){
				throw new IllegalStateException();
			}
			
			convenienceFee = dayConvenienceFee;
			break;
			
		case PERIOD_TYPE_DAYS:
			
			if(daysConvenienceFee == null){
				throw new IllegalStateException();
			}
			
			convenienceFee = daysConvenienceFee;
			break;
				
		case PERIOD_TYPE_WEEK:		
			
			if(weekConvenienceFee == null){
				throw new IllegalStateException();
			}
			
			convenienceFee = weekConvenienceFee;
			break;
					
		case PERIOD_TYPE_MONTH:
	
			if(monthConvenienceFee == null){
				throw new IllegalStateException();
			}
			
			convenienceFee = monthConvenienceFee;
			break;
				
		case PERIOD_TYPE_YEAR:
		
			if(yearConvenienceFee == null){
				throw new IllegalStateException();
			}
			
			convenienceFee = yearConvenienceFee;
			break;
			
		default:
			
			throw new IllegalStateException();
		}

		return convenienceFee;
	}
	
	/**
	 * With isTotalFee, the convenience fee counts as part of the listed price and is subtracted
	 * from fee times passAmount; otherwise the product is returned as it is. Example: fee 500,
	 * passAmount 3 and convenience 50 give 1450 with isTotalFee and 1500 without. All the
	 * arithmetic is int, so a very large product wraps around without an error.
	 */
	public int getPaymentFee(int periodType, int passAmount) throws IllegalStateException{
		
		if(this.isTotalFee) {
			return getFee(periodType) * passAmount - getConvenienceFee(periodType);
		} else {
			return getFee(periodType) * passAmount;
		}
	}
	
	/**
	 * Adds the convenience fee back, so with isTotalFee the pass fee equals fee times passAmount
	 * (1500 in the getPaymentFee example), and without it the convenience fee comes on top (1550).
	 * Any IllegalStateException from the fee lookups propagates to the caller.
	 */
	public int getPassFee(int periodType, int passAmount) throws IllegalStateException{
		return getPaymentFee(periodType, passAmount) + getConvenienceFee(periodType);
	}

	/**
	 * Returns when a pass starting at fromDateTime ends. With isTariff, the plan type picks the
	 * rule (1 uses the step, 2 uses the segment) and periodType and passAmount are ignored; a plan
	 * of any other type leaves the result null. Without isTariff, only periodType and passAmount
	 * matter, and the tariff arguments are not touched.
	 */
	public Date getToDateTime(Date fromDateTime, int periodType, int passAmount, boolean isTariff, TariffPlan tariffPlan, TariffStep tariffStep, TariffSegment tariffSegment) {

		Date toDateTime = null;

		if(isTariff) {
			if(tariffPlan.getType() == 1) {

				// Type 1: the unlimited end is fromDateTime plus the step's duration in minutes. c
				// is not changed afterwards, so c.getTime() below still equals
				// paidUnlimitedEndDateTime.
				Calendar c = Calendar.getInstance();
				c.setTime(fromDateTime); 
				c.add(Calendar.MINUTE, tariffStep.getDuration());
				Date paidUnlimitedEndDateTime = c.getTime(); 

				// A fixed exit caps the stay at the step's exit clock time on a day derived from
				// weekday offsets, and the earlier of the two instants wins.
				if(tariffStep.getIsFixedExit()) {

					Date initialDateTime = new Date();
					initialDateTime.setTime(Utils.getStartOfWeek(fromDateTime).getTime());

					Calendar currentCalendar = Calendar.getInstance();
					currentCalendar.setTime(fromDateTime);
					Calendar exitCalendar = Calendar.getInstance();
					exitCalendar.setTime(tariffStep.getDateExit());
					// dateExit takes fromDateTime's date and getDateExit()'s hour, minute and
					// second; its day is shifted further below.
					Calendar dateExit = Calendar.getInstance();
					dateExit.setTime(paidUnlimitedEndDateTime);
					dateExit.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
					dateExit.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
					dateExit.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH));
					dateExit.set(Calendar.HOUR_OF_DAY, exitCalendar.get(Calendar.HOUR_OF_DAY));
					dateExit.set(Calendar.MINUTE, exitCalendar.get(Calendar.MINUTE));
					dateExit.set(Calendar.SECOND, exitCalendar.get(Calendar.SECOND));
					//get current day of the week in tariff application
					Date newDate = new Date(initialDateTime.getTime() + tariffStep.getStartOffset());
					// newDate, the start of fromDateTime's week plus the step's start offset in
					// milliseconds, is when the step begins; only its weekday is used.
					SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.ENGLISH); // the day of the week spelled out completely
					// Weekday names come from SimpleDateFormat in English, the names that
					// getDayOfTheWeekStringToInt reads.
					int duration = Utils.getDayOfTheWeekStringToInt(simpleDateformat.format(fromDateTime)) - Utils.getDayOfTheWeekStringToInt(simpleDateformat.format(newDate));
					// duration is the difference between the two weekday numbers, and the exit's
					// own day-of-month is added minus duration+1. For example, day-of-month 3 with
					// duration 1 moves the exit 3 - (1+1) = 1 day after fromDateTime's date, and
					// day-of-month 1 with duration 0 keeps the same date. A Calendar from
					// getInstance is lenient, so a day past the month's end, or below 1, rolls
					// into the neighbouring month.
					dateExit.set(Calendar.DAY_OF_MONTH, dateExit.get(Calendar.DAY_OF_MONTH) + exitCalendar.get(Calendar.DAY_OF_MONTH) - (duration+1));

					// On a tie the dateExit branch runs, which gives the same instant.
					if(paidUnlimitedEndDateTime.before(dateExit.getTime())) {
						toDateTime = c.getTime();
					} else {
						toDateTime = dateExit.getTime();
					}

				} else {
					toDateTime = c.getTime();
				}
			}
			
			if(tariffPlan.getType() == 2) {

				Date eventDay = new Date(tariffSegment.getEventDay().getTime());
				if(eventDay != null && eventDay.getTime() != Utils.stringToDate(Constants.SYSTEM_DEFAULT_OFFSET_EVENT_DAY).getTime()) {
					if (fromDateTime.getDate() == eventDay.getDate()
						&& fromDateTime.getMonth() == eventDay.getMonth()
						&& fromDateTime.getYear() != eventDay.getYear()) {
					}
				}

				// Both segment offsets below are milliseconds added to the start of fromDateTime's
				// week as Utils.getStartOfWeek computes it.
				Date initialDateTime = Utils.getStartOfWeek(fromDateTime);

				Date startedTariff = new Date(initialDateTime.getTime() + tariffSegment.getStartOffset());
				if (fromDateTime.before(new Date(startedTariff.getTime() - 10 * 60 * 1000))) {
				}

				// The result is the segment's end, whichever side of it fromDateTime falls on.
				Date endedTariff = new Date(initialDateTime.getTime() + tariffSegment.getEndOffset());
				if (fromDateTime.after(endedTariff)) {
				}
				toDateTime = endedTariff;
			}
			
		} else {

			// Non-tariff lengths are fixed milliseconds, not calendar units, so a month is 28 or
			// 31 days and a year 365 days whatever the real month or leap year. An unknown
			// periodType leaves 0, and the result then equals fromDateTime.
			long periodTypeMillis = 0L;
			
			switch(periodType) {
			case PERIOD_TYPE_YEAR : 
				periodTypeMillis = 365L * 24L * 60L * 60L * 1000L; 
				break;
			case PERIOD_TYPE_MONTH : 
				// clientId is checked for null before it is unboxed; only client 1 gets 28-day
				// months, and a null clientId gets 31.
				if(this.clientId != null && this.clientId == 1L ){
					periodTypeMillis = 28L * 24L * 60L * 60L * 1000L; 
				} else {
					periodTypeMillis = 31L * 24L * 60L * 60L * 1000L; 
				}
				break;
			case PERIOD_TYPE_WEEK : 
				periodTypeMillis = 7L * 24L * 60L * 60L * 1000L; 
				break;
			case PERIOD_TYPE_DAY :
				periodTypeMillis = 24L * 60L * 60L * 1000L; 
				break;
			case PERIOD_TYPE_DAYS :
				periodTypeMillis = 24L * 60L * 60L * 1000L; 
				break;
			case PERIOD_TYPE_HOUR : 
				periodTypeMillis = 60L * 60L * 1000L; 
				break;
			}
			
			// passAmount is widened to long before multiplying, so the product does not overflow
			// int. For example, 3 days gives 3 * 86,400,000 = 259,200,000 ms, exactly 72 hours,
			// which can differ from the same clock time three days later across a daylight-saving
			// change.
			long passAmountMillis = passAmount * periodTypeMillis;
			
			toDateTime = new Date(fromDateTime.getTime() + passAmountMillis);
		}

		return toDateTime;
	}

	/**
	 * Prints every field except timezone, with tariffPlanId last.
	 */
	@Override
	public String toString() {
		return "Location [id=" + id + ", name=" + name + ", isBlacklisted=" + isBlacklisted + ", code=" + code
				+ ", hoursFee=" + hoursFee + ", dayFee=" + dayFee + ", daysFee=" + daysFee + ", weekFee=" + weekFee
				+ ", monthFee=" + monthFee + ", yearFee=" + yearFee + ", isDeleted=" + isDeleted + ", imperialName="
				+ imperialName + ", declampFee=" + declampFee + ", declampCardHandlingFee=" + declampCardHandlingFee
				+ ", clientId=" + clientId + ", hoursConvenienceFee=" + hoursConvenienceFee + ", dayConvenienceFee="
				+ dayConvenienceFee + ", daysConvenienceFee=" + daysConvenienceFee + ", weekConvenienceFee="
				+ weekConvenienceFee + ", monthConvenienceFee=" + monthConvenienceFee + ", yearConvenienceFee="
				+ yearConvenienceFee + ", isDisplayOnWeb=" + isDisplayOnWeb + ", tempVisitorParkingTime="
				+ tempVisitorParkingTime + ", hoursMaxAllowed=" + hoursMaxAllowed + ", daysMaxAllowed=" + daysMaxAllowed
				+ ", weekMaxAllowed=" + weekMaxAllowed + ", monthMaxAllowed=" + monthMaxAllowed + ", yearMaxAllowed="
				+ yearMaxAllowed + ", isHourAllowed=" + isHourAllowed + ", isDayAllowed=" + isDayAllowed
				+ ", isDaysAllowed=" + isDaysAllowed + ", isWeekAllowed=" + isWeekAllowed + ", isMonthAllowed="
				+ isMonthAllowed + ", isYearAllowed=" + isYearAllowed + ", isTotalFee=" + isTotalFee + ", dateEdited="
				+ dateEdited + ", controllerId=" + controllerId + ", tariffPlanId=" + tariffPlanId + "]";
	}
	
}
