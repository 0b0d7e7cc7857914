/*
 * Enum whose only constant is REFRESH.
 */
package com.peltenor.freewificonnect.events;

public enum BonjourServiceEvents {
    REFRESH
}
