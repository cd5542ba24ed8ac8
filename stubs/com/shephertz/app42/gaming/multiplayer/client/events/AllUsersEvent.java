// Stand-in for the AppWarp online-users answer: the number of users connected in this process.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class AllUsersEvent {

    private final int usersCount;

    public AllUsersEvent(int usersCount) {
        this.usersCount = usersCount;
    }

    public int getUsersCount() {
        return usersCount;
    }
}
