/*
 * Gson model of one message conversation: its id, subject, sender name and member id, the date as
 * raw and display text, the total message count, the messages, a read flag, HTML text and a
 * lab-result document URL. All members are plain accessors, so the data is kept exactly as it
 * arrives.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageData {

    /**
     * conversationID is a string, while conversationFromMemberID is an int that defaults to 0 when
     * the key is absent.
     */
    @SerializedName("conversationID")
    @Expose
    private String conversationID;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("conversationFrom")
    @Expose
    private String conversationFrom;
    @SerializedName("conversationFromMemberID")
    @Expose
    private int conversationFromMemberID;
    /**
     * date and dateText are both stored as strings; nothing here converts one into the other.
     */
    @SerializedName("date")
    @Expose
    private String date;
    /**
     * Reported by the server; nothing here ties it to the size of messages.
     */
    @SerializedName("totalMessageCount")
    @Expose
    private int totalMessageCount;
    /**
     * When the JSON has no messages key this stays null rather than an empty list, so check it
     * before iterating.
     */
    @SerializedName("messages")
    @Expose
    private List<MessageContent> messages = null;

    /**
     * The key keeps the is prefix, while the accessors are isConversationRead and
     * setConversationRead; Gson reads the field, not the accessors.
     */
    @SerializedName("isConversationRead")
    @Expose
    private boolean isConversationRead;

    @SerializedName("dateText")
    @Expose
    private String dateText;

    /**
     * Markup held as a plain string; rendering it is left to the caller.
     */
    @SerializedName("htmlText")
    @Expose
    private String htmlText;

    /**
     * Null when the JSON has no labResultDocumentUrl key.
     */
    @SerializedName("labResultDocumentUrl")
    @Expose
    private String labResultDocumentUrl;

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getConversationFrom() {
        return conversationFrom;
    }

    public void setConversationFrom(String conversationFrom) {
        this.conversationFrom = conversationFrom;
    }

    public int getConversationFromMemberID() {
        return conversationFromMemberID;
    }

    public void setConversationFromMemberID(int conversationFromMemberID) {
        this.conversationFromMemberID = conversationFromMemberID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTotalMessageCount() {
        return totalMessageCount;
    }

    public void setTotalMessageCount(int totalMessageCount) {
        this.totalMessageCount = totalMessageCount;
    }

    public List<MessageContent> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageContent> messages) {
        this.messages = messages;
    }

    public boolean isConversationRead() {
        return isConversationRead;
    }

    public void setConversationRead(boolean conversationRead) {
        isConversationRead = conversationRead;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
    }

    public String getLabResultDocumentUrl() {
        return labResultDocumentUrl;
    }

    public void setLabResultDocumentUrl(String labResultDocumentUrl) {
        this.labResultDocumentUrl = labResultDocumentUrl;
    }
}
