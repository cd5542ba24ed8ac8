// Stand-in for the AppWarp live room (or lobby) info: the room, its joined users and its properties.
package com.shephertz.app42.gaming.multiplayer.client.events;

import java.util.HashMap;

public class LiveRoomInfoEvent {

    private final RoomData data;
    private final String[] joinedUsers;
    private final HashMap<String, Object> properties;

    /** data is null for the lobby and for an unknown room. */
    public LiveRoomInfoEvent(RoomData data, String[] joinedUsers, HashMap<String, Object> properties) {
        this.data = data;
        this.joinedUsers = joinedUsers;
        this.properties = properties;
    }

    public RoomData getData() {
        return data;
    }

    public String[] getJoinedUsers() {
        return joinedUsers;
    }

    public HashMap<String, Object> getProperties() {
        return properties;
    }
}
