/*
 * Collects the filters of a facility search through setters. Gson writes every annotated field, so
 * an unset latitude and longitude go out as 0.0 and an unset pageNumber and pageSize as 0. With
 * Gson's default settings, unset strings are left out.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of facility/FacilitySearch.
 */
public class SearchFacilityRequest {

    @SerializedName("term")
    @Expose
    private String term;
    @SerializedName("state")
    @Expose
    private String state;
    /**
     * Coordinates 0.0, 0.0 are a real place, so the server cannot tell an unset position from that
     * point.
     */
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;
    @SerializedName("pageNumber")
    @Expose
    private int pageNumber;
    @SerializedName("pageSize")
    @Expose
    private int pageSize;

    public void setTerm(String term) {
        this.term = term;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
