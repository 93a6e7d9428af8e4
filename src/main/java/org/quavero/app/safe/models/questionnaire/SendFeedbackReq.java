/*
 * Request body for sending feedback. It is built with a chain of setters, each of which stores one
 * field and returns the same instance. The class has no getters.
 */
package org.quavero.app.safe.models.questionnaire;

public class SendFeedbackReq {

    private String to;


    private String from;

    /**
     * RecepientID defaults to 0 and payload to the empty string, so both still have a value when
     * their setters are never called. The other fields stay null.
     */
    private int RecepientID=0;

    private String body;

    private String payload="";

    private String subject;

    private String osVersion;

    private String appVersion;

    private String deviceType;


    public SendFeedbackReq setBody(String body) {
        this.body = body;
        return this;
    }

    public SendFeedbackReq setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public SendFeedbackReq setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public SendFeedbackReq setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SendFeedbackReq setFrom(String from) {
        this.from = from;
        return this;
    }

    public SendFeedbackReq setRecepientID(int recepientID) {
        RecepientID = recepientID;
        return this;
    }

    public SendFeedbackReq setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public SendFeedbackReq setPayload(String payload) {
        this.payload = payload;
        return this;
    }

    /**
     * Returning this lets calls chain, for example new SendFeedbackReq().setTo(a).setBody(b).
     */
    public SendFeedbackReq setTo(String to) {
        this.to = to;
        return this;
    }


}
