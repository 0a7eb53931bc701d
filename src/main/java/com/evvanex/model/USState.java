/*
 * Plain holder for a US state's code, long and short names and a stateReg string, built either
 * empty or from all four values.
 */
package com.evvanex.model;

public class USState {
	private String stateCode;
	private String stateNameLong;
	private String stateNameShort;
	private String stateReg;
	
	public USState() {
		
	}
	
	public USState(String stateCode, String stateNameLong,
			String stateNameShort, String stateReg) {
		this.stateCode = stateCode;
		this.stateNameLong = stateNameLong;
		this.stateNameShort = stateNameShort;
		this.stateReg = stateReg;
	}
	
	public String getStateCode() {
		return stateCode;
	}
	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}
	public String getStateNameLong() {
		return stateNameLong;
	}
	public void setStateNameLong(String stateNameLong) {
		this.stateNameLong = stateNameLong;
	}
	public String getStateNameShort() {
		return stateNameShort;
	}
	public void setStateNameShort(String stateNameShort) {
		this.stateNameShort = stateNameShort;
	}
	public String getStateReg() {
		return stateReg;
	}
	public void setStateReg(String stateReg) {
		this.stateReg = stateReg;
	}

	@Override
	public String toString() {
		return "USState [stateCode=" + stateCode + ", stateNameLong="
				+ stateNameLong + ", stateNameShort=" + stateNameShort
				+ ", stateReg=" + stateReg + "]";
	}
	
	/**
	 * Joins the long and short names with one space, so "Ohio" and "OH" give "Ohio OH"; an unset
	 * name appears as the text null.
	 */
	public String getStateDisplay() {
		return stateNameLong + " " + stateNameShort;
	}

}
