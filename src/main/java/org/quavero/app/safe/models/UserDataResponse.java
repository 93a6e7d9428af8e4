package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of member register/update calls: a result code and the member.
 */
public class UserDataResponse {

    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("data")
    @Expose
    private User data;

    public int getCode() {
        return code;
    }

    public User getData() {
        return data;
    }
}
