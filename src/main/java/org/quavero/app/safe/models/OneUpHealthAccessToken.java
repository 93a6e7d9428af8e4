/*
 * Receives the token reply; Gson fills access_token by its OAuth key name and the getter hands it
 * back unchanged.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of OneUpHealth/accesstoken (OAuth field name).
 */
public class OneUpHealthAccessToken {

    @SerializedName("access_token")
    @Expose
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
