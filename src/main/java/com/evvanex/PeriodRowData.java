/*
 * Holds the values behind one period row as plain mutable state: counts, period type and name,
 * several fee amounts, display price text, two flags, a user-picked date and optional tariff step
 * and segment references. Values arrive either all at once through the long constructor or one at
 * a time through the setters, and nothing is validated or derived. After the no-argument
 * constructor, every int field is 0 and the String, Boolean, Date and tariff fields are null.
 */
package com.evvanex;

import com.evvanex.model.TariffSegment;

import java.util.Date;

public class PeriodRowData {
	/**
	 * The "= 0" initializer belongs to oneDayFee alone, but Java already gives every int field
	 * here a default of 0.
	 */
	private int selected_count, period_type,  passFee, duration, passFeePer, convenienceFee, max_period, oneDayFee = 0;
	private String period_type_name, price_display;
	/**
	 * These are Boolean wrappers, so they stay null until set, and unboxing an unset one into a
	 * boolean condition throws NullPointerException.
	 */
	private Boolean switchOn, isTotalFee;
	private Date userPickedDate;
	private int oneDayConvenienceFee = 0;

	 /**
	  * Package-private, so classes in com.evvanex can read or replace these without going through
	  * the setters.
	  */
	 TariffStep tariffStep;
	 TariffSegment tariffSegment;

	
	/**
	 * Leaves every field at its Java default for callers that fill the row through setters.
	 */
	public PeriodRowData() {
		
	}
	
	/**
	 * The parameter order differs from the field order: oneDayFee comes after passFeePer and
	 * before convenienceFee, and with so many adjacent int parameters, swapped arguments still
	 * compile.
	 */
	public PeriodRowData(int selected_count, int period_type, String period_type_name, int passFee, String price_display,
						 Boolean switchOn, int duration, int passFeePer, int oneDayFee, int convenienceFee, Boolean isTotalFee, int max_period,
						 int oneDayConvenienceFee, TariffStep tariffStep, TariffSegment tariffSegment, Date userPickedDate) {
		super();
		this.selected_count = selected_count;
		this.period_type = period_type;
		this.period_type_name = period_type_name;
		this.passFee = passFee;
		this.price_display = price_display;
		this.switchOn = switchOn;
		this.duration = duration;
		this.passFeePer = passFeePer;
		this.convenienceFee = convenienceFee;
		this.isTotalFee = isTotalFee;
		this.max_period = max_period;
		this.oneDayFee = oneDayFee;
		this.oneDayConvenienceFee = oneDayConvenienceFee;
		this.tariffStep = tariffStep;
		this.tariffSegment = tariffSegment;
		this.userPickedDate = userPickedDate;
	}

	public int getOneDayConvenienceFee() {
		return oneDayConvenienceFee;
	}

	public void setOneDayConvenienceFee(int oneDayConvenienceFee) {
		this.oneDayConvenienceFee = oneDayConvenienceFee;
	}

	public int getSelected_count() {
		return selected_count;
	}
	
	public void setSelected_count(int selected_count) {
		this.selected_count = selected_count;
	}
	
	public int getPeriod_type() {
		return period_type;
	}
	
	public void setPeriod_type(int period_type) {
		this.period_type = period_type;
	}
	
	public String getPeriod_type_name() {
		return period_type_name;
	}
	
	public void setPeriod_type_name(String period_type_name) {
		this.period_type_name = period_type_name;
	}
	
	public int getPassFee() {
		return passFee;
	}
	
	public void setPassFee(int passFee) {
		this.passFee = passFee;
	}
	
	public String getPrice_display() {
		return price_display;
	}
	
	public void setPrice_display(String price_display) {
		this.price_display = price_display;
	}
	
	/**
	 * May return null when switchOn was never set.
	 */
	public Boolean getSwitchOn() {
		return switchOn;
	}
	
	public void setSwitchOn(Boolean switchOn) {
		this.switchOn = switchOn;
	}
	
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getOneDayFee() {
		return oneDayFee;
	}

	public void setOneDayFee(int oneDayFee) {
		this.oneDayFee = oneDayFee;
	}
	
	public int getPassFeePer() {
		return passFeePer;
	}

	public void setPassFeePer(int passFeePer) {
		this.passFeePer = passFeePer;
	}

	public int getConvenienceFee() {
		return convenienceFee;
	}

	public void setConvenienceFee(int convenienceFee) {
		this.convenienceFee = convenienceFee;
	}
	
	/**
	 * May return null when isTotalFee was never set.
	 */
	public Boolean getIsTotalFee() {
		return isTotalFee;
	}

	public void setIsTotalFee(Boolean isTotalFee) {
		this.isTotalFee = isTotalFee;
	}

	public int getMax_period() {
		return max_period;
	}

	public void setMax_period(int max_period) {
		this.max_period = max_period;
	}

	public TariffStep getTariffStep() {
		return tariffStep;
	}

	/**
	 * The step object is stored by reference, so this row and the caller share the same instance.
	 */
	public void setTariffStep(TariffStep tariffStep) {
		this.tariffStep = tariffStep;
	}

	public TariffSegment getTariffSegment() {
		return tariffSegment;
	}

	public void setTariffSegment(TariffSegment tariffSegment) {
		this.tariffSegment = tariffSegment;
	}
	public Date getUserPickedDate() {
		return userPickedDate;
	}
	/**
	 * The Date is stored as given, not copied, so a later change to that Date object is visible
	 * through this row.
	 */
	public void setUserPickedDate(Date userPickedDate) {
		this.userPickedDate = userPickedDate;
	}

}
