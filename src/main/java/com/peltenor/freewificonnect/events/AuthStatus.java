/*
 * Two authentication states: SIGNED_IN and SIGNED_OUT.
 */
package com.peltenor.freewificonnect.events;

public enum AuthStatus {
    SIGNED_IN,
    SIGNED_OUT
}
