package com.peltenor.freewificonnect.helper.hotspotutils;

/**
 * A hotspot client, as read from the ARP table: IP, MAC, network device and whether it answered.
 */
public class ClientScanResult {

	/**
	 * Fields are set only by the constructor; there are no setters.
	 */
	private String ipAddr;
	private String hwAddr;
	private String device;
	/**
	 * Reachability as known when the entry was built; it is never re-checked.
	 */
	private boolean isReachable;

	public ClientScanResult(String ipAddr, String hwAddr, String device, boolean isReachable) {
		this.ipAddr = ipAddr;
		this.hwAddr = hwAddr;
		this.device = device;
		this.isReachable = isReachable;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public String getHWAddr() {
		return hwAddr;
	}

	public String getDevice() {
		return device;
	}

	public boolean isReachable() {
		return isReachable;
	}
}
