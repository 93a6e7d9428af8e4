package org.quavero.app.safe.ui;

/**
 * Receives each key press; pinNo is 0–9 for the visible keys.
 */
public interface PinDialerListener {

    /**
     * This call back is called when the dialer pin button is clicked
     * @param pinNo pinNumber dialed
     */
    void onDialPin(int pinNo);
}
