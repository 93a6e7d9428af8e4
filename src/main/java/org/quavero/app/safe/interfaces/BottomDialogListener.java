/*
 * Receives clicks on a dialog's top and bottom buttons.
 */
package org.quavero.app.safe.interfaces;

public interface BottomDialogListener {
    void onTopButtonClicked();
    void onBottomButtonClicked();
}
