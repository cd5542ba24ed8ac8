// Stand-in for the AppWarp multiplayer client: one client, with the lobby, rooms, custom user data
// and messages kept in memory, in this process. Every request is answered through the registered
// listeners by one daemon thread, in the order asked; nothing is kept between runs.
package com.shephertz.app42.gaming.multiplayer.client;

import com.shephertz.app42.gaming.multiplayer.client.events.AllUsersEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveUserInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyData;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.LobbyRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.TurnBasedRoomListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.ZoneRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

public class WarpClient {

    // Connection states and results, as the project compares them.
    private static final int CONNECTED = 0;
    private static final int DISCONNECTED = 2;
    private static final int DONE = 0;
    private static final int FAILED = 1;
    private static final int NOT_FOUND = 2;
    private static final int RECOVERED = 8;

    private static final WarpClient INSTANCE = new WarpClient();

    // The "server". Only the dispatcher thread reads or changes it, so it needs no locks.
    private static final Map<String, Room> rooms = new LinkedHashMap<>();
    private static final List<String> lobbyUsers = new ArrayList<>();
    private static final Set<String> lobbySubscribers = new LinkedHashSet<>();
    private static final Map<String, String> customUserData = new HashMap<>();
    private static int nextRoomId = 1;

    private static final BlockingQueue<Runnable> requests = new LinkedBlockingQueue<>();

    static {
        Thread dispatcher = new Thread(WarpClient::dispatch, "WarpClient dispatcher");
        dispatcher.setDaemon(true);
        dispatcher.start();
    }

    private final List<ConnectionRequestListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<RoomRequestListener> roomListeners = new CopyOnWriteArrayList<>();
    private final List<NotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private final List<ZoneRequestListener> zoneListeners = new CopyOnWriteArrayList<>();
    private final List<LobbyRequestListener> lobbyListeners = new CopyOnWriteArrayList<>();

    private volatile int connectionState = DISCONNECTED;
    private volatile String userName;

    private static class Room {
        final RoomData data;
        final int maxUsers;
        final HashMap<String, Object> properties;
        final List<String> joinedUsers = new ArrayList<>();
        final Set<String> subscribers = new LinkedHashSet<>();

        Room(RoomData data, int maxUsers, HashMap<String, Object> properties) {
            this.data = data;
            this.maxUsers = maxUsers;
            this.properties = properties;
        }

        LiveRoomInfoEvent info() {
            return new LiveRoomInfoEvent(data, joinedUsers.toArray(new String[0]), new HashMap<>(properties));
        }
    }

    private WarpClient() {
    }

    /** The keys are not checked: there is no server to check them. */
    public static void initialize(String apiKey, String secretKey) {
    }

    /** The connection is never lost, so there is nothing to allow for. */
    public static void setRecoveryAllowance(int seconds) {
    }

    public static WarpClient getInstance() {
        return INSTANCE;
    }

    public void addConnectionRequestListener(ConnectionRequestListener listener) {
        connectionListeners.add(listener);
    }

    public void addRoomRequestListener(RoomRequestListener listener) {
        roomListeners.add(listener);
    }

    /** No turn-based request exists here, so this listener is never called. */
    public void addTurnBasedRoomListener(TurnBasedRoomListener listener) {
    }

    public void addNotificationListener(NotifyListener listener) {
        notifyListeners.add(listener);
    }

    public void addZoneRequestListener(ZoneRequestListener listener) {
        zoneListeners.add(listener);
    }

    public void addLobbyRequestListener(LobbyRequestListener listener) {
        lobbyListeners.add(listener);
    }

    public int getConnectionState() {
        return connectionState;
    }

    // Connection

    public void connectWithUserName(String name) {
        userName = name;
        // The state is CONNECTED as soon as this returns, before onConnectDone. The AppWarp client
        // reports a connecting state (1) until the server answers, and this stub never does.
        connectionState = CONNECTED;
        requests.add(() -> each(connectionListeners, l -> l.onConnectDone(new ConnectEvent(DONE))));
    }

