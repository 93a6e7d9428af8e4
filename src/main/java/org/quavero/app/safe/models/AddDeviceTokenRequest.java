/*
 * Carries the fields Gson writes as a JSON body when the app registers a device; the caller fills
 * it through the setters, since no constructor takes arguments, and each @SerializedName fixes its
 * JSON key.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of Account/mobile/addDeviceToken and addDeviceDetail.
 */
public class AddDeviceTokenRequest {

    @SerializedName("deviceToken")
    @Expose
    private String deviceToken;
    @SerializedName("deviceType")
    @Expose
    private String deviceType;
    /**
     * A primitive, so an instance whose setLoggedIn is never called sends false.
     */
    @SerializedName("loggedIn")
    @Expose
    private boolean loggedIn;
    @SerializedName("idfaId")
    @Expose
    private String idfaId;

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setIdfaId(String idfaId) {
        this.idfaId = idfaId;
    }
}
