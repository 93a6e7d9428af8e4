/*
 * Holds one page of a paged JSON reply: the total and matched item counts, the page number and
 * page size, and that page's items as OneUpResult objects under the key result.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OneUpHealthResponse {

    /**
     * All four counters are long, and each stays 0 when its key is absent from the reply.
     */
    @SerializedName("allItemsCount")
    @Expose
    private long allItemsCount;
    @SerializedName("foundItemsCount")
    @Expose
    private long foundItemsCount;
    @SerializedName("pageNumber")
    @Expose
    private long pageNumber;
    @SerializedName("pageSize")
    @Expose
    private long pageSize;
    /**
     * The Java name differs from the JSON key result, and the field stays null when the reply has
     * no such key, so callers must check for null before iterating.
     */
    @SerializedName("result")
    @Expose
    private List<OneUpResult> oneUpResultList = null;

    public long getAllItemsCount() {
        return allItemsCount;
    }

    public void setAllItemsCount(long allItemsCount) {
        this.allItemsCount = allItemsCount;
    }

    public long getFoundItemsCount() {
        return foundItemsCount;
    }

    public void setFoundItemsCount(long foundItemsCount) {
        this.foundItemsCount = foundItemsCount;
    }

    public long getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(long pageNumber) {
        this.pageNumber = pageNumber;
    }

    public long getPageSize() {
        return pageSize;
    }

    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }

    public List<OneUpResult> getOneUpResultList() {
        return oneUpResultList;
    }

    public void setOneUpResultList(List<OneUpResult> oneUpResultList) {
        this.oneUpResultList = oneUpResultList;
    }
}
