/*
 * One body type shared by several searches. Callers set only the fields their search needs, either
 * through the five-value constructor or through the setters. Fields left unset still go out,
 * primitives as 0 or 0.0.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the facility, physician, clinic, location and laboratory searches.
 */
public class SearchRequest {

    @SerializedName("term")
    @Expose
    private String term;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("zipCode")
    @Expose
    private String zipCode;
    @SerializedName("pageNumber")
    @Expose
    private int pageNumber;
    @SerializedName("pageSize")
    @Expose
    private int pageSize;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;
    @SerializedName("maxRadius")
    @Expose
    private int maxRadius;
    @SerializedName("maxResults")
    @Expose
    private int maxResults;

    /**
     * Empty constructor for the setter path; every number starts at 0 and every string at null.
     */
    public SearchRequest() {
    }

    /**
     * Sets only the text, location and paging fields; state, coordinates, maxRadius and maxResults
     * stay at their defaults.
     */
    public SearchRequest(String term, String location, String zipCode, int pageNumber, int pageSize) {
        this.term = term;
        this.location = location;
        this.zipCode = zipCode;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    /**
     * location, zipCode and pageNumber have no setters, so they can only be given through the
     * constructor.
     */
    public void setTerm(String term) {
        this.term = term;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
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

    public void setMaxRadius(int maxRadius) {
        this.maxRadius = maxRadius;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }
}
