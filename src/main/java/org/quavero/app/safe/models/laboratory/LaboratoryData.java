/*
 * Carries a laboratory lookup reply: an error number and message, two laboratory lists and a
 * single laboratory, each exposed through a plain getter and setter pair.
 */
package org.quavero.app.safe.models.laboratory;

import java.util.ArrayList;

public class LaboratoryData {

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
    ArrayList<Laboratory> foundLaboratories;
    ArrayList<Laboratory> listOfLaboratories;
    Laboratory laboratory;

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

    public ArrayList<Laboratory> getFoundLaboratories() {
        return foundLaboratories;
    }

    public void setFoundLaboratories(ArrayList<Laboratory> foundLaboratories) {
        this.foundLaboratories = foundLaboratories;
    }

    public ArrayList<Laboratory> getListOfLaboratories() {
        return listOfLaboratories;
    }

    public void setListOfLaboratories(ArrayList<Laboratory> listOfLaboratories) {
        this.listOfLaboratories = listOfLaboratories;
    }

    public Laboratory getLaboratory() {
        return laboratory;
    }

    public void setLaboratory(Laboratory laboratory) {
        this.laboratory = laboratory;
    }
}
