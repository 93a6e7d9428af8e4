/*
 * Wraps the facility search reply: Gson reads the "data" array into a list of Facility objects,
 * null when the key is missing.
 */
package org.quavero.app.safe.models.facility;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of facility/FacilitySearch.
 */
public class FacilityRes {

    @SerializedName("data")
    @Expose
    private ArrayList<Facility> data;

    public ArrayList<Facility> getData() {
        return data;
    }
}
