/*
 * Holds a test result reply: an error number and message, a friendly test date, a dos string, an
 * expired int, and the list of member patient tests as Result objects.
 */
package org.quavero.app.safe.models;

import java.util.ArrayList;

public class ResultData {

    int errorNumber;
    String errorMessage;
    String friendlyTestDate;
    String dos;
    int expired;

    public int getErrorNumber() {
        return errorNumber;
    }

    public void setErrorNumber(int errorNumber) {
        this.errorNumber = errorNumber;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getFriendlyTestDate() {
        return friendlyTestDate;
    }

    public void setFriendlyTestDate(String friendlyTestDate) {
        this.friendlyTestDate = friendlyTestDate;
    }

    public String getDos() {
        return dos;
    }

    public void setDos(String dos) {
        this.dos = dos;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public ArrayList<Result> getMemberPatientTests() {
        return memberPatientTests;
    }

    public void setMemberPatientTests(ArrayList<Result> memberPatientTests) {
        this.memberPatientTests = memberPatientTests;
    }

    /**
     * Declared after the accessors but works like the other package-private fields: it stays null
     * until setMemberPatientTests is called or code in this package assigns it.
     */
    ArrayList<Result> memberPatientTests;
}
