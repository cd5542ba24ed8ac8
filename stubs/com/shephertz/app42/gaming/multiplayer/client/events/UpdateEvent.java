// Stand-in for an AppWarp peer update: the bytes a user of the room sent.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class UpdateEvent {

    private final byte[] update;

    public UpdateEvent(byte[] update) {
        this.update = update;
    }

    public byte[] getUpdate() {
        return update;
    }
}
