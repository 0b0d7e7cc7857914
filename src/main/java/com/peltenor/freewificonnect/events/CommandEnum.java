/*
 * Two command constants: DOWNLOAD_WIFI, then REFRESH.
 */
package com.peltenor.freewificonnect.events;

public enum CommandEnum {
    DOWNLOAD_WIFI,
    REFRESH
}
