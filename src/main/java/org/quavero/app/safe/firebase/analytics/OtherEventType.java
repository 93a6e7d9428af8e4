/*
 * Ten constants, each holding a title equal to its own name, so getTitle() and name() return the
 * same string for every constant.
 */
package org.quavero.app.safe.firebase.analytics;

public enum OtherEventType {
    APPOINTMENT("APPOINTMENT"),
    COMPLETED("COMPLETED"),
    DELETE("DELETE"),
    FACILITY("FACILITY"),
    IMPORT("IMPORT"),
    INITIATED("INITIATED"),
    LABORDER("LABORDER"),
    QUESTIONS("QUESTIONS"),
    SIGNUP("SIGNUP"),
    SIGNUPCOMP("SIGNUPCOMP");

    private final String title;

    OtherEventType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
