/*
 * Read-only key and text pair filled by Gson from a list reply; an absent key or value reads as
 * null.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One key/value text of ApplicationVerbiage/getallfortenant.
 */
public class VerbiageResponse {

    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("value")
    @Expose
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
