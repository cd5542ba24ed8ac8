// Stand-in for an AppWarp room answer: a result (0 done, 2 no such or no matching room) and the room.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class RoomEvent {

    private final int result;
    private final RoomData data;

    public RoomEvent(int result, RoomData data) {
        this.result = result;
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public RoomData getData() {
        return data;
    }
}
