/*
 * Callback that receives the list of clients found when a scan ends.
 */
package com.peltenor.freewificonnect.helper.hotspotutils;

import java.util.ArrayList;

public interface FinishScanListener {
	void onFinishScan(ArrayList<ClientScanResult> clients);
}
