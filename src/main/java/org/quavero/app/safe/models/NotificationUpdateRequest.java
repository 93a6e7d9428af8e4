/*
 * Carries a change to one notification setting as JSON: an integer notification type and an enable
 * flag, which Gson maps to the keys userNotificationType and enable.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationUpdateRequest {

    @SerializedName("userNotificationType")
    @Expose
    private int userNotificationType;

    @SerializedName("enable")
    @Expose
    private boolean enable;

    public int getUserNotificationType() {
        return userNotificationType;
    }

    public void setUserNotificationType(int userNotificationType) {
        this.userNotificationType = userNotificationType;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * The only constructor takes both values, so code that creates a request must always state the
     * type and whether it is turned on.
     */
    public NotificationUpdateRequest(int userNotificationType, boolean enable) {
        this.userNotificationType = userNotificationType;
        this.enable = enable;
    }
}
