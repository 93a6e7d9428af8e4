package org.quavero.app.safe.interfaces;

/**
 * Listener interface for retrieving device advertising info
 */
public interface AdvertisingIdThreadListener {
    /**
     * Return device advertising info
     *
     * @param IdInfo String representing advertising ID info
     */
    void onAdvertisingIdInfo(String IdInfo);
}
