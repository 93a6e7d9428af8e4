/*
 * Holds one page of photo search results as parsed from JSON: the total and matched counts, the
 * page number and page size as long values, and the PhotoResult items under the key result.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoSearchResponse {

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
     * Null when the reply has no result key, so check before iterating; to callers, an empty page
     * gives an empty list while a missing key gives null.
     */
    @SerializedName("result")
    @Expose
    private List<PhotoResult> result = null;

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

    public List<PhotoResult> getResult() {
        return result;
    }

    public void setResult(List<PhotoResult> result) {
        this.result = result;
    }
}
