package org.quavero.app.safe.models;

/**
 * There are no getters, so the fields reach JSON only through reflection, keyed by the field
 * names.
 */
public class InsuranceSearchRequest {
    private String state;
    private String term;
    private int pageNumber;
    private int pageSize;
    private int orderAsc;

    public InsuranceSearchRequest(String state, String term, int pageNumber, int pageSize, int orderAsc) {
        this.state = state;
        this.term = term;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.orderAsc = orderAsc;
    }
}
