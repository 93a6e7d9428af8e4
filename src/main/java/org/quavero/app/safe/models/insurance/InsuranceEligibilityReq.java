/*
 * Builds an eligibility request from a payor name and a state, using chained setters that each
 * return the same object.
 */
package org.quavero.app.safe.models.insurance;

public class InsuranceEligibilityReq {
    private String payorName;
    private String state;

    public InsuranceEligibilityReq setPayorName(String payorName) {
        this.payorName = payorName;
        return this;
    }

    public InsuranceEligibilityReq setState(String state) {
        this.state = state;
        return this;
    }
}
