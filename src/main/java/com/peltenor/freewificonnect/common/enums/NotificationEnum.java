package com.peltenor.freewificonnect.common.enums;

/**
 * Notificaton enum to send notification messages.
 */
public enum NotificationEnum {

    /**
     * Show the hotspot notification.
     */
    SHOW_HOTSPOT_NOTIFICATION,

    /**
     * Cancel the Notification.
     */
    CANCEL_NOTIFICATION
}
