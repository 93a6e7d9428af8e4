/*
 * An import request that Gson fills from JSON, holding its id, status code and status text,
 * creation time, member and physician; dateText is the only field with a setter, so the app can
 * attach a display date after parsing.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.quavero.app.safe.models.physician.Physician;

/**
 * An import request of importrequests.
 */
public class Import {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("encounterStatusString")
    @Expose
    private String encounterStatusString;
    /**
     * Holds the raw string from the JSON, unparsed.
     */
    @SerializedName("created")
    @Expose
    private String created;
    @SerializedName("memberName")
    @Expose
    private String memberName;
    /**
     * physician is a nested object and physicianName a separate string key; each comes straight
     * from the JSON and may be null when its key is absent.
     */
    @SerializedName("physician")
    @Expose
    private Physician physician;
    @SerializedName("physicianName")
    @Expose
    private String physicianName;
    @SerializedName("dateText")
    @Expose
    private String dateText;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getEncounterStatusString() {
        return encounterStatusString;
    }

    public String getCreated() {
        return created;
    }

    public String getMemberName() {
        return memberName;
    }

    public Physician getPhysician() {
        return physician;
    }

    public String getPhysicianName() {
        return physicianName;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }
}
