/*
 * Carries one page of a health system search. All five values are fixed at construction and there
 * are no setters, so a new object is built for each page.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of OneUpHealth/healthsystem: a health system search page.
 */
public class OneUpHealthRequest {

    @SerializedName("term")
    @Expose
    private String term;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("pageNumber")
    @Expose
    private int pageNumber;
    @SerializedName("pageSize")
    @Expose
    private int pageSize;

    /**
     * pageNumber and pageSize are primitives, so they are always sent, even as 0.
     */
    public OneUpHealthRequest(String term, String city, String state, int pageNumber, int pageSize) {
        this.term = term;
        this.city = city;
        this.state = state;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }
}
