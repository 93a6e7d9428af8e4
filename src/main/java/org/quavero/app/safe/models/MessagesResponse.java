/*
 * Mirrors a nested reply, data and then messageList, so reading the messages takes
 * getData().getMessageList(), and either step can return null when its key is missing.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of v2/Message.
 */
public class MessagesResponse {

    @SerializedName("data")
    @Expose
    private MessageList data;

    public MessageList getData() {
        return data;
    }

    public static class MessageList {
        @SerializedName("messageList")
        @Expose
        private List<Message> messageList;

        public List<Message> getMessageList() {
            return messageList;
        }
    }
}
