/*
 * Holds carReg, msisdnNumber, a ticket id, a card number and a session key, the same five values
 * that HistoryPass also keeps alongside its reference to this object. There is no no-arg
 * constructor, so every instance gets all five values at construction and changes afterwards only
 * through setters.
 */
package com.evvanex.model;

public class HistoryPassChild {

    private String carReg, msisdnNumber, designaCardNumber, miniParkSessionKey;
    private int varioflexTicketId;

    /**
     * varioflexTicketId comes third, between msisdnNumber and the card number, unlike in
     * HistoryPass.
     */
    public HistoryPassChild(String carReg, String msisdnNumber, int varioflexTicketId,
                            String designaCardNumber, String miniParkSessionKey) {
        // Stores the arguments as given, with no checks. Null strings stay null and print as null
        // in toString.
        this.carReg = carReg;
        this.msisdnNumber = msisdnNumber;
        this.varioflexTicketId = varioflexTicketId;
        this.designaCardNumber = designaCardNumber;
        this.miniParkSessionKey = miniParkSessionKey;
    }

    public String getCarReg() {
        return carReg;
    }

    public String getMsisdnNumber() {
        return msisdnNumber;
    }

    public int getVarioflexTicketId() {
        return varioflexTicketId;
    }

    public void setCarReg(String carReg) {
        this.carReg = carReg;
    }

    public void setMsisdnNumber(String msisdnNumber) {
        this.msisdnNumber = msisdnNumber;
    }

    /**
     * Changes only this object; the matching field on any HistoryPass holding it keeps its own
     * value.
     */
    public void setVarioflexTicketId(int varioflexTicketId) {
        this.varioflexTicketId = varioflexTicketId;
    }

    public String getDesignaCardNumber() {
        return designaCardNumber;
    }

    public void setDesignaCardNumber(String designaCardNumber) {
        this.designaCardNumber = designaCardNumber;
    }

    public String getMiniParkSessionKey() {
        return miniParkSessionKey;
    }

    public void setMiniParkSessionKey(String miniParkSessionKey) {
        this.miniParkSessionKey = miniParkSessionKey;
    }

    @Override
    public String toString() {
        // This text appears inside HistoryPass.toString when this object is attached there.
        return "HistoryPassChild{" +
                "carReg='" + carReg + '\'' +
                ", msisdnNumber='" + msisdnNumber + '\'' +
                ", varioflexTicketId=" + varioflexTicketId +
                ", designaCardNumber='" + designaCardNumber + '\'' +
                ", miniParkSessionKey='" + miniParkSessionKey + '\'' +
                '}';
    }
}
