package org.quavero.app.safe.activities.statusshare;

/**
 * One phone number of a contact and its type ("home", "mobile", "other", "work").
 */
public class ContactTypeDTO {

    private String number;
    private String type;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
