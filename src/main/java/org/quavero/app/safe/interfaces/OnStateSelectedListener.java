/*
 * Receives the picked State; StatePickerActivity implements it to return the code.
 */
package org.quavero.app.safe.interfaces;

import org.quavero.app.safe.db.entity.State;

public interface OnStateSelectedListener {
    void onStateSelected(State state);
}
