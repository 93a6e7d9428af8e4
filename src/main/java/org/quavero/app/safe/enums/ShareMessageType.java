/*
 * Only code 1 has a constant, so any other messageCode matches nothing here. Compare with
 * getValue(), not ordinal(), which is 0.
 */
package org.quavero.app.safe.enums;

/**
 * messageCode of sharestatus/fetchsharestatus replies.
 */
public enum ShareMessageType {
    STATUS_AVAILABLE(1);

    private final int value;

    ShareMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
