/*
 * Holds the two reply codes. Compare against getValue(), since ordinal() would give 0 and 1
 * instead of the codes 1 and 2.
 */
package org.quavero.app.safe.enums;

/**
 * Codes of Account/ValidateEmail and Account/ValidatePhone replies (EmailPhoneVerificationRes.code).
 */
public enum EmailValidationEnum {
    ALREADY_EXISTS(1),
    VALIDATION_FAILED(2);

    private final int value;

    EmailValidationEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
