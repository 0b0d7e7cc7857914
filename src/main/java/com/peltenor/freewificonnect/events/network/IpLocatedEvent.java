package com.peltenor.freewificonnect.events.network;

/**
 * Reports the IP address found for a peer, keyed by its MAC address.
 */
public class IpLocatedEvent {
    /**
     * Either value may be null; the constructor stores what it gets without checks.
     */
    private String mac = null;
    private String ip = null;

    public IpLocatedEvent(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }
}
