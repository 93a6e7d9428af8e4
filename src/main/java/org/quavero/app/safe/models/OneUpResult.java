/*
 * Read-only view of one health system entry that Gson fills from the reply. A key missing from the
 * JSON leaves id and healthSystemId at 0, name and logo null and linked false.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A health system of a OneUpHealth/healthsystem reply.
 */
public class OneUpResult {

    /**
     * Both ids are longs, so values above the int range are kept intact.
     */
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("healthSystemId")
    @Expose
    private long healthSystemId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("linked")
    @Expose
    private boolean linked;

    public long getId() {
        return id;
    }

    public long getHealthSystemId() {
        return healthSystemId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isLinked() {
        return linked;
    }
}
