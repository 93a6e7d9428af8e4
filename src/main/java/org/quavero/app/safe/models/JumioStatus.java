package org.quavero.app.safe.models;

public class JumioStatus {
    public int status;

    public int getStatus() {
        return status;
    }

    /**
     * Returns this so calls can be chained.
     */
    public JumioStatus setStatus(int status) {
        this.status = status;
        return this;
    }
}
