// Stand-in for the AppWarp zone listener: answers to room creation and user requests.
package com.shephertz.app42.gaming.multiplayer.client.listener;

import com.shephertz.app42.gaming.multiplayer.client.events.AllRoomsEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.AllUsersEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveUserInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.MatchedRoomsEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;

public interface ZoneRequestListener {

    void onGetAllRoomsDone(AllRoomsEvent event);

    void onCreateRoomDone(RoomEvent event);

    void onGetLiveUserInfoDone(LiveUserInfoEvent event);

    void onSetCustomUserDataDone(LiveUserInfoEvent event);

    void onGetMatchedRoomsDone(MatchedRoomsEvent event);

    void onGetOnlineUsersCountDone(AllUsersEvent event);

    void onDeleteRoomDone(RoomEvent event);

    void onGetAllRoomsCountDone(AllRoomsEvent event);

    void onGetOnlineUsersDone(AllUsersEvent event);

    void onGetUserStatusDone(LiveUserInfoEvent event);
}
