/*
 * Holds the recipient, sender and body text of one SMS message as three plain strings, each with a
 * getter and setter.
 */
package org.quavero.app.safe.models;

public class TwilioSMS {

    String To;
    String From;
    String Body;


    public String getTo() {
        return To;
    }

    public void setTo(String to) {
        To = to;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        From = from;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }
}
