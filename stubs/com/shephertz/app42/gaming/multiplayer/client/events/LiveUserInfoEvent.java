// Stand-in for the AppWarp live user info: a user name and the custom data that user set (or null).
package com.shephertz.app42.gaming.multiplayer.client.events;

public class LiveUserInfoEvent {

    private final String name;
    private final String customData;

    public LiveUserInfoEvent(String name, String customData) {
        this.name = name;
        this.customData = customData;
    }

    public String getName() {
        return name;
    }

    public String getCustomData() {
        return customData;
    }
}
