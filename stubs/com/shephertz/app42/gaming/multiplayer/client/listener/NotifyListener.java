// Stand-in for the AppWarp notification listener: what other users (and peer updates) cause.
package com.shephertz.app42.gaming.multiplayer.client.listener;

import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyData;
import com.shephertz.app42.gaming.multiplayer.client.events.MoveEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;

import java.util.HashMap;

public interface NotifyListener {

    void onRoomCreated(RoomData roomData);

    void onRoomDestroyed(RoomData roomData);

    void onUserLeftRoom(RoomData roomData, String userName);

    void onUserJoinedRoom(RoomData roomData, String userName);

    void onUserLeftLobby(LobbyData lobbyData, String userName);

    void onUserJoinedLobby(LobbyData lobbyData, String userName);

    void onChatReceived(ChatEvent chatEvent);

    void onPrivateChatReceived(String sender, String message);

    void onPrivateUpdateReceived(String sender, byte[] update, boolean isUdp);

    void onUpdatePeersReceived(UpdateEvent event);

    void onUserChangeRoomProperty(RoomData roomData, String userName, HashMap<String, Object> properties,
            HashMap<String, String> lockedProperties);

    void onMoveCompleted(MoveEvent moveEvent);

    void onGameStarted(String sender, String roomId, String nextTurn);

    void onGameStopped(String sender, String roomId);

    void onUserPaused(String locationId, boolean isLobby, String userName);

    void onUserResumed(String locationId, boolean isLobby, String userName);

    void onNextTurnRequest(String lastTurn);
}
