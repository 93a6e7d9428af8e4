/*
 * A conversation message that serves both as Gson's parse target for a received message and as the
 * body Gson writes when the app sends one; the getters expose what a reply needs to read, and the
 * setters let the caller fill the subject, body, parties, ids and dates of an outgoing message.
 */
package org.quavero.app.safe.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One message of a conversation; also the body of a reply.
 */
public class MessageContent {

    /**
     * id and the member ids are longs, so each defaults to 0 when the JSON leaves it out.
     */
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("conversationID")
    @Expose
    private String conversationID;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("from")
    @Expose
    private String from;
    @SerializedName("to")
    @Expose
    private String to;
    /**
     * fromMemberId and toMemberId are read-only here, while senderID and recepientID are
     * write-only, so an outgoing message sets the second pair rather than the first.
     */
    @SerializedName("fromMemberId")
    @Expose
    private long fromMemberId;
    @SerializedName("toMemberId")
    @Expose
    private long toMemberId;
    @SerializedName("senderID")
    @Expose
    private long senderID;
    @SerializedName("recepientID")
    @Expose
    private long recepientID;
    /**
     * date and dateString are separate keys, each read and written on its own; setting one does
     * not change the other.
     */
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("dateString")
    @Expose
    private String dateString;

    public long getId() {
        return id;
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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getFromMemberId() {
        return fromMemberId;
    }

    public long getToMemberId() {
        return toMemberId;
    }

    public void setSenderID(long senderID) {
        this.senderID = senderID;
    }

    public void setRecepientID(long recepientID) {
        this.recepientID = recepientID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }
}
