/*
 * Plain holder for one contact: a name, an image URI and a list of typed phone numbers. Each field
 * stays null until its setter runs, and getPhoneNoList returns the stored list itself rather than
 * a copy.
 */
package org.quavero.app.safe.activities.statusshare;

import java.util.ArrayList;

/**
 * A picked contact with its phone numbers, handed to the details screen as JSON.
 */
public class ContactDetailsDto {

    private String name;
    private String imagUri;
    /**
     * Null until setPhoneNoList is called, so code that walks the numbers must allow for a missing
     * list.
     */
    private ArrayList<ContactTypeDTO> phoneNoList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagUri() {
        return imagUri;
    }

    public void setImagUri(String imagUri) {
        this.imagUri = imagUri;
    }

    public ArrayList<ContactTypeDTO> getPhoneNoList() {
        return phoneNoList;
    }

    public void setPhoneNoList(ArrayList<ContactTypeDTO> phoneNoList) {
        this.phoneNoList = phoneNoList;
    }
}
