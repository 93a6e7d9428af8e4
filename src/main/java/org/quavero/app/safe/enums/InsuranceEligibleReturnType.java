package org.quavero.app.safe.enums;

/**
 * Eligibility outcome of an insurance set call (eligibleReturtType).
 */
public enum InsuranceEligibleReturnType {
    eligible(1),
    notAcceptedBySafe(2);

    private final int value;

    InsuranceEligibleReturnType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
