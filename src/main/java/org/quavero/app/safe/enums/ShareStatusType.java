/*
 * The int sent as shareType is getValue(), 1 or 2, and not the ordinal, which would be 0 or 1.
 */
package org.quavero.app.safe.enums;

/**
 * shareType of a sharestatus/sharestatus request.
 */
public enum ShareStatusType {
    SHARE_THROUGH_APP(1),
    SHARE_BACK(2);

    private final int value;

    ShareStatusType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
