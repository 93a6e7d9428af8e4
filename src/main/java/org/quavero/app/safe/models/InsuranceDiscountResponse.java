package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of v3/insurance/GetEligibleInsuranceDiscountDetail: the discount in dollars and its message.
 */
public class InsuranceDiscountResponse {

    @SerializedName("discount")
    @Expose
    private int discount;
    @SerializedName("message")
    @Expose
    private String message;

    public int getDiscount() {
        return discount;
    }

    public String getMessage() {
        return message;
    }
}
