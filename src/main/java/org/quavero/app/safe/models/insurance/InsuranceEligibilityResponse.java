/*
 * Reads an eligibility reply: an integer eligibility flag and a nested completeResponse whose data
 * may carry a reject_reason.
 */
package org.quavero.app.safe.models.insurance;

public class InsuranceEligibilityResponse {
    private int isEligible;
    private CompleteResponse completeResponse;

    public int getIsEligible() {
        return isEligible;
    }

    public CompleteResponse getCompleteResponse() {
        return completeResponse;
    }

    /**
     * Each step of getCompleteResponse().getData() returns whatever was filled, possibly null.
     */
    public class CompleteResponse {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public class Data {
        private String reject_reason;

        public String getReject_reason() {
            return reject_reason;
        }
    }
}
