/*
 * Gson request body with a location ID and a page size. The constructor sets both, and the setters
 * let a caller change either before sending.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerRequest {
    /**
     * The JSON keys come from these annotations, so renaming a field leaves the wire format
     * unchanged.
     */
    @SerializedName("locationID")
    @Expose
    private int locationID;
    @SerializedName("pageSize")
    @Expose
    private int pageSize;

    public BannerRequest(int locationID, int pageSize) {
        this.locationID = locationID;
        this.pageSize = pageSize;
    }

    public int getLocationID() {
        return locationID;
    }

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
