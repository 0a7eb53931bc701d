/*
 * Mutable record for a pass. It holds ids, location details, a car registration, several
 * java.sql.Timestamp dates, transaction amounts and fees, tariff ids, an msisdn number and
 * reference, a channel, and two query row limit values, each behind a plain getter and setter. No
 * constructor is declared, so a new instance has null in every boxed and reference field and 0 in
 * the primitive ones. Nothing in the class checks fields or links one to another. toString joins
 * them into one line for logging.
 */
package com.evvanex.model;

import java.sql.Timestamp;

public class Pass {
	/**
	 * Boxed ids stay null until set, which lets callers tell an unset id from 0.
	 */
	private Long id;
	private Long originalId;
	private Long locationId;
	/**
	 * Strings such as ticketNumber and carReg are stored exactly as passed, with no trimming or
	 * case change.
	 */
	private String ticketNumber;
	private String carReg;
	/**
	 * Timestamp is mutable and the setters keep the caller's object, so changing a passed-in
	 * Timestamp afterwards also changes this pass.
	 */
	private Timestamp dateFrom;
	private Timestamp dateTo;
	private Timestamp dateToPaid;
	private Timestamp dateToDisplayed;
	private Long controllerId;
	private Timestamp dateCreated;
	private String comment;
	private Long reasonCode;
	/**
	 * Boolean rather than boolean, so it can be null, true or false; unboxing getIsDeleted() into
	 * a boolean requires a value to have been set.
	 */
	private Boolean isDeleted;
	private Long userId;
	/**
	 * transactionAmount may be null, while the fee fields below are primitive ints that read 0
	 * when never set, so a 0 fee cannot be told apart from a missing one.
	 */
	private Integer transactionAmount;
	private String transactionCurrencyCode;
	private String msisdnNumber;
	private Integer msisdnPassRef;
	private Boolean isReminderSent;
	/**
	 * periodType and periodCount are boxed and null until set; this class stores them without
	 * interpreting them.
	 */
	private Integer periodType;
    private Integer periodCount;
	/**
	 * Primitive longs, so a pass never given a tariff reads 0 for both ids.
	 */
	private long tariffPlanId;
	private long tariffId;
    private int convenienceFee;
	private int paymentFee;
	private int passFee;
    private String description;
    private Timestamp dateEdited;
    private Timestamp dateDeleted;
	private Integer channel;
	private String locationCode;
	private String locationName;
	
    /**
     * These two fields sit next to the pass data and are stored and printed like the rest; nothing
     * in this class applies them.
     */
    private Integer queryRowLimitStart;

	private Integer queryRowLimitCount;


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOriginalId() {
		return originalId;
	}

	public void setOriginalId(Long originalId) {
		this.originalId = originalId;
	}
	
	public Long getLocationId() {
		return locationId;
	}
	
	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public String getTicketNumber() {
		return ticketNumber;
	}

