/*
 * Carries one card charge request. Every value is set once in the constructor, and Gson writes
 * them under the annotated keys.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of Payment/chargecc.
 */
public class PaymentRequest {

    @SerializedName("description")
    @Expose
    private String description;
    /**
     * A float keeps about seven significant digits, so an amount longer than that is rounded to
     * the nearest representable value before it is sent.
     */
    @SerializedName("amount")
    @Expose
    private float amount;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("cardId")
    @Expose
    private String cardId;
    @SerializedName("couponCode")
    @Expose
    private String couponCode;

    public PaymentRequest(String description, float amount, String currency, String cardId, String couponCode) {
        this.description = description;
        this.amount = amount;
        this.currency = currency;
        this.cardId = cardId;
        this.couponCode = couponCode;
    }
}
