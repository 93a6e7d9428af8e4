/*
 * Gson model of one page of FAQ results: the total and matching item counts, the page number and
 * size, and the FAQ list for that page.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FAQResponse {
    /**
     * Both counts are stored as received; nothing here checks them against the size of the list.
     */
    @SerializedName("allItemsCount")
    @Expose
    private int allItemsCount;

    @SerializedName("foundItemsCount")
    @Expose
    private int foundItemsCount;

    @SerializedName("pageNumber")
    @Expose
    private int pageNumber;

    @SerializedName("pageSize")
    @Expose
    private int pageSize;

    /**
     * The JSON key is result, mapped onto the field list; the field stays null if the key is
     * absent.
     */
    @SerializedName("result")
    @Expose
    private List<FAQ> list;

    public int getAllItemsCount() {
        return allItemsCount;
    }

    public void setAllItemsCount(int allItemsCount) {
        this.allItemsCount = allItemsCount;
    }

    public int getFoundItemsCount() {
        return foundItemsCount;
    }

    public void setFoundItemsCount(int foundItemsCount) {
        this.foundItemsCount = foundItemsCount;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<FAQ> getList() {
        return list;
    }

    public void setList(List<FAQ> list) {
        this.list = list;
    }
}
