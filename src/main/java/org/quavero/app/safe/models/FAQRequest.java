/*
 * Search query that Gson writes as a JSON body: a category and term to match, a page given by
 * number and size, and a sort order, all fixed by the constructor.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of Content/FAQSearch.
 */
public class FAQRequest {

    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("term")
    @Expose
    private String term;
    /**
     * pageNumber and pageSize are sent exactly as given; nothing here checks their range, so zero
     * or negative values reach the server unchanged.
     */
    @SerializedName("pageNumber")
    @Expose
    private int pageNumber;
    @SerializedName("pageSize")
    @Expose
    private int pageSize;
    @SerializedName("orderAsc")
    @Expose
    private boolean orderAsc;

    public FAQRequest(String category, String term, int pageNumber, int pageSize, boolean orderAsc) {
        this.category = category;
        this.term = term;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.orderAsc = orderAsc;
    }
}
