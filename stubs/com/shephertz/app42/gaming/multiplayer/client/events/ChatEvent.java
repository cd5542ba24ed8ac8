// Stand-in for an AppWarp chat message; the in-memory client never sends public chat, so none arrives.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class ChatEvent {

    private final String message;
    private final String locationId;
    private final boolean locationLobby;

    public ChatEvent(String message, String locationId, boolean locationLobby) {
        this.message = message;
        this.locationId = locationId;
        this.locationLobby = locationLobby;
    }

    public String getMessage() {
        return message;
    }

    public String getLocationId() {
        return locationId;
    }

    public boolean isLocationLobby() {
        return locationLobby;
    }
}
