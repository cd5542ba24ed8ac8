// Stand-in for the AppWarp matched-rooms answer; the project never asks for it, so none arrives.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class MatchedRoomsEvent {

    private final RoomData[] roomsData;

    public MatchedRoomsEvent(RoomData[] roomsData) {
        this.roomsData = roomsData;
    }

    public RoomData[] getRoomsData() {
        return roomsData;
    }
}
