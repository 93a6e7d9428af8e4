/*
 * Read-only pair of tokens filled by Gson from the token reply. The getters return them as
 * received, and refresh_token is null when the reply has no such key.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Tokens of the identity server's connect/token reply (OAuth field names).
 */
public class TokenResponse {

    @SerializedName("access_token")
    @Expose
    private String access_token;
    @SerializedName("refresh_token")
    @Expose
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
