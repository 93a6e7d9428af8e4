/*
 * Carries a physician lookup reply: an error number and message, two physician lists and a single
 * physician, each exposed through a plain getter and setter pair.
 */
package org.quavero.app.safe.models.physician;

import java.util.ArrayList;

public class PhysicianData {

    /**
     * Defaults to 0 when never set; the fields have no access modifier, so code in this package
     * can read or write them without the accessors.
     */
    int errorNumber;
    String errorMessage;
    /**
     * The list getters and setters return and store the caller's own list reference, so later
     * changes to that list show through this object as well.
     */
    ArrayList<Physician> foundPhysicians;
    ArrayList<Physician> listOfPhysicians;
    Physician physician;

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

    public ArrayList<Physician> getFoundPhysicians() {
        return foundPhysicians;
    }

    public void setFoundPhysicians(ArrayList<Physician> foundPhysicians) {
        this.foundPhysicians = foundPhysicians;
    }

    public ArrayList<Physician> getListOfPhysicians() {
        return listOfPhysicians;
    }

    public void setListOfPhysicians(ArrayList<Physician> listOfPhysicians) {
        this.listOfPhysicians = listOfPhysicians;
    }

    public Physician getPhysician() {
        return physician;
    }

    public void setPhysician(Physician physician) {
        this.physician = physician;
    }
}
