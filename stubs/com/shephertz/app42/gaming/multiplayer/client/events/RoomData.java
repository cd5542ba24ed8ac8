// Stand-in for the AppWarp room description: id, name and owner text as given to createRoom.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class RoomData {

    private final String id;
    private final String name;
    private final String roomOwner;

    public RoomData(String id, String name, String roomOwner) {
        this.id = id;
        this.name = name;
        this.roomOwner = roomOwner;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRoomOwner() {
        return roomOwner;
    }
}
