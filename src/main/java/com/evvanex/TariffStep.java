/*
 * Describes one tariff step: its ids, duration, fee and convenience fee, three offsets, web and
 * SMS strings, a fixed-exit flag, an exit date and an event day. The JSON constructor reads each
 * of these under fixed keys and throws JSONException as soon as any key is missing or cannot be
 * converted. The value-by-value constructor leaves the offsets at 0 and eventDay null. Every field
 * has a plain getter and setter with no checks.
 */
package com.evvanex;

import com.evvanex.common.Constants;
import com.evvanex.utils.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TariffStep {

	private long stepId, tariffPlanId, accountTypeId;	
	private int  duration, fee, convenienceFee;
	private long startOffset, endOffset, endPurchaseOffset;
	private String webString, smsString;
	private boolean isFixedExit;
	private Date dateExit, eventDay;
	
	public TariffStep () {
		
	}
	
	/**
	 * The keys are read in declaration order, so the first missing or mistyped key stops
	 * construction with a JSONException.
	 */
	public TariffStep (JSONObject json) throws JSONException {
		this.stepId = json.getLong("id");
		this.tariffPlanId = json.getLong("tariffPlanId");
		this.accountTypeId = json.getLong("accountTypeId");
		this.duration = json.getInt("duration");
		this.fee = json.getInt("fee");
		this.convenienceFee = json.getInt("convenienceFee");
		this.startOffset = json.getLong("startOffset");
		this.endOffset = json.getLong("endOffset");
		this.endPurchaseOffset = json.getLong("endPurchaseOffset");
		this.webString = json.getString("webString");
		this.smsString = json.getString("smsString");
		this.isFixedExit = json.getBoolean("isFixedExit");
		// dateExit is read as milliseconds since the epoch.
		dateExit = new Date(json.getLong("dateExit"));
		// eventDay must be present: an empty string selects the default, while any other value is
		// read as epoch milliseconds, so 86400000 gives one day after the epoch and a non-numeric
		// string throws JSONException.
		if(String.valueOf(json.getString("eventDay")) != null &&
				!String.valueOf(json.getString("eventDay")).equals("")){
			eventDay = new Date(json.getLong("eventDay"));
		}else{
			// The fallback date comes from Constants.SYSTEM_DEFAULT_OFFSET_EVENT_DAY, converted by
			// Utils.stringToDate.
			eventDay = Utils.stringToDate(Constants.SYSTEM_DEFAULT_OFFSET_EVENT_DAY);
		}
	}
	
	/**
	 * Builds a step without offsets or an event day, leaving startOffset, endOffset and
	 * endPurchaseOffset at 0 and eventDay null.
	 */
	public TariffStep(long stepId, long tariffPlanId, long accountTypeId,
			int duration, int fee, int convenienceFee, String webString,
			String smsString, boolean isFixedExit, Date dateExit) {
		super();
		this.stepId = stepId;
		this.tariffPlanId = tariffPlanId;
		this.accountTypeId = accountTypeId;
		this.duration = duration;
		this.fee = fee;
		this.convenienceFee = convenienceFee;
		this.webString = webString;
		this.smsString = smsString;
		this.isFixedExit = isFixedExit;
		this.dateExit = dateExit;
	}
	
	public long getStepId() {
		return stepId;
	}
	public void setStepId(long stepId) {
		this.stepId = stepId;
	}
	public long getTariffPlanId() {
		return tariffPlanId;
	}
	public void setTariffPlanId(long tariffPlanId) {
		this.tariffPlanId = tariffPlanId;
	}
	public long getAccountTypeId() {
		return accountTypeId;
	}
	public void setAccountTypeId(long accountTypeId) {
		this.accountTypeId = accountTypeId;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getFee() {
		return fee;
	}
	public void setFee(int fee) {
		this.fee = fee;
	}
	public int getConvenienceFee() {
		return convenienceFee;
	}
	public void setConvenienceFee(int convenienceFee) {
		this.convenienceFee = convenienceFee;
	}
	public String getWebString() {
		return webString;
	}
	public void setWebString(String webString) {
		this.webString = webString;
	}
	public String getSmsString() {
		return smsString;
	}
	public void setSmsString(String smsString) {
		this.smsString = smsString;
	}
	/**
	 * The boolean getter uses the "getIs" prefix to pair with setIsFixedExit.
	 */
	public boolean getIsFixedExit() {
		return isFixedExit;
	}
	public void setIsFixedExit(boolean isFixedExit) {
		this.isFixedExit = isFixedExit;
	}
	public Date getDateExit() {
		return dateExit;
	}
	public void setDateExit(Date dateExit) {
		this.dateExit = dateExit;
	}
	/**
	 * Returns null for steps built with either constructor that does not read JSON, unless
	 * setEventDay was called.
	 */
	public Date getEventDay() {
		return eventDay;
	}
	public void setEventDay(Date eventDay) {
		this.eventDay = eventDay;
	}
	public long getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public long getEndOffset() {
		return endOffset;
	}

	public void setEndOffset(long endOffset) {
		this.endOffset = endOffset;
	}

	public long getEndPurchaseOffset() {
		return endPurchaseOffset;
	}

	public void setEndPurchaseOffset(long endPurchaseOffset) {
		this.endPurchaseOffset = endPurchaseOffset;
	}

	@Override
	public String toString() {
		// The text lists ids, duration, fees and the two strings under the prefix "TeriffStep",
		// and leaves out the offsets, the fixed-exit flag and both dates.
		return "TeriffStep [stepId=" + stepId + ", tariffPlanId="
				+ tariffPlanId + ", accountTypeId=" + accountTypeId
				+ ", duration=" + duration + ", fee=" + fee
				+ ", convenienceFee=" + convenienceFee + ", webString="
				+ webString + ", smsString=" + smsString + "]";
	}
	
}
