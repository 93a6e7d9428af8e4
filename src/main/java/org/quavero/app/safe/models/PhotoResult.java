/*
 * Read-only picture entry that Gson fills from a search reply. Each getter returns its field as
 * received, so absent strings are null.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One picture of a Content/PhotoSearch or Banner/BannerSearch reply.
 */
public class PhotoResult {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("largeURL")
    @Expose
    private String largeURL;
    @SerializedName("externalURL")
    @Expose
    private String externalURL;
    /**
     * Primitive int, so a missing linkID reads as 0 and cannot be told apart from a real 0.
     */
    @SerializedName("linkID")
    @Expose
    private int linkID;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLargeURL() {
        return largeURL;
    }

    public String getExternalURL() {
        return externalURL;
    }

    public int getLinkID() {
        return linkID;
    }
}
