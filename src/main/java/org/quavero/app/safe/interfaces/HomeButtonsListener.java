/*
 * Callbacks for the home screen's get-tested and import actions.
 */
package org.quavero.app.safe.interfaces;

public interface HomeButtonsListener {
    void onGetTested();
    void onImport();
}
