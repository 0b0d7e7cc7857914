/*
 * Holds a single SharedFile given when the event is created. The private field is assigned only in
 * the constructor and is exposed read-only.
 */
package com.peltenor.freewificonnect.events.filetransfer;

import com.peltenor.freewificonnect.model.filetransfer.SharedFile;

public class FileReceivedEvent {
    private SharedFile sharedFile;

    public FileReceivedEvent(SharedFile sharedFile) {
        this.sharedFile = sharedFile;
    }

    public SharedFile getSharedFile() {
        return sharedFile;
    }
}
