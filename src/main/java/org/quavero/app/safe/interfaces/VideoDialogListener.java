package org.quavero.app.safe.interfaces;

/**
 * Listener interface for the video dialog
 *
 */
public interface VideoDialogListener {

    /**
     * Return that HSVS is selected
     *
     */
    void onHSVSSelected();
}
