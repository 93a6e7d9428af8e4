/*
 * Gson body that marks one item, by its long id, as read or unread.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageRead {
    @SerializedName("id")
    @Expose
    private long id;
    /**
     * The key isStatusRead keeps its prefix, while the accessors drop it.
     */
    @SerializedName("isStatusRead")
    @Expose
    private boolean isStatusRead;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isStatusRead() {
        return isStatusRead;
    }

    public void setStatusRead(boolean statusRead) {
        isStatusRead = statusRead;
    }

    /**
     * The only constructor takes both values, so every instance starts with an id and a read
     * state.
     */
    public MessageRead(long id, boolean statusRead) {
        this.id = id;
        isStatusRead = statusRead;
    }
}
