/*
 * Builds a tariff segment from a JSONObject by reading ids, fees, three offsets, three display
 * strings and an event day, then holds them in mutable fields with getters and setters. The
 * constructor throws JSONException when a required key is missing or cannot be converted, so it
 * never returns a partly filled segment.
 */
package com.evvanex.model;

import com.evvanex.common.Constants;
import com.evvanex.utils.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TariffSegment {

	private long id;
	private long tariffPlanId;
	private long accountTypeId;
	private int fee;
	private int convenienceFee;

	/**
	 * Stored exactly as read from JSON; this class does not relate the three offsets to one
	 * another.
	 */
	private long startOffset;
	private long endOffset;
	private long endPurchaseOffset;

	private String webString;
	private String webDescription;
	private String smsString;
	private Date eventDay;

	/**
	 * Every key is read with a get method, which throws JSONException instead of giving a default,
	 * so all twelve keys, eventDay included, must be present.
	 */
	public TariffSegment(JSONObject json) throws JSONException {
		this.id = json.getLong("id");
		this.tariffPlanId = json.getLong("tariffPlanId");
		this.accountTypeId = json.getLong("accountTypeId");
		this.fee = json.getInt("fee");
		this.convenienceFee = json.getInt("convenienceFee");

		this.startOffset = json.getLong("startOffset");
		this.endOffset = json.getLong("endOffset");
		this.endPurchaseOffset = json.getLong("endPurchaseOffset");

		this.webString = json.getString("webString");
		this.webDescription = json.getString("webDescription");
		this.smsString = json.getString("smsString");
		// getString throws rather than returning null for an absent key, so the deciding test is
		// whether eventDay's text is empty. Non-empty text is read again with getLong as
		// milliseconds, so 86400000 gives new Date(86400000), and non-numeric text throws. Empty
		// text takes the date from Utils.stringToDate on
		// Constants.SYSTEM_DEFAULT_OFFSET_EVENT_DAY.
		if (String.valueOf(json.getString("eventDay")) != null
				&& !String.valueOf(json.getString("eventDay")).equals("")) {
			this.eventDay = new Date(json.getLong("eventDay"));
		} else
			this.eventDay = Utils.stringToDate(Constants.SYSTEM_DEFAULT_OFFSET_EVENT_DAY);

	}

	public long getEndPurchaseOffset() {
		return endPurchaseOffset;
	}

	public void setEndPurchaseOffset(long endPurchaseOffset) {
		this.endPurchaseOffset = endPurchaseOffset;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getWebDescription() {
		return webDescription;
	}

	public void setWebDescription(String webDescription) {
		this.webDescription = webDescription;
	}

	public String getSmsString() {
		return smsString;
	}

	public void setSmsString(String smsString) {
		this.smsString = smsString;
	}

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

	@Override
	public String toString() {
		return "TariffSegment [id=" + id + ", tariffPlanId=" + tariffPlanId
				+ ", accountTypeId=" + accountTypeId + ", fee=" + fee
				+ ", convenienceFee=" + convenienceFee + ", eventDay="
				+ eventDay + ", startOffset=" + startOffset + ", endOffset="
				+ endOffset + ", webString=" + webString + ", webDescription="
				+ webDescription + ", smsString=" + smsString + "]";
	}

}
