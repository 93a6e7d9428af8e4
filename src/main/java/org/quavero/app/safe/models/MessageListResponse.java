package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of conversations or of one conversation's messages.
 */
public class MessageListResponse {

    @SerializedName("items")
    @Expose
    private List<MessageData> items;

    public List<MessageData> getItems() {
        return items;
    }
}
