/*
 * Read-only test entry filled by Gson; an absent id reads as 0 and an absent short name as null.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A test of an order.
 */
public class OrderTest {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("labTestShortName")
    @Expose
    private String labTestShortName;

    public int getId() {
        return id;
    }

    public String getLabTestShortName() {
        return labTestShortName;
    }
}
