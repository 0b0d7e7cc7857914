/*
 * Carries one SharedFile, set in the constructor and read through its getter. There is no setter,
 * so the reference cannot be replaced afterwards.
 */
package com.peltenor.freewificonnect.events.filetransfer;

import com.peltenor.freewificonnect.model.filetransfer.SharedFile;

public class CancelTransferEvent {
    private SharedFile sharedFile;

    public CancelTransferEvent(SharedFile sharedFile) {
        this.sharedFile = sharedFile;
    }

    public SharedFile getSharedFile() {
        return sharedFile;
    }
}
