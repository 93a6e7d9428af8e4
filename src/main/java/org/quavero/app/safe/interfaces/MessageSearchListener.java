/*
 * Passes the text entered in a search field to the listener.
 */
package org.quavero.app.safe.interfaces;

public interface MessageSearchListener {
    void onTextEntered(CharSequence s);
}
