package com.peltenor.freewificonnect.events.network;

/**
 * Emitted when all devices in the network are discovered.
 */
public class DevicesDiscoveredEvent {

    /**
     * Holds no data; its arrival alone signals that discovery is complete.
     */
    public DevicesDiscoveredEvent() {
        //Do nothing
    }

}