    /** Leaves the lobby and every room, forgets the custom data, then answers. */
    public void disconnect() {
        String user = userName;
        // The state becomes DISCONNECTED at once. The AppWarp client goes through a disconnecting
        // state (3) until the server answers, which this stub never reports.
        connectionState = DISCONNECTED;
        requests.add(() -> {
            leaveLobbyOf(user);
            lobbySubscribers.remove(user);
            for (Room room : new ArrayList<>(rooms.values())) {
                room.subscribers.remove(user);
                leaveRoomOf(room, user);
            }
            customUserData.remove(user);
            each(connectionListeners, l -> l.onDisconnectDone(new ConnectEvent(DONE)));
        });
    }

    public void RecoverConnection() {
        requests.add(() -> {
            int result = connectionState == CONNECTED ? RECOVERED : FAILED;
            each(connectionListeners, l -> l.onConnectDone(new ConnectEvent(result)));
        });
    }

    public void initUDP() {
        request(user -> each(connectionListeners, l -> l.onInitUDPDone((byte) DONE)));
    }

    // Lobby

    public void joinLobby() {
        request(user -> {
            if (!lobbyUsers.contains(user)) {
                lobbyUsers.add(user);
                for (String other : without(lobbySubscribers, user)) {
                    tell(other, l -> l.onUserJoinedLobby(new LobbyData(), user));
                }
            }
            each(lobbyListeners, l -> l.onJoinLobbyDone(new LobbyEvent()));
        });
    }

    public void leaveLobby() {
        request(user -> {
            leaveLobbyOf(user);
            each(lobbyListeners, l -> l.onLeaveLobbyDone(new LobbyEvent()));
        });
    }

    public void subscribeLobby() {
        request(user -> {
            lobbySubscribers.add(user);
            each(lobbyListeners, l -> l.onSubscribeLobbyDone(new LobbyEvent()));
        });
    }

    public void unsubscribeLobby() {
        request(user -> {
            lobbySubscribers.remove(user);
            each(lobbyListeners, l -> l.onUnSubscribeLobbyDone(new LobbyEvent()));
        });
    }

    public void getLiveLobbyInfo() {
        request(user -> {
            String[] users = lobbyUsers.toArray(new String[0]);
            LiveRoomInfoEvent info = new LiveRoomInfoEvent(null, users, new HashMap<>());
            each(lobbyListeners, l -> l.onGetLiveLobbyInfoDone(info));
        });
    }

    // Users

    public void setCustomUserData(String name, String customData) {
        request(user -> {
            customUserData.put(name, customData);
            each(zoneListeners, l -> l.onSetCustomUserDataDone(new LiveUserInfoEvent(name, customData)));
        });
    }

    /** Answers with the custom data the user set, or null for a user not connected here. */
    public void getLiveUserInfo(String name) {
        request(user -> {
            String customData = customUserData.get(name);
            each(zoneListeners, l -> l.onGetLiveUserInfoDone(new LiveUserInfoEvent(name, customData)));
        });
    }

    public void getOnlineUsersCount() {
        request(user -> {
            // The count covers only this client, so it is 1 or 0. The AppWarp server counts every
            // user online in the app, on any device.
            int count = connectionState == CONNECTED ? 1 : 0;
            each(zoneListeners, l -> l.onGetOnlineUsersCountDone(new AllUsersEvent(count)));
        });
    }

    // Rooms

    public void createRoom(String name, String owner, int maxUsers, HashMap<String, Object> properties) {
        HashMap<String, Object> copy = properties == null ? new HashMap<>() : new HashMap<>(properties);
        request(user -> {
            Room room = new Room(new RoomData(String.valueOf(nextRoomId++), name, owner), maxUsers, copy);
            rooms.put(room.data.getId(), room);
            each(zoneListeners, l -> l.onCreateRoomDone(new RoomEvent(DONE, room.data)));
        });
    }

