package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of v2/member/info: the member, or a message when there is none.
 */
public class MemberInfo {

    @SerializedName("user")
    @Expose
    private User user;
    @SerializedName("message")
    @Expose
    private String message;

    public User getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }
}
