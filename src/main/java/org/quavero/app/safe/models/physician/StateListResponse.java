/*
 * Exposes a list of State entities; no setter or constructor here assigns it.
 */
package org.quavero.app.safe.models.physician;

import java.util.List;

import org.quavero.app.safe.db.entity.State;

public class StateListResponse {

    private List<State> result;

    public List<State> getResult() {
        return result;
    }

}