    /** Joins the oldest room with space whose properties equal all those asked, else answers 2. */
    public void joinRoomWithProperties(HashMap<String, Object> properties) {
        HashMap<String, Object> wanted = new HashMap<>(properties);
        request(user -> {
            for (Room room : rooms.values()) {
                if (hasAll(room, wanted) && hasSpaceFor(room, user)) {
                    joinRoomOf(room, user);
                    return;
                }
            }
            each(roomListeners, l -> l.onJoinRoomDone(new RoomEvent(NOT_FOUND, null)));
        });
    }

    public void joinRoom(String roomId) {
        request(user -> {
            Room room = rooms.get(roomId);
            if (room == null) {
                each(roomListeners, l -> l.onJoinRoomDone(new RoomEvent(NOT_FOUND, null)));
            } else if (!hasSpaceFor(room, user)) {
                each(roomListeners, l -> l.onJoinRoomDone(new RoomEvent(FAILED, room.data)));
            } else {
                joinRoomOf(room, user);
            }
        });
    }

    /** Subscribing to a room takes the user out of the lobby. */
    public void subscribeRoom(String roomId) {
        request(user -> {
            Room room = rooms.get(roomId);
            if (room == null) {
                each(roomListeners, l -> l.onSubscribeRoomDone(new RoomEvent(NOT_FOUND, null)));
                return;
            }
            room.subscribers.add(user);
            leaveLobbyOf(user);
            lobbySubscribers.remove(user);
            each(roomListeners, l -> l.onSubscribeRoomDone(new RoomEvent(DONE, room.data)));
        });
    }

    public void unsubscribeRoom(String roomId) {
        request(user -> {
            Room room = rooms.get(roomId);
            if (room != null) {
                room.subscribers.remove(user);
                dropIfEmpty(room);
            }
            RoomEvent event = room == null ? new RoomEvent(NOT_FOUND, null) : new RoomEvent(DONE, room.data);
            each(roomListeners, l -> l.onUnSubscribeRoomDone(event));
        });
    }

    public void leaveAndUnsubscribeRoom(String roomId) {
        request(user -> {
            Room room = rooms.get(roomId);
            if (room == null) {
                each(roomListeners, l -> l.onLeaveAndUnsubscribeRoomDone(new RoomEvent(NOT_FOUND, null)));
                return;
            }
            room.subscribers.remove(user);
            leaveRoomOf(room, user);
            each(roomListeners, l -> l.onLeaveAndUnsubscribeRoomDone(new RoomEvent(DONE, room.data)));
        });
    }

    /** Answers with data null for an unknown room. */
    public void getLiveRoomInfo(String roomId) {
        request(user -> {
            Room room = rooms.get(roomId);
            LiveRoomInfoEvent info = room == null ? new LiveRoomInfoEvent(null, null, null) : room.info();
            each(roomListeners, l -> l.onGetLiveRoomInfoDone(info));
        });
    }

    /** Merges the properties into the room's and removes the keys named in removeKeys (may be null). */
    public void updateRoomProperties(String roomId, HashMap<String, Object> properties, List<String> removeKeys) {
        HashMap<String, Object> added = properties == null ? new HashMap<>() : new HashMap<>(properties);
        List<String> removed = removeKeys == null ? new ArrayList<>() : new ArrayList<>(removeKeys);
        request(user -> {
            Room room = rooms.get(roomId);
            if (room == null) {
                each(roomListeners, l -> l.onUpdatePropertyDone(new LiveRoomInfoEvent(null, null, null)));
                return;
            }
            room.properties.putAll(added);
            room.properties.keySet().removeAll(removed);
            LiveRoomInfoEvent info = room.info();
            each(roomListeners, l -> l.onUpdatePropertyDone(info));
            for (String other : without(room.subscribers, user)) {
                HashMap<String, Object> now = new HashMap<>(room.properties);
                tell(other, l -> l.onUserChangeRoomProperty(room.data, user, now, new HashMap<>()));
            }
        });
    }

