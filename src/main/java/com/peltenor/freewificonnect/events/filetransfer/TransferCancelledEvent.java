/*
 * Wraps one SharedFile reference passed to the constructor. getSharedFile returns that same
 * reference, and nothing in the class reassigns it.
 */
package com.peltenor.freewificonnect.events.filetransfer;

import com.peltenor.freewificonnect.model.filetransfer.SharedFile;

public class TransferCancelledEvent {
    private SharedFile sharedFile;

    public TransferCancelledEvent(SharedFile sharedFile) {
        this.sharedFile = sharedFile;
    }

    public SharedFile getSharedFile() {
        return sharedFile;
    }
}
