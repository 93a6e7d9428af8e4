/*
 * Holds an unread count in a package-private field, 0 until set.
 */
package org.quavero.app.safe.models;

public class MessagesCountData {
    int UnreadCount;

    public int getUnreadCount() {
        return UnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        UnreadCount = unreadCount;
    }
}
