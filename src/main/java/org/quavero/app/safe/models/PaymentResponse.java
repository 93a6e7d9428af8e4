/*
 * Read-only result of a card charge, filled by Gson. An absent status reads as 0, which callers
 * cannot tell apart from a real 0.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of Payment/chargecc.
 */
public class PaymentResponse {

    @SerializedName("chargeId")
    @Expose
    private String chargeId;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("cardType")
    @Expose
    private String cardType;
    /**
     * The card number is passed through as the reply's text; nothing here masks or formats it.
     */
    @SerializedName("cardNumber")
    @Expose
    private String cardNumber;

    public String getChargeId() {
        return chargeId;
    }

    public int getStatus() {
        return status;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
