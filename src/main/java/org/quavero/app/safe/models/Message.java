/*
 * One message that Gson fills from JSON; the app sets dateText and htmlText later, and because
 * htmlText is transient, Gson skips it when parsing and when writing.
 */
package org.quavero.app.safe.models;

import android.text.Spanned;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A message of v2/Message.
 */
public class Message {

    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("date")
    @Expose
    private String date;
    /**
     * A primitive int, so a missing status key reads as 0.
     */
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("dateText")
    @Expose
    private String dateText;

    /**
     * The body rendered for display; not part of the JSON.
     */
    private transient Spanned htmlText;

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public void setHtmlText(Spanned htmlText) {
        this.htmlText = htmlText;
    }
}
