/*
 * Gson body carrying one flag under the key badgeSharingEnabled; @Expose keeps it in the output
 * even when Gson is set to write only exposed fields.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BadgeStatusRequest {
    @SerializedName("badgeSharingEnabled")
    @Expose
    private boolean badgeSharingEnabled;

    public boolean isBadgeSharingEnabled() {
        return badgeSharingEnabled;
    }

    public void setBadgeSharingEnabled(boolean badgeSharingEnabled) {
        this.badgeSharingEnabled = badgeSharingEnabled;
    }

}