    // Messages

    /** Reaches every subscriber of the sender's room, the sender included. */
    public void sendUpdatePeers(byte[] update) {
        byte[] copy = update.clone();
        request(user -> {
            for (Room room : rooms.values()) {
                if (room.joinedUsers.contains(user)) {
                    for (String subscriber : new ArrayList<>(room.subscribers)) {
                        tell(subscriber, l -> l.onUpdatePeersReceived(new UpdateEvent(copy.clone())));
                    }
                    return;
                }
            }
        });
    }

    /** Delivered exactly like sendUpdatePeers: nothing is lost in memory. */
    public void sendUDPUpdatePeers(byte[] update) {
        sendUpdatePeers(update);
    }

    /** Reaches the named user when that user is connected here. */
    public void sendPrivateChat(String toUserName, String message) {
        request(user -> tell(toUserName, l -> l.onPrivateChatReceived(user, message)));
    }

    // The dispatcher and the "server" side; everything below runs on the dispatcher thread.

    private static void dispatch() {
        while (true) {
            Runnable next;
            try {
                next = requests.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                next.run();
            } catch (RuntimeException e) {
                // A failing listener must not stop the answers to later requests.
                e.printStackTrace();
            }
        }
    }

    /** Queues a request made as the current user; a disconnected client reaches no server. */
    private void request(Consumer<String> work) {
        if (connectionState != CONNECTED) {
            return;
        }
        String user = userName;
        requests.add(() -> work.accept(user));
    }

    private static <T> void each(List<T> listeners, Consumer<T> call) {
        for (T listener : listeners) {
            call.accept(listener);
        }
    }

    /** Notifies a user; only the user connected through this client can hear anything. */
    private void tell(String user, Consumer<NotifyListener> call) {
        if (connectionState == CONNECTED && Objects.equals(user, userName)) {
            each(notifyListeners, call);
        }
    }

    private static List<String> without(Iterable<String> users, String user) {
        List<String> others = new ArrayList<>();
        for (String other : users) {
            if (!other.equals(user)) {
                others.add(other);
            }
        }
        return others;
    }

    /** The room's subscribers and the lobby's subscribers, except the user who caused it. */
    private static List<String> hearersOf(Room room, String user) {
        Set<String> hearers = new LinkedHashSet<>(room.subscribers);
        hearers.addAll(lobbySubscribers);
        return without(hearers, user);
    }

    private static boolean hasAll(Room room, Map<String, Object> wanted) {
        for (Map.Entry<String, Object> entry : wanted.entrySet()) {
            if (!Objects.equals(room.properties.get(entry.getKey()), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasSpaceFor(Room room, String user) {
        return room.joinedUsers.contains(user) || room.joinedUsers.size() < room.maxUsers;
    }

    private void joinRoomOf(Room room, String user) {
        if (!room.joinedUsers.contains(user)) {
            room.joinedUsers.add(user);
            for (String other : hearersOf(room, user)) {
                tell(other, l -> l.onUserJoinedRoom(room.data, user));
            }
        }
        each(roomListeners, l -> l.onJoinRoomDone(new RoomEvent(DONE, room.data)));
    }

    private void leaveRoomOf(Room room, String user) {
        if (room.joinedUsers.remove(user)) {
            for (String other : hearersOf(room, user)) {
                tell(other, l -> l.onUserLeftRoom(room.data, user));
            }
        }
        dropIfEmpty(room);
    }

    /** A room that was entered and that nobody is in or listens to any more is gone. */
    private static void dropIfEmpty(Room room) {
        if (room.joinedUsers.isEmpty() && room.subscribers.isEmpty()) {
            rooms.remove(room.data.getId());
        }
    }

    private void leaveLobbyOf(String user) {
        if (lobbyUsers.remove(user)) {
            for (String other : without(lobbySubscribers, user)) {
                tell(other, l -> l.onUserLeftLobby(new LobbyData(), user));
            }
        }
    }
}