	public void setTicketNumber(String ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	public String getCarReg() {
		return carReg;
	}

	public void setCarReg(String carReg) {
		this.carReg = carReg;
	}

	public Timestamp getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Timestamp dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Timestamp getDateTo() {
		return dateTo;
	}

	public void setDateTo(Timestamp dateTo) {
		this.dateTo = dateTo;
	}

	public Timestamp getDateToPaid() {
		return dateToPaid;
	}

	public void setDateToPaid(Timestamp dateToPaid) {
		this.dateToPaid = dateToPaid;
	}

	public Timestamp getDateToDisplayed() {
		return dateToDisplayed;
	}

	public void setDateToDisplayed(Timestamp dateToDisplayed) {
		this.dateToDisplayed = dateToDisplayed;
	}

	public Long getControllerId() {
		return controllerId;
	}

	public void setControllerId(Long controllerId) {
		this.controllerId = controllerId;
	}

	public Timestamp getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Timestamp dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Long getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(Long reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Integer getTransactionAmount() {
		return transactionAmount;
	}

	public void setTransactionAmount(Integer transactionAmount) {
		this.transactionAmount = transactionAmount;
	}

	public String getTransactionCurrencyCode() {
		return transactionCurrencyCode;
	}

	public void setTransactionCurrencyCode(String transactionCurrencyCode) {
		this.transactionCurrencyCode = transactionCurrencyCode;
	}

	public String getMsisdnNumber() {
		return msisdnNumber;
	}

	public void setMsisdnNumber(String msisdnNumber) {
		this.msisdnNumber = msisdnNumber;
	}

	public Integer getMsisdnPassRef() {
		return msisdnPassRef;
	}

	public void setMsisdnPassRef(Integer msisdnPassRef) {
		this.msisdnPassRef = msisdnPassRef;
	}

	public Boolean getIsReminderSent() {
		return isReminderSent;
	}

	public void setIsReminderSent(Boolean isReminderSent) {
		this.isReminderSent = isReminderSent;
	}

	public Integer getPeriodType() {
		return periodType;
	}

	public void setPeriodType(Integer periodType) {
		this.periodType = periodType;
	}

	public Integer getPeriodCount() {
		return periodCount;
	}

	public void setPeriodCount(Integer periodCount) {
		this.periodCount = periodCount;
	}

	public long getTariffPlanId() {
		return tariffPlanId;
	}

	public void setTariffPlanId(long tariffPlanId) {
		this.tariffPlanId = tariffPlanId;
	}

	public long getTariffId() {
		return tariffId;
	}

	public void setTariffId(long tariffId) {
		this.tariffId = tariffId;
	}

	public int getConvenienceFee() {
		return convenienceFee;
	}

	public void setConvenienceFee(int convenienceFee) {
		this.convenienceFee = convenienceFee;
	}
	
	public int getPaymentFee() {
		return paymentFee;
	}

	public void setPaymentFee(int paymentFee) {
		this.paymentFee = paymentFee;
	}

	public int getPassFee() {
		return passFee;
	}

	public void setPassFee(int passFee) {
		this.passFee = passFee;
	}

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Timestamp getDateEdited() {
        return dateEdited;
    }

    public void setDateEdited(Timestamp dateEdited) {
        this.dateEdited = dateEdited;
    }

    public Timestamp getDateDeleted() {
        return dateDeleted;
    }

    public void setDateDeleted(Timestamp dateDeleted) {
        this.dateDeleted = dateDeleted;
    }
    
    public Integer getChannel() {
		return channel;
	}
    
	public void setChannel(Integer channel) {
		this.channel = channel;
	}
	
	public String getLocationCode() {
		return locationCode;
	}
	
	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}
	
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	

	public Integer getQueryRowLimitStart() {
		return queryRowLimitStart;
	}

	public void setQueryRowLimitStart(Integer queryRowLimitStart) {
		this.queryRowLimitStart = queryRowLimitStart;
	}

	public Integer getQueryRowLimitCount() {
		return queryRowLimitCount;
	}

	public void setQueryRowLimitCount(Integer queryRowLimitCount) {
		this.queryRowLimitCount = queryRowLimitCount;
	}

	@Override
	public String toString() {
		// Includes every field except dateEdited and dateDeleted, with unset reference fields
		// printed as the text null.
		return "Pass [id=" + id + ", originalId=" + originalId
				+ ", locationId=" + locationId + ", ticketNumber="
				+ ticketNumber + ", carReg=" + carReg + ", dateFrom="
				+ dateFrom + ", dateTo=" + dateTo + ", dateToPaid="
				+ dateToPaid + ", dateToDisplayed=" + dateToDisplayed
				+ ", controllerId=" + controllerId + ", dateCreated="
				+ dateCreated + ", comment=" + comment + ", reasonCode="
				+ reasonCode + ", isDeleted=" + isDeleted + ", userId="
				+ userId + ", transactionAmount=" + transactionAmount
				+ ", transactionCurrencyCode=" + transactionCurrencyCode
				+ ", msisdnNumber=" + msisdnNumber + ", msisdnPassRef="
				+ msisdnPassRef + ", isReminderSent=" + isReminderSent
				+ ", periodType=" + periodType + ", periodCount=" + periodCount
				+ ", tariffPlanId=" + tariffPlanId + ", tariffId=" + tariffId
				+ ", convenienceFee=" + convenienceFee + ", paymentFee="
				+ paymentFee + ", passFee=" + passFee + ", description="
				+ description + ", channel=" + channel + ", locationCode="
				+ locationCode + ", locationName=" + locationName
				+ ", queryRowLimitStart=" + queryRowLimitStart
				+ ", queryRowLimitCount=" + queryRowLimitCount + "]";
	}


}
