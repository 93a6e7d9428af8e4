/*
 * Links each numeric test value from -1 to 3 to a drawable resource id for its status icon. A
 * testValue must be matched through getValue(), because ordinals run from 0 to 4 and are off by
 * one; for example NEGATIVE has value 0 but ordinal 1.
 */
package org.quavero.app.safe.enums;

import org.quavero.app.safe.R;

/**
 * testValue of a result with the status icon shown for it.
 */
public enum TestResultEnum {
    PENDING_REVIEW(-1, R.drawable.review),
    NEGATIVE(0, R.drawable.statusnegative),
    POSITIVE(1, R.drawable.statuspositive),
    UNTESTED(2, R.drawable.statusuntested),
    EQUIVOCAL(3, R.drawable.statusequivocal);

    private final int value;
    private final int resource;

    TestResultEnum(int value, int resource) {
        this.value = value;
        this.resource = resource;
    }

    public int getValue() {
        return value;
    }

    public int getResource() {
        return resource;
    }
}
