/*
 * Holds the list of error items found under a KBA transaction detail.
 */
package org.quavero.app.safe.models.kba;

import java.util.List;

public class Errors {
    private List<ErrorItem> error;

    public void setError(List<ErrorItem> error) {
        this.error = error;
    }

    public List<ErrorItem> getError() {
        return error;
    }
}
