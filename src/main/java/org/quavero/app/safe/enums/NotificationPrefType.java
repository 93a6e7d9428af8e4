package org.quavero.app.safe.enums;

/**
 * Notification channel sent as userNotificationType of Account/NotificationEnDisable.
 */
public enum NotificationPrefType {
    EMAIL(1),
    TEXT(2);

    private final int value;

    NotificationPrefType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
