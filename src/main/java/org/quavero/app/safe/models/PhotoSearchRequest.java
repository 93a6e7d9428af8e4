/*
 * Carries the subset of photo search options that is sent as JSON: widget and type ids, page size,
 * the sort-order flag and page number, each of which Gson maps to a key of the same name.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhotoSearchRequest {

    @Expose
    @SerializedName("widgetID")
    private int widgetID;
    @Expose
    @SerializedName("typeID")
    private int typeID;
    @Expose
    @SerializedName("pageSize")
    private int pageSize;
    @Expose
    @SerializedName("orderBySortOrderID")
    private boolean orderBySortOrderID;
    @Expose
    @SerializedName("pageNumber")
    private int pageNumber;

    /**
     * The parameter order is widgetID, typeID, pageSize, orderBySortOrderID, pageNumber. For
     * example, new PhotoSearchRequest(3, 1, 20, true, 2) sets pageSize to 20 and pageNumber to 2,
     * so keep the two int arguments apart when editing calls.
     */
    public PhotoSearchRequest(int widgetID, int typeID, int pageSize, boolean orderBySortOrderID, int pageNumber) {
        this.widgetID = widgetID;
        this.typeID = typeID;
        this.pageSize = pageSize;
        this.orderBySortOrderID = orderBySortOrderID;
        this.pageNumber = pageNumber;
    }

    public int getWidgetID() {
        return widgetID;
    }

    public void setWidgetID(int widgetID) {
        this.widgetID = widgetID;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isOrderBySortOrderID() {
        return orderBySortOrderID;
    }

    public void setOrderBySortOrderID(boolean orderBySortOrderID) {
        this.orderBySortOrderID = orderBySortOrderID;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
