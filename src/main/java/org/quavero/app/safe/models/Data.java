/*
 * Holds a token and its creation time as text; neither is parsed or checked, and both stay null
 * until set.
 */
package org.quavero.app.safe.models;

public class Data {
    String token;
    String tokenTimeCreation;

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenTimeCreation() {
        return this.tokenTimeCreation;
    }

    public void setTokenTimeCreation(String tokenTimeCreation) {
        this.tokenTimeCreation = tokenTimeCreation;
    }
}
