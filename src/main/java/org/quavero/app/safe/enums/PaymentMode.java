package org.quavero.app.safe.enums;

/**
 * paymentType of an order (OrderRequest, MyOrder) with the text shown for it.
 */
public enum PaymentMode {
    CREDIT_CARD(1, "Credit Card"),
    COUPON(2, "Coupon"),
    INSURANCE(3, "Insurance");

    private final int value;
    private final String text;

    PaymentMode(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
