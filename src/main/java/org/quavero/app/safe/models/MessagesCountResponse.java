/*
 * Wraps the unread-count payload under the JSON key data; getData returns null when that key is
 * absent.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of v2/Message/UnreadCount.
 */
public class MessagesCountResponse {

    @SerializedName("data")
    @Expose
    private MessagesCountData data;

    public MessagesCountData getData() {
        return data;
    }
}
