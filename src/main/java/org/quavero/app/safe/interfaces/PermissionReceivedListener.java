package org.quavero.app.safe.interfaces;

/**
 * Listener interface for permission request
 *
 */
public interface PermissionReceivedListener {
    /**
     * Called after the requested permission is received
     *
     */
    void onPermissionReceived();
}
