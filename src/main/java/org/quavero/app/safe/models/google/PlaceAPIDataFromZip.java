/*
 * Maps the "results" array of a zip-code lookup reply onto a list of ResultGoogleZipData entries
 * through Gson.
 */
package org.quavero.app.safe.models.google;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class from receiving results from Google API from Zip Codes.
 */

public class PlaceAPIDataFromZip {

    /**
     * Gson leaves this list null when the reply has no "results" key, so callers should check it
     * before iterating.
     */
    @SerializedName("results")
    @Expose
    private List<ResultGoogleZipData> googleZipDataList;

    public List<ResultGoogleZipData> getGoogleZipDataList() {
        return googleZipDataList;
    }

    public void setGoogleZipDataList(List<ResultGoogleZipData> googleZipDataList) {
        this.googleZipDataList = googleZipDataList;
    }
}
