/*
 * Checked exception that carries an optional numeric response code, a response text that copies
 * the message, and an optional index string. Each of these is read back through its own getter.
 */
package com.evvanex.exceptions;

public class PBTException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * All three extra fields are transient. After Java serialization a copy therefore holds 0 and
     * nulls, and only the message survives.
     */
    private transient int responseCode;

    private transient String responseText;

    private transient String index;

    /**
     * Leaves responseCode at 0 and responseText and index null.
     */
    public PBTException() {
        super();
    }

    public PBTException(String descriptionMsg) {
        super(descriptionMsg);
        responseText = descriptionMsg;
    }

    public PBTException(int responseCode, String descriptionMsg) {
        super(descriptionMsg);
        this.responseCode = responseCode;
        this.responseText = descriptionMsg;
    }

    public PBTException(int responseCode, String descriptionMsg, String index) {
        super(descriptionMsg);
        this.responseCode = responseCode;
        this.responseText = descriptionMsg;
        // index is set only by this constructor and stays null with the other three.
        this.index = index;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseText() {
        return responseText;
    }

    public String getIndex() {
        return index;
    }

}
