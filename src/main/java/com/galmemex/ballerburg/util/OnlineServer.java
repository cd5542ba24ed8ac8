/*
 * Connects the game to a WarpClient multiplayer service and to App42 storage, scoreboard and log
 * services, and turns their callbacks into keyed JSON notifications for registered ServerListener
 * objects. Network calls run as tasks on three AsyncExecutor pools: one thread for connecting and
 * game messages, one for logs, and ten for UI requests. Every notification goes through
 * notifyJsonReceived, which posts it to the libGDX render thread. Matching runs in this order:
 * connect, join and subscribe to the lobby, then join or create a room; when the room reports two
 * joined users, hash codes pick the sides and MATCH fires. Game moves are JSON peer updates,
 * repeated through repeatActor under one random sequence id so that receivers can drop copies;
 * roomId, isMatchDone and the after-connect flags are shared between listener callbacks and
 * executor tasks.
 */
package com.galmemex.ballerburg.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.galmemex.ballerburg.actions.RepeatAction;
import com.galmemex.ballerburg.actions.RunAction;
import com.galmemex.ballerburg.ui.BBScreen;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.events.AllRoomsEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.AllUsersEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveUserInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyData;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.MatchedRoomsEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.MoveEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.LobbyRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.TurnBasedRoomListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.ZoneRequestListener;
import com.shephertz.app42.paas.sdk.java.App42API;
import com.shephertz.app42.paas.sdk.java.App42CallBack;
import com.shephertz.app42.paas.sdk.java.game.Game;
import com.shephertz.app42.paas.sdk.java.game.ScoreBoardService;
import com.shephertz.app42.paas.sdk.java.log.LogService;
import com.shephertz.app42.paas.sdk.java.storage.Storage;
import com.shephertz.app42.paas.sdk.java.storage.StorageService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineServer extends Server {

    /**
     * Written into room properties and invites, and compared in onGetLiveRoomInfoDone and
     * receiveGameInvite, so only clients with the same string are offered each other's games.
     */
    public static String SERVER_VERSION = "v5";
    /**
     * Each string from here to SHOT is a value of the "key" field, either in notifications handed
     * to ServerListener.onDataReceive or in JSON messages sent between peers; listeners branch on
     * these values.
     */
    public static String GAME_INVITE_DECLINE = "gameInviteDecline";
    public static String GAME_INVITE_CANCEL = "gameInviteCancel";
    public static String GAME_INVITE_ACCEPTED = "gameInviteAccepted";
    public static String CANCEL_FREE_ROOM = "cancelFreeRoom";
    public static String MATCH = "match";
    public static String USER_COUNT = "userCount";
    public static String SERVER_DATA = "serverData";
    public static String GAMESTART_0 = "gamestart0";
    public static String GAMESTART_1 = "gamestart1";
    public static String ROOM_COUNT = "roomCount";
    public static String VOUCHER_RECEIVED = "voucherReceived";
    public static String VOUCHER_ERROR = "voucherError";
    public static String CONNECTION = "connection";
    public static String CONNECTION_ERROR = "connectionerror";
    public static String UNSUBSCRIBE = "unscubscribe";
    public static String CREATE_ROOM = "roomcreated";
    public static String RECOVER_CONNECTION = "recoverConnection";
    public static String RECOVER_DONE = "recoverDone";
    public static String GAME_INVITE = "gameInvite";
    public static String INVITE_SEND_SUCCESS = "inviteSendSuccess";
    public static String INVITE_RECEIVE_SUCCESS = "inviteReceiveSuccess";
    public static String ONLINE_USER_RECEIVED = "onlineUserReceived";
    public static String GAME_OVER = "gameover";
    public static String GIVE_UP_ME = "giveupme";
    public static String GIVE_UP_YOU = "giveupyou";
    public static String LEADERBOARD = "leaderboard";
    public static String LEFT_ROOM = "leftroom";
    public static String SHOT = "shot";

    /**
     * Modes for connectWithServer: CONNECT (0 by default) only connects, CONNECT_AND_ROOM then
     * joins or creates a public room, and CONNECT_AND_PRIVATE_ROOM then creates a private room
     * once the lobby is subscribed.
     */
    public static int CONNECT;
    public static int CONNECT_AND_ROOM = 1;

    /**
     * Values for joinRoomKey, separate from the connect modes above, with JOIN_PRIVATE_ROOM left
     * at 0; onJoinRoomDone creates a new public room for a missing room only under
     * JOIN_PUBLIC_ROOM.
     */
    public static int JOIN_PUBLIC_ROOM = 1;
    public static int CONNECT_AND_PRIVATE_ROOM = 2;
    public static int JOIN_PRIVATE_ROOM;
    /**
     * Number of top rankers that loadLeaderBoard asks the scoreboard for.
     */
    public static int NUM_SCORES = 99;

    /**
     * Id of the opponent, set in onGetLiveRoomInfoDone when the own room reaches two users.
     */
    private String yourId;

    private LinkedList<ServerListener> serverListeners;
    /**
     * isConnected is set by the connect and disconnect callbacks, and sendGameUpdate sends nothing
     * while it is false; isUDPFailed makes sendGameUpdate use the TCP path sendUpdatePeers instead
     * of the UDP one.
     */
    private boolean isConnected;
    private boolean isUDPFailed;

    private WarpClient warpClient;
    private TurnBasedRoomListener turnBasedRoomListener;
    private ConnectionRequestListener connectionRequestListener;
    private RoomRequestListener roomRequestListener;
    private NotifyListener notifyListener;
    private ZoneRequestListener zoneRequestListener;
    private LobbyRequestListener lobbyRequestListener;

    private StorageService storageService;
    private ScoreBoardService scoreBoardService;
    private LogService logService;
    /**
     * Holds log lines for logToServer until there are more than logQueueSize of them, then they
     * are sent as one message.
     */
    private LinkedList<String> logQueue;

    /**
     * logAsync and gameAsync each have one thread, so their tasks run in submission order; uiAsync
     * has ten threads, so its tasks can run in parallel and finish in any order.
     */
    private AsyncExecutor logAsync;
    private AsyncExecutor gameAsync;
    private AsyncExecutor uiAsync;

    /**
     * Filled by the loadLeaderBoard task on gameAsync and null until that task finishes; read
     * through getLeaderBoard and getMyScore after the LEADERBOARD notification.
     */
    private Game leaderBoard;
    private Game myScore;
    /**
     * Read once from preferences in the constructor; used to drop own peer updates, to choose
     * sides and as the sender of normal game updates.
     */
    private String myId;
    /**
     * Id of the room this client is in, or null. isMyRoom, receiveGameInvite and checkFreeRoom all
     * branch on it, and resetMatchingVariables and onLeaveAndUnsubscribeRoomDone clear it.
     */
    private String roomId;
    /**
     * Sender of the last invite that passed receiveGameInvite's checks; onCreateRoomDone sends the
     * new private room's id to this user, and sendGameInviteDecline() declines to them.
     */
    private String inviteUserId;
    /**
     * Id of another user's public room that checkFreeRoom is probing; a live-info reply for this
     * id is handled as an invite candidate, not as the own room.
     */
    private String checkFreeRoomId;
    /**
     * Maps a stake, as a string such as "100", to the number of rooms with that stake in the last
     * matched-rooms reply; getFreeRoom reads it.
     */
    private HashMap<String, Integer> freeRooms;
    private int onlineUserCount = -1;
    /**
     * Requests made by connectWithServer that wait for onSubscribeLobbyDone, which carries them
     * out and then clears them.
     */
    private boolean createRoomAfterConnect = false;
    private boolean createPrivateRoomAfterConnect = false;
    public boolean isLobbySubscribe = false;
    public boolean isLobbyJoined = false;

    /**
     * Set by joinPublicRoom or joinPrivateRoom before the join request, so that onJoinRoomDone
     * knows which kind of join failed.
     */
    private int joinRoomKey;
    /**
     * Set once the own room has two users, so that MATCH is sent only once per room;
     * resetMatchingVariables clears it.
     */
    public boolean isMatchDone = false;
    /**
     * Seconds after lastDeclinedHome during which free-room invites are suppressed; a negative
     * value suppresses them outright. The default -1 therefore blocks invites until
     * requestServerData overrides it.
     */
    public int gameDeclineDurationHome = -1;
    /**
     * Scale for the chance that checkFreeRoom probes a room: the chance is this value divided by
     * the number of online users, capped at 1.
     */
    public int numFreeRoomUsersInvite = 1000;

    /**
     * Time in milliseconds, compared with System.currentTimeMillis in checkFreeRoom.
     */
    public long lastDeclinedHome = 0;
    /**
     * checkFreeRoom declines when more users than this are online; any negative value, including
     * the default -1, declines every time.
     */
    public int maxOnlineUserGameRequest = -1;
    public int minNumRating = 5;
    public int showRating0 = 10000;
    public int showRating1 = 10000;
    /**
     * The defaults here are replaced by requestServerData; a negative logQueueSize turns
     * logToServer off.
     */
    public int logQueueSize = 10000;
    private int voucherCredit;
    private int voucherElo;
    private int inviteCredit;
    private String inviteNames;
    private long lastUpdateOnlineUser = 0;
    private boolean watchOnlineUserList = false;

    /**
     * Outcome values worked out when GAMESTART_1 arrives, then read back through getCredit, getElo
     * and the other getters.
     */
    private int creditBefore;
    private int creditWin;
    private int creditLoose;
    private int eloBefore;
    private int eloWin;
    private int eloLoose;

    /**
     * Ids of other users in the lobby, never including the own id. It is copy-on-write, so that
     * isUserOnOnlineList and getOnlineUserList can iterate it while uiAsync tasks add or remove
     * ids.
     */
    private CopyOnWriteArrayList<String> onlineUserIds;
    /**
     * Sequence ids of the most recent peer updates, at most 100, oldest first;
     * onUpdatePeersReceived drops any update whose id is already here.
     */
    private LinkedList<String> receiveSeqIds;
    private LinkedHashMap<String, OnlineUserInfo> onlineUserCache;

    /**
     * Names of the App42 game, database and collections; requestServerData, redeemVoucher, the
     * invite methods and saveUserData each read their own collection by these names.
     */
    private String gameName = "ballerburg";
    private String leaderBoardCollection = "leaderboard";
    private String dbName = "database";
    private String serverCollectionName = "serverData";
    private String userCollectionName = "userData";
    private String userCollectionUpdate = "userUpdate";
    private String voucherCollection = "voucher";
    private String inviteCollection = "invite";

    private int minVersionAndroid = 0;
    private int minVersionIOS = 0;

    /**
     * reconnectDelay is the delay given to the RunAction for the next recovery attempt; it is 0
     * after resetReconnectActor and 2 after each attempt is queued.
     */
    private boolean isReconnecting;
    private float reconnectDelay;
    /**
     * These actors only hold actions; RunAction and RepeatAction on them progress only when the
     * actors are acted, and getRepeatActor and getReconnectActor hand them out for that.
     */
    private Actor repeatActor;
    private Actor reconnectActor;
    /**
     * Each flag records that a step has succeeded, so that reconnectWithServer repeats only the
     * steps still missing.
     */
    private boolean hasServerData = false;
    private boolean hasSentCustomData = false;

    /**
     * Builds all WarpClient listeners and the user cache, sets up the App42 services and starts
     * loading the leaderboard; the WarpClient itself is only fetched later, by initWarpClient on
     * the first connectWithServer.
     */
    public OnlineServer() {
        super(Server.ONLINE);

        // Sets the commons-logging implementation to NoOpLog, which silences the logging of
        // libraries that use commons-logging.
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.NoOpLog");
        isConnected = false;
        isUDPFailed = false;

        logQueue = new LinkedList<String>();
        logAsync = new AsyncExecutor(1);
        gameAsync = new AsyncExecutor(1);
        uiAsync = new AsyncExecutor(10);

        myId = GameManager.getI().getPref().getUserId();

        freeRooms = new HashMap<
                String, Integer>();

        serverListeners = new LinkedList<ServerListener>();
        onlineUserIds = new CopyOnWriteArrayList<String>();
        receiveSeqIds = new LinkedList<String>();
        repeatActor = new Actor();
        reconnectActor = new Actor();

        BBLogger.i("server3");

        // define behavior on connection requests
        connectionRequestListener = new ConnectionRequestListener() {
            // Called for both fresh connects and recovery attempts; the result code selects
            // success, recovered, recoverable loss or failure.
            @Override
            public void onConnectDone(ConnectEvent event) {
                BBLogger.i("onConnectDone");
                // On success the lobby join is started, and onJoinLobbyDone then subscribes to the
                // lobby; onSubscribeLobbyDone finally runs any room request kept in the
                // after-connect flags. roomId is cleared because a new connection starts outside
                // any room.
                if (event.getResult() == 0) {
                    BBLogger.i("SUCCESS");
                    sendCustomData();
                    isConnected = true;
                    roomId = null;
                    notifyConnection(true);
                    warpClient.initUDP();
                    sendOnlineUserRequest();
                    sendCustomData();
                    connectToLobby();
                    resetReconnectActor();
                    isReconnecting = false;
                } else if (event.getResult() == 8) {
                    // connection has been recovered
                    BBLogger.i("recover connection");
                    notifyJsonReceived(RECOVER_DONE);
                    resetReconnectActor();
                    isReconnecting = false;
                } else if (event.getResult() == 9) {
                    // connection lost, but it can still be recovered
                    BBLogger.i("try recover");
                    // RECOVER_CONNECTION is sent only on the first lost-connection event of a run,
                    // while every event queues one more recovery attempt.
                    if (!isReconnecting) {
                        isReconnecting = true;
                        notifyJsonReceived(RECOVER_CONNECTION);
                    }
                    // The first attempt after a reset waits reconnectDelay = 0; the line below
                    // makes each later attempt wait 2.
                    reconnectActor.addAction(new RunAction(reconnectDelay) {
                        @Override
                        public void run() {
                            BBLogger.i("warpClient.RecoverConnection()");
                            warpClient.RecoverConnection();
                        }
                    });
                    reconnectDelay = 2;
                } else {
                    // The error is only reported when a room was requested, since only then is a
                    // matching screen waiting for an answer.
                    if (createRoomAfterConnect || createPrivateRoomAfterConnect) {
                        notifyJsonReceived(CONNECTION_ERROR);
                    }
                    isReconnecting = false;
                    resetReconnectActor();
                    BBLogger.i("Error onConnect Done" + event.getReasonCode() + ", " + event.getResult() + ", " + event.toString());
                }
            }

            // Unsubscribes from the current room without clearing roomId, and tells listeners the
            // connection is gone.
            @Override
            public void onDisconnectDone(ConnectEvent event) {
                BBLogger.i("onDisconnectDone");
                isConnected = false;
                if (roomId != null) {
                    warpClient.unsubscribeRoom(roomId);
                }
                notifyConnection(false);
            }

            // The result decides the transport for all later game updates: 0 keeps UDP, and any
            // other value makes sendGameUpdate use sendUpdatePeers.
            @Override
            public void onInitUDPDone(byte result) {
                BBLogger.i("onInitUDPDone");
                if (result == 0) {
                    BBLogger.i("SUCCESS");
                    isUDPFailed = false;
                } else {
                    isUDPFailed = true;
                }
            }
        };

        BBLogger.i("server4");
        // Registration needs a TurnBasedRoomListener, but the game sends its moves as peer
        // updates, so every callback here is empty.
        turnBasedRoomListener = new TurnBasedRoomListener() {
            @Override
            public void onGetGameStatusDone(byte result, boolean isRunning) {
            }

            @Override
            public void onGetMoveHistoryDone(byte result, MoveEvent[] moveEvents) {
            }

            @Override
            public void onSendMoveDone(byte result) {
            }

            @Override
            public void onSetNextTurnDone(byte result) {
            }

            @Override
            public void onStartGameDone(byte result) {
            }

            @Override
            public void onStopGameDone(byte result) {
            }
        };

        // define what happens to the room after the user joins
        roomRequestListener = new RoomRequestListener() {
            // After subscribing, live room info is asked for to learn whether an opponent is
            // already in the room. Both lobby flags are cleared, so a later connectToLobby joins
            // the lobby anew.
            @Override
            public void onSubscribeRoomDone(RoomEvent event) {
                BBLogger.i("onSubscribeRoomDone ");
                warpClient.getLiveRoomInfo(roomId);
                isLobbyJoined = false;
                isLobbySubscribe = false;
            }

            @Override
            public void onUnSubscribeRoomDone(RoomEvent event) {
                BBLogger.i("onUnSubscribeRoomDone ");
            }

            // Result 0 stores the room id and subscribes, which leads to onSubscribeRoomDone and
            // then onGetLiveRoomInfoDone.
            @Override
            public void onJoinRoomDone(RoomEvent event) {
                BBLogger.i("onJoinRoomDone ");
                if (event.getResult() == 0) {
                    roomId = event.getData().getId();
                    BBLogger.i("subscribeRoom " + roomId);
                    warpClient.subscribeRoom(roomId);
                } else if (event.getResult() == 2) {
                    // no matching room found
                    if (joinRoomKey == JOIN_PUBLIC_ROOM) {
                        BBLogger.i("createRoom public");
                        createPublicRoom();
                    } else {
                        BBLogger.i("Private Room WarpResponseResultCode.RESOURCE_NOT_FOUND");
                        notifyJsonReceived(CONNECTION_ERROR);
                    }
                } else {
                    BBLogger.i("onJoinRoomDone error");
                    notifyJsonReceived(CONNECTION_ERROR);
                }
            }

            @Override
            public void onLeaveRoomDone(RoomEvent event) {
                BBLogger.i("onLeaveRoomDone");
            }

            // Serves two callers: the free-room probe started by checkFreeRoom and the own room's
            // match check. A reply with missing data, users or properties is ignored.
            @Override
            public void onGetLiveRoomInfoDone(LiveRoomInfoEvent event) {
                BBLogger.i("onGetLiveRoomInfoDone");
                if (event.getData() == null) {
                    BBLogger.i("liveRoomInfoEvent.getData() == null");
                    return;
                }
                if (event.getData().getId() == null) {
                    BBLogger.i("liveRoomInfoEvent.getData().getId() == null");
                    return;
                }
                if (event.getJoinedUsers() == null) {
                    BBLogger.i("liveRoomInfoEvent.getJoinedUsers() == null");
                    return;
                }
                if (event.getProperties() == null) {
                    BBLogger.i("liveRoomInfoEvent.getProperties() == null");
                    return;
                }

                // A probed room with exactly one user is a host waiting for an opponent. Its stake
                // and the owner's custom data, which createPublicRoom set from getCustomData, are
                // sent to listeners as a non-private GAME_INVITE.
                if (event.getData().getId().equals(checkFreeRoomId)) {
                    if (event.getJoinedUsers().length == 1) {
                        BBLogger.i("free room found! stake = ");
                        if (!SERVER_VERSION.equals(event.getProperties().get("serverVersion"))) {
                            BBLogger.i("server version does not match!");
                            return;
                        }
                        JSONObject jsonObject = new JSONObject();
                        JSONUtil.put(jsonObject, "key", GAME_INVITE);
                        JSONUtil.put(jsonObject, "stake", event.getProperties().get("stake"));
                        JSONUtil.put(jsonObject, "customData", event.getData().getRoomOwner());
                        JSONUtil.put(jsonObject, "isPrivate", false);
                        notifyJsonReceived(jsonObject);
                    }
                    return;
                }

                // From here on only the own room counts: replies for other rooms, or after the
                // match is done, are ignored.
                if (roomId == null) {
                    BBLogger.i("roomId == null");
                    return;
                }
                if (!event.getData().getId().equals(roomId)) {
                    BBLogger.i("!liveRoomInfoEvent.getData().getId().equals(roomId)");
                    return;
                }
                if (isMatchDone) {
                    BBLogger.i("match already done");
                    return;
                }

                String[] users = event.getJoinedUsers();
                for (String user : users) {
                    BBLogger.i("id = " + user + ", len " + users.length);
                }

                // A room holds two users (createRoom is called with 2), so more than two is logged
                // as strange and ignored.
                if (users.length > 2) {
                    BBLogger.iStrange("users.length > 2");
                    return;
                }

                // On the second user the room is marked inUse "true". Public searches send inUse
                // "false" with getPublicTableProperties, so they stop finding this room.
                if (users.length == 2 && !isMatchDone) {
                    isMatchDone = true;
                    warpClient.updateRoomProperties(event.getData().getId(), getPropertiesInUse(), null);
                    // String.hashCode gives the same value on both clients, so both agree on the
                    // sides. If users[0] hashes to 50 and users[1] to 20, users[0] plays left, and
                    // that client sets isMyLeft with the other id as yourId.
                    BBLogger.i("hash codes " + users[0].hashCode() + ", " + users[1].hashCode());
                    // the user with the higher hash code plays on the left side
                    String leftUser = users[0].hashCode() > users[1].hashCode() ? users[0] : users[1];
                    if (leftUser.equals(myId)) {
                        isMyLeft = true;
                        yourId = leftUser.equals(users[0]) ? users[1] : users[0];
                    } else {
                        isMyLeft = false;
                        yourId = leftUser;
                    }
                    notifyJsonReceived(MATCH);
                }
            }

            @Override
            public void onSetCustomRoomDataDone(LiveRoomInfoEvent event) {
                BBLogger.i("onSetCustomRoomDataDone");
            }

            @Override
            public void onUpdatePropertyDone(LiveRoomInfoEvent event) {
                BBLogger.i("onUpdatePropertyDone " + event.getProperties());
            }

            @Override
            public void onLockPropertiesDone(byte result) {
                BBLogger.i("onLockPropertiesDone");
            }

            @Override
            public void onUnlockPropertiesDone(byte result) {
                BBLogger.i("onUnlockPropertiesDone");
            }

            @Override
            public void onJoinAndSubscribeRoomDone(RoomEvent event) {
                BBLogger.i("onJoinAndSubscribeRoomDone");
            }

            @Override
            public void onLeaveAndUnsubscribeRoomDone(RoomEvent event) {
                BBLogger.i("onLeaveAndUnsubscribeRoomDone " + roomId);
                roomId = null;
            }
        };

        // react to notifications and messages from the server and other users
        notifyListener = new NotifyListener() {
            @Override
            public void onRoomCreated(RoomData roomData) {
                BBLogger.i("onRoomCreated");
            }

            @Override
            public void onRoomDestroyed(RoomData roomData) {
                BBLogger.i("onRoomDestroyed");
            }

            // If the opponent leaves the own room while this client is still on the home screen,
            // matching starts again with the same stake. If the user leaves a room being probed,
            // the pending invite is cancelled with CANCEL_FREE_ROOM.
            @Override
            public void onUserLeftRoom(RoomData roomData, String userName) {
                BBLogger.i("onUserLeftRoom");
                sendOnlineRoomRequest();
                if (roomData != null && roomData.getId() != null) {
                    if (isMyRoom(roomData)) {
                        notifyJsonReceived(LEFT_ROOM);
                        if (GameManager.getI().getScreenKey() == BBScreen.HOME_SCREEN) {
                            BBLogger.i("user left during matching, so reconnect!");
                            unsubscribe();
                            connectWithUser(stake);
                        }
                    }
                    if (checkFreeRoomId != null && checkFreeRoomId.equals(roomData.getId())) {
                        checkFreeRoomId = null;
                        notifyJsonReceived(CANCEL_FREE_ROOM);
                    }
                }
            }

            // The room name is the JSON from getRoomName, so isPrivate can be read from it. A join
            // into the own room triggers the match check; a join into another public room may turn
            // that room into an invite through checkFreeRoom.
            @Override
            public void onUserJoinedRoom(RoomData roomData, String userName) {
                BBLogger.i("onUserJoinedRoom ");
                boolean isPrivate = JSONUtil.getJSON(roomData.getName()).optBoolean("isPrivate", false);
                BBLogger.i("isPrivate " + isPrivate);
                if (isMyRoom(roomData)) {
                    warpClient.getLiveRoomInfo(roomId);
                } else if (!isPrivate) {
                    sendOnlineRoomRequest();
                    checkFreeRoom(roomData);
                }
            }

            // Lobby leaves and joins keep onlineUserIds current; updateOnlineUserList removes or
            // adds the id and sends USER_COUNT.
            @Override
            public void onUserLeftLobby(LobbyData lobbyData, String userName) {
                BBLogger.i("onUserLeftLobby");
                updateOnlineUserList(userName, true);
            }

            @Override
            public void onUserJoinedLobby(LobbyData lobbyData, String userName) {
                BBLogger.i("onUserJoinedLobby");
                updateOnlineUserList(userName, false);
            }

            @Override
            public void onChatReceived(ChatEvent chatEvent) {
                BBLogger.i("onChatReceived " + chatEvent.getMessage() + ", isLobby " + chatEvent.isLocationLobby() + ", location " + chatEvent.getLocationId());
            }

            // Private chat carries invites and their replies. Invites go through
            // receiveGameInvite's checks. An accept carries the private room id made by the
            // inviter, which this client joins after clearing its matching state. Any other key,
            // such as a decline, goes straight to listeners.
            @Override
            public void onPrivateChatReceived(String sender, String message) {
                BBLogger.i("onPrivateChatReceived " + sender);
                JSONObject jsonObject = JSONUtil.getJSON(message);
                if (jsonObject == null) {
                    BBLogger.i("jsonObject == null");
                    return;
                }
                String key = jsonObject.optString("key", "");
                BBLogger.i("key " + key);
                if (key.equals(GAME_INVITE)) {
                    receiveGameInvite(sender, message);
                } else if (key.equals(GAME_INVITE_ACCEPTED)) {
                    resetMatchingVariables();
                    joinPrivateRoom(jsonObject.optString("roomId"));
                } else {
                    notifyJsonReceived(jsonObject);
                }
            }

            @Override
            public void onPrivateUpdateReceived(String sender, byte[] update, boolean isUdp) {
                BBLogger.i("onPrivateUpdateReceived");
            }

            // Handles every game message. Messages from myId and messages whose sequenceId was
            // already seen are dropped, so the repeated sends of sendGameUpdate take effect once.
            // Messages sent through sendGameUpdateAsServer carry sender "server" and pass the
            // first filter.
            @Override
            public void onUpdatePeersReceived(UpdateEvent event) {
                BBLogger.i("onUpdatePeersReceived");
                try {
                    JSONObject jsonObject = getJsonObject(event.getUpdate());
                    if (jsonObject.getString("sender").equals(myId)) {
                        BBLogger.i("ignore ");
                        return;
                    }

                    if (isOnReceiveSeqList(jsonObject)) {
                        BBLogger.i("sequence id is known return");
                        return;
                    }

                    updateReceiveSeqId(jsonObject);
                    // A fresh message from the peer stops the repeating of this client's last
                    // outgoing update.
                    resetRepeatActor();

                    // GAMESTART_0 comes from the left player; the right player answers with its
                    // own data. Every receiver stores the left player's elo, castle, name and
                    // shared seed.
                    if (jsonObject.getString("key").equals(GAMESTART_0)) {
                        if (!isMyLeft) {
                            sendGameStartStep1();
                        }
                        lElo = jsonObject.getInt("lElo");
                        leftCastleId = jsonObject.getInt("lCastleId");
                        lName = jsonObject.getString("lName");
                        seed = jsonObject.getLong("seed");
                        // the stake was agreed locally when the room was chosen, keep it
                        int peerStake = jsonObject.getInt("stake");
                        // A stake that differs from the peer's is only logged; the local stake
                        // stays in use.
                        if (peerStake != stake) {
                            BBLogger.i("stake mismatch " + peerStake + " != " + stake);
                        }
                    }

                    // On receiving GAMESTART_1, both results are worked out from current values.
                    // For example, credits 500 and stake 100 give creditWin 600 and creditLoose
                    // 400, and the elo results come from GameManager.getEloChange against
                    // getYourElo().
                    if (jsonObject.getString("key").equals(GAMESTART_1)) {
                        rElo = jsonObject.getInt("rElo");
                        rightCastleId = jsonObject.getInt("rCastleId");
                        rName = jsonObject.getString("rName");

                        creditBefore = GameManager.getI().getPref().getCredits();
                        creditWin = creditBefore + stake;
                        creditLoose = creditBefore - stake;
                        BBLogger.i("stake =  " + stake);

                        eloBefore = GameManager.getI().getPref().getElo();
                        eloWin = eloBefore + GameManager.getI().getEloChange(true, GameManager.getI().getPref().getElo(), getYourElo());
                        eloLoose = eloBefore + GameManager.getI().getEloChange(false, GameManager.getI().getPref().getElo(), getYourElo());
                        BBLogger.i("elo win " + eloWin + ", elo loose " + eloLoose);
                        BBLogger.i("creditWin " + creditWin + ", creditLoose " + creditLoose);

                        // store the loss in advance, a win overrides it later
                        GameManager.getI().getPref().setElo(eloLoose);
                        // Saving the loss at game start means that leaving early costs the stake;
                        // getCredit and getElo give the win values for writing back later.
                        GameManager.getI().getPref().setCredits(creditLoose);
                    }

                    // Every message that passes the filters, including the two start messages, is
                    // logged and then sent to listeners under its own key.
                    logJson(jsonObject);
                    notifyJsonReceived(jsonObject);
                } catch (Exception e) {
                    BBLogger.e(e);
                }
            }

            @Override
            public void onUserChangeRoomProperty(RoomData roomData, String userName, HashMap<String, Object> properties, HashMap<String, String> lockedProperties) {
                BBLogger.i("onUserChangeRoomProperty");
            }

            @Override
            public void onMoveCompleted(MoveEvent moveEvent) {
                BBLogger.i("onMoveCompleted");
            }

            @Override
            public void onGameStarted(String sender, String id, String nextTurn) {
                BBLogger.i("onGameStarted");
            }

            @Override
            public void onGameStopped(String sender, String id) {
                BBLogger.i("onGameStopped");
            }

            @Override
            public void onUserPaused(String locationId, boolean isLobby, String userName) {
                BBLogger.i("onUserPaused");
            }

            @Override
            public void onUserResumed(String locationId, boolean isLobby, String userName) {
                BBLogger.i("onUserResumed");
            }

            @Override
            public void onNextTurnRequest(String lastTurn) {
                BBLogger.i("onNextTurnRequest");
            }
        };

        // Zone callbacks: room creation, user info for the online list, the custom-data result and
        // matched-room counts are handled; the rest are empty.
        zoneRequestListener = new ZoneRequestListener() {
            @Override
            public void onGetAllRoomsDone(AllRoomsEvent event) {
                BBLogger.i("onGetAllRoomsDone ");
            }

            // A private room's id is sent to the invited user as GAME_INVITE_ACCEPTED; that user
            // joins through onPrivateChatReceived, while this client joins as well. A public room
            // is joined by id rather than searched for.
            @Override
            public void onCreateRoomDone(RoomEvent event) {
                BBLogger.i("onCreateRoomDone");
                roomId = event.getData().getId();
                if (JSONUtil.getJSON(event.getData().getName()).optBoolean("isPrivate")) {
                    BBLogger.i("private room created " + roomId);
                    JSONObject jsonObject = new JSONObject();
                    JSONUtil.put(jsonObject, "key", GAME_INVITE_ACCEPTED);
                    JSONUtil.put(jsonObject, "roomId", roomId);
                    BBLogger.i("inviteUserId " + inviteUserId);
                    warpClient.sendPrivateChat(inviteUserId, jsonObject.toString());
                    joinPrivateRoom(roomId);
                } else {
                    joinPublicRoom(roomId);
                }
            }

            // Builds a placeholder entry with elo and credit -1. The cache is updated only when
            // the user's custom data parses as JSON, so the placeholder is never cached. For
            // example, custom data without "elo" leaves elo at -1, and isOnlineUserValid then
            // keeps the user out of ONLINE_USER_RECEIVED and getOnlineUserList.
            @Override
            public void onGetLiveUserInfoDone(LiveUserInfoEvent event) {
                BBLogger.i("onGetLiveUserInfoDone " + event.getCustomData());
                OnlineUserInfo onlineUserInfo = new OnlineUserInfo();
                onlineUserInfo.setId(event.getName());
                onlineUserInfo.setCredit(-1);
                onlineUserInfo.setElo(-1);
                onlineUserInfo.setName("Unknown");

                if (event.getCustomData() != null && !event.getCustomData().equals("")) {
                    JSONObject jsonObject = JSONUtil.getJSON(event.getCustomData());
                    if (jsonObject != null) {
                        onlineUserInfo.setName(jsonObject.optString("userName", ""));
                        onlineUserInfo.setCredit(jsonObject.optInt("credits", onlineUserInfo.getCredit()));
                        onlineUserInfo.setElo(jsonObject.optInt("elo", onlineUserInfo.getElo()));
                        onlineUserCache.put(onlineUserInfo.getId(), onlineUserInfo);
                    }
                }

                if (isUserOnOnlineList(onlineUserInfo.getId()) && isOnlineUserValid(onlineUserInfo.getId())) {
                    BBLogger.i("notify ONLINE_USER_RECEIVED");
                    notifyJsonReceived(ONLINE_USER_RECEIVED);
                }
            }

            // A null custom data in the reply counts as failure; hasSentCustomData stays false, so
            // reconnectWithServer sends it again.
            @Override
            public void onSetCustomUserDataDone(LiveUserInfoEvent event) {
                BBLogger.i("onSetCustomUserDataDone " + event.getCustomData());
                if (event.getCustomData() == null) {
                    BBLogger.i("onSetCustomUserDataDone fail");
                } else {
                    BBLogger.i("onSetCustomUserDataDone success");
                    hasSentCustomData = true;
                }
            }

            // All known stake counts are first set to 0, so stakes missing from this reply read 0,
            // not a stale count. Then each room adds 1 under the stake from its name: two rooms
            // named {"stake":100,...} give "100" → 2. ROOM_COUNT is sent only when the reply has
            // room data.
            @Override
            public void onGetMatchedRoomsDone(MatchedRoomsEvent event) {
                BBLogger.i("onGetMatchedRoomsDone");
                for (Map.Entry<String, Integer> entry : freeRooms.entrySet()) {
                    freeRooms.put(entry.getKey(), 0);
                }

                if (event != null && event.getRoomsData() != null) {
                    for (RoomData roomData : event.getRoomsData()) {
                        String key = JSONUtil.getJSON(roomData.getName()).optString("stake", "");
                        BBLogger.i("key = " + key);
                        if (freeRooms.get(key) == null) {
                            freeRooms.put(key, 0);
                        }
                        freeRooms.put(key, freeRooms.get(key) + 1);
                    }
                    notifyJsonReceived(ROOM_COUNT);
                }
            }

            @Override
            public void onGetOnlineUsersCountDone(AllUsersEvent event) {
                BBLogger.i("onGetOnlineUsersCountDone = " + event.getUsersCount());
            }

            @Override
            public void onDeleteRoomDone(RoomEvent event) {
            }

            @Override
            public void onGetAllRoomsCountDone(AllRoomsEvent event) {
            }

            @Override
            public void onGetOnlineUsersDone(AllUsersEvent event) {
            }

            @Override
            public void onGetUserStatusDone(LiveUserInfoEvent event) {
            }
        };

        lobbyRequestListener = new LobbyRequestListener() {
            // A lobby join is followed by a subscribe, and only the subscribe reply carries on the
            // matching chain.
            @Override
            public void onJoinLobbyDone(LobbyEvent event) {
                BBLogger.i("onJoinLobbyDone");
                isLobbyJoined = true;
                warpClient.subscribeLobby();
            }

            @Override
            public void onLeaveLobbyDone(LobbyEvent event) {
                BBLogger.i("onLeaveLobbyDone");
                isLobbyJoined = false;
            }

            // Runs any room request recorded by connectWithServer, then resetMatchingVariables
            // clears the flags, so a later re-subscribe does not repeat the request.
            @Override
            public void onSubscribeLobbyDone(LobbyEvent event) {
                BBLogger.i("onSubscribeLobbyDone");
                isLobbySubscribe = true;
                if (createRoomAfterConnect) {
                    joinPublicRoom(null);
                }
                if (createPrivateRoomAfterConnect) {
                    createPrivateRoom();
                }
                resetMatchingVariables();
            }

            @Override
            public void onUnSubscribeLobbyDone(LobbyEvent event) {
                BBLogger.i("onUnSubscribeLobbyDone");
                isLobbySubscribe = false;
            }

            // The full lobby list replaces onlineUserIds; each id is re-added through
            // updateOnlineUserList, which skips the own id and may fetch user info.
            @Override
            public void onGetLiveLobbyInfoDone(LiveRoomInfoEvent event) {
                BBLogger.i("onGetLiveLobbyInfoDone");
                if (event == null) return;
                if (event.getJoinedUsers() == null) return;

                BBLogger.i("onGetLiveLobbyInfoDone " + event.getJoinedUsers().length);
                onlineUserIds.clear();
                for (String id : event.getJoinedUsers()) {
                    BBLogger.i("id " + id);
                    updateOnlineUserList(id, false);
                }
            }
        };

        // keeps at most 300 user infos, the oldest entry is dropped first
        onlineUserCache = new LinkedHashMap<String, OnlineUserInfo>() {
            // The map is in insertion order, so putting an id that is already cached does not make
            // it newer; the 301st distinct id evicts the first one inserted.
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, OnlineUserInfo> eldest) {
                return size() > 300;
            }
        };

        // initServerApi must come first, because loadLeaderBoard's task uses the scoreBoardService
        // built there.
        initServerApi();

        loadLeaderBoard();
    }

    /**
     * With a null id, any room whose properties match the public table is joined (same stake and
     * server version, inUse "false", empty privateId); with an id, that room is joined. The
     * parameter hides the roomId field, which onJoinRoomDone sets only on success.
     */
    public void joinPublicRoom(final String roomId) {
        uiAsync.submit(new BBAsyncTask("join public room " + roomId) {
            @Override
            void callTask() {

                if (warpClient == null) return;

                notifyJsonReceived(CREATE_ROOM);
                joinRoomKey = JOIN_PUBLIC_ROOM;
                if (roomId == null) {
                    warpClient.joinRoomWithProperties(getPublicTableProperties());
                } else {
                    warpClient.joinRoom(roomId);
                }
            }
        });
    }

    /**
     * A failed private join reports CONNECTION_ERROR, because JOIN_PRIVATE_ROOM keeps
     * onJoinRoomDone from creating a public room.
     */
    public void joinPrivateRoom(final String roomId) {
        uiAsync.submit(new BBAsyncTask("joinPrivateRoom roomId = " + roomId) {
            @Override
            void callTask() {

                if (warpClient == null) return;

                notifyJsonReceived(CREATE_ROOM);
                joinRoomKey = JOIN_PRIVATE_ROOM;
                warpClient.joinRoom(roomId);
            }
        });
    }

    /**
     * Asks for lobby info; the reply rebuilds onlineUserIds in onGetLiveLobbyInfoDone.
     */
    public void sendGetAllOnlineUser() {
        uiAsync.submit(new BBAsyncTask("sendGetAllOnlineUser") {
            @Override
            void callTask() {
                if (warpClient == null) return;

                warpClient.getLiveLobbyInfo();
            }
        });
    }

    /**
     * Counts other users only, since updateOnlineUserList never adds the own id.
     */
    public int getOnlineUserCount() {
        return onlineUserIds.size();
    }

    /**
     * Must run before any App42 service is used. The recovery allowance lets a lost connection be
     * recovered, which produces the recover result codes handled in onConnectDone.
     */
    public void initServerApi() {

        WarpClient.initialize(GameManager.getI().getApiKeyWarp(), GameManager.getI().getSecretKeyWarp());
        App42API.initialize(GameManager.getI().getApiKeyApp42(), GameManager.getI().getSecretKeyApp42());

        BBLogger.i("build storageService");
        storageService = App42API.buildStorageService();
        BBLogger.i("build logService");
        logService = App42API.buildLogService();
        BBLogger.i("build scoreBoardService");
        scoreBoardService = App42API.buildScoreBoardService();

        App42API.setDbName(dbName);

        WarpClient.setRecoveryAllowance(20);
    }

    /**
     * Sent under sender "server". The seed from the clock travels to the peer, which stores it in
     * onUpdatePeersReceived, so both clients work from the same seed.
     */
    @Override
    public void sendGameStartStep0() {
        seed = System.currentTimeMillis();


        JSONObject jsonObject = new JSONObject();
        JSONUtil.put(jsonObject, "seed", seed);
        JSONUtil.put(jsonObject, "lElo", GameManager.getI().getPref().getElo());
        JSONUtil.put(jsonObject, "lCastleId", GameManager.getI().getPref().getCastleLKey());
        JSONUtil.put(jsonObject, "lName", GameManager.getI().getPref().getUserName());
        JSONUtil.put(jsonObject, "key", GAMESTART_0);
        JSONUtil.put(jsonObject, "stake", stake);

        sendGameUpdateAsServer(jsonObject);
    }

    /**
     * Reply from the right player to GAMESTART_0. Receiving GAMESTART_1 is what sets the stake
     * outcomes in onUpdatePeersReceived.
     */
    @Override
    public void sendGameStartStep1() {
        JSONObject jsonObject = new JSONObject();

        JSONUtil.put(jsonObject, "rCastleId", GameManager.getI().getPref().getCastleLKey());
        JSONUtil.put(jsonObject, "rName", GameManager.getI().getPref().getUserName());
        JSONUtil.put(jsonObject, "rElo", GameManager.getI().getPref().getElo());
        JSONUtil.put(jsonObject, "key", GAMESTART_1);

        sendGameUpdateAsServer(jsonObject);
    }

    /**
     * Fetches the client once and adds all six listeners; the null check keeps listeners from
     * being added twice. If getInstance throws, warpClient stays null, and every task that checks
     * it does nothing.
     */
    @Override
    public void initWarpClient() {
        if (warpClient == null) {
            try {
                warpClient = WarpClient.getInstance();
                warpClient.addConnectionRequestListener(connectionRequestListener);
                warpClient.addRoomRequestListener(roomRequestListener);
                warpClient.addTurnBasedRoomListener(turnBasedRoomListener);
                warpClient.addNotificationListener(notifyListener);
                warpClient.addZoneRequestListener(zoneRequestListener);
                warpClient.addLobbyRequestListener(lobbyRequestListener);
                BBLogger.i("user connected");
            } catch (Exception ex) {
                BBLogger.e("initWarpClient", ex);
            }
        }
    }

    /**
     * roomId is read when the task runs, not when it is submitted. Local matching state is cleared
     * even with no room to leave, and UNSUBSCRIBE is sent either way.
     */
    public void unsubscribe() {
        uiAsync.submit(new BBAsyncTask("unsubscribe " + roomId) {
            @Override
            void callTask() {
                if (roomId != null && warpClient != null) {
                    warpClient.leaveAndUnsubscribeRoom(roomId);
                }
                resetMatchingVariables();
                notifyJsonReceived(UNSUBSCRIBE);
            }
        });
    }

    /**
     * Repairs only what is missing: the connection, then the lobby when no room is held, then the
     * server config and own custom data if they have not been received or confirmed.
     */
    public void reconnectWithServer() {
        BBLogger.i("reconnectWithServer");
        // connection state 2 = disconnected
        if (warpClient == null || warpClient.getConnectionState() == 2) {
            BBLogger.i("reconnect");
            connectWithServer(CONNECT);
        }

        if (warpClient != null && roomId == null) {
            connectToLobby();
        }

        if (!hasServerData) {
            requestServerData();
        }

        if (!hasSentCustomData) {
            sendCustomData();
        }
    }

    /**
     * Clears local matching state only; leaving a room on the server is done by unsubscribe.
     */
    public void resetMatchingVariables() {
        BBLogger.i("resetMatchingVariables");
        roomId = null;
        createRoomAfterConnect = false;
        createPrivateRoomAfterConnect = false;
        isMatchDone = false;
        isReconnecting = false;
        resetRepeatActor();
        resetReconnectActor();
    }

    public void connectWithServer() {
        connectWithServer(CONNECT);
    }

    public HashMap<String, Object> getPublicTableProperties() {
        return getTableProperties(false);
    }

    public HashMap<String, Object> getPrivateTableProperties() {
        return getTableProperties(true);
    }

    /**
     * The random privateId keeps private rooms from matching the empty privateId that public
     * searches ask for.
     */
    public HashMap<String, Object> getTableProperties(boolean _isPrivate) {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("inUse", "false");
        properties.put("stake", stake);
        properties.put("serverVersion", SERVER_VERSION);
        properties.put("privateId", _isPrivate ? GameManager.getI().getRandomId() : "");
        return properties;
    }

    /**
     * Matching state is cleared first, then the mode is recorded. When not connected, the connect
     * runs on gameAsync and the room step follows through onConnectDone and onSubscribeLobbyDone.
     * When already connected with the lobby subscribed, the room step starts at once. Connected
     * without a lobby subscription, the flag waits for a later onSubscribeLobbyDone.
     */
    public void connectWithServer(final int cKey) {
        resetMatchingVariables();

        if (cKey == CONNECT_AND_ROOM) {
            createRoomAfterConnect = true;
        }
        if (cKey == CONNECT_AND_PRIVATE_ROOM) {
            createPrivateRoomAfterConnect = true;
        }

        // connection state 0 = connected
        if (warpClient == null || warpClient.getConnectionState() != 0) {
            gameAsync.submit(new BBAsyncTask("connectWitUser") {
                @Override
                void callTask() {
                    initWarpClient();

                    if (warpClient != null) {
                        warpClient.connectWithUserName(GameManager.getI().getPref().getUserId());
                    }
                }
            });
        } else {
            if (cKey == CONNECT_AND_ROOM) {
                if (isLobbySubscribe) {
                    joinPublicRoom(null);
                }
            }
            if (cKey == CONNECT_AND_PRIVATE_ROOM) {
                if (isLobbySubscribe) {
                    createPrivateRoom();
                }
            }
        }
    }

    public void sendOnlineUserRequest() {
        uiAsync.submit(new BBAsyncTask("getOnlineUser") {
            @Override
            void callTask() {

                if (warpClient == null) return;

                warpClient.getLiveLobbyInfo();
            }
        });

    }

    /**
     * Rooms hold two users. The room owner string is this user's custom data, which probing
     * clients later read as the invite's customData.
     */
    public void createPublicRoom() {
        uiAsync.submit(new BBAsyncTask("createPublicRoom " + stake) {
            @Override
            void callTask() {
                if (warpClient == null) return;

                warpClient.createRoom(getRoomName(stake, false), getCustomData(), 2, getPublicTableProperties());
            }
        });
    }

    public void createPrivateRoom() {
        uiAsync.submit(new BBAsyncTask("createPrivateRoom ") {
            @Override
            void callTask() {
                if (warpClient == null) return;

                warpClient.createRoom(getRoomName(stake, true), getCustomData(), 2, getPrivateTableProperties());
            }
        });
    }

    /**
     * For example, stake 100 gives {"stake":100,"isPrivate":false}; the room callbacks and
     * checkFreeRoom parse these names back for stake and privacy.
     */
    private String getRoomName(int stake, boolean _isPrivate) {
        JSONObject jsonObject = new JSONObject();
        JSONUtil.put(jsonObject, "stake", stake);
        JSONUtil.put(jsonObject, "isPrivate", _isPrivate);
        return jsonObject.toString();
    }

    /**
     * The reply lands in onSetCustomUserDataDone; other clients read this data in
     * onGetLiveUserInfoDone.
     */
    public void sendCustomData() {
        uiAsync.submit(new BBAsyncTask("sendCustomData") {
            @Override
            void callTask() {
                if (warpClient == null) return;

                warpClient.setCustomUserData(GameManager.getI().getPref().getUserId(), getCustomData());
            }
        });
    }

    /**
     * The fields userName, credits and elo are the ones onGetLiveUserInfoDone reads to fill
     * OnlineUserInfo.
     */
    public String getCustomData() {
        JSONObject jsonObject = new JSONObject();
        JSONUtil.put(jsonObject, "userId", GameManager.getI().getPref().getUserId());
        JSONUtil.put(jsonObject, "userName", GameManager.getI().getPref().getUserName());
        JSONUtil.put(jsonObject, "credits", GameManager.getI().getPref().getCredits());
        JSONUtil.put(jsonObject, "elo", GameManager.getI().getPref().getElo());
        return jsonObject.toString();
    }

    //Connect to Lobby so that you can get a list of all online users
    private void connectToLobby() {
        // The flags decide the step: not joined leads to joinLobby, whose callback subscribes;
        // joined but not subscribed leads to a direct subscribe; joined and subscribed does
        // nothing.
        uiAsync.submit(new BBAsyncTask("connectToLobby()") {
            @Override
            void callTask() {
                if (warpClient == null) return;

                if (!isLobbyJoined) {
                    BBLogger.i("join");
                    warpClient.joinLobby();
                } else if (!isLobbySubscribe) {
                    BBLogger.i("subscribeLobby");
                    warpClient.subscribeLobby();
                }
            }
        });
    }

    /**
     * Same as connectWithUser except for the log line.
     */
    public void connectWitUser(final int stake) {
        this.stake = stake;
        connectWithServer(CONNECT_AND_ROOM);
    }

    /**
     * The stake must be set before connecting, since the room name and table properties read it
     * when the room is searched for or created.
     */
    public void connectWithUser(final int stake) {
        BBLogger.i("connectWithUser " + stake);
        this.stake = stake;
        connectWithServer(CONNECT_AND_ROOM);
    }

    public void connectWithUserPrivate(final int stake) {
        BBLogger.i("connectWithUserPrivate " + stake);
        this.stake = stake;
        connectWithServer(CONNECT_AND_PRIVATE_ROOM);
    }

    public HashMap<String, Object> getPropertiesInUse() {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("inUse", "true");
        return properties;
    }

    /**
     * Uploads the current elo as the score, with the player name attached as JSON to the
     * scoreboard call. With no stored score id, a new score is saved; otherwise the stored one is
     * edited. An edit that fails with "3020" in its message falls back to saving a new score.
     */
    public void updateGameScore() {
        BBLogger.i("updateGameScore");
        uiAsync.submit(new BBAsyncTask("update gamescore") {
            @Override
            void callTask() {
                try {
                    final String userId = GameManager.getI().getPref().getUserId();
                    final BigDecimal gameScore = new BigDecimal(GameManager.getI().getPref().getElo());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", GameManager.getI().getPref().getUserName());
                    scoreBoardService.addJSONObject(leaderBoardCollection, jsonObject);
                    if (GameManager.getI().getPref().getScoreId().equals("")) {
                        saveNewScore(userId, gameScore);
                    } else {
                        BBLogger.i("edit score by value " + GameManager.getI().getPref().getScoreId());
                        scoreBoardService.editScoreValueById(GameManager.getI().getPref().getScoreId(), gameScore, new App42CallBack() {
                            public void onSuccess(Object response) {
                                BBLogger.i("onSuccess edit score");
                            }

                            public void onException(Exception ex) {
                                BBLogger.e("on edit score", ex);
                                if (ex.getMessage().contains("3020")) {
                                    saveNewScore(userId, gameScore);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    BBLogger.e(e);
                }
            }
        });
    }

    /**
     * The first score id in the response is stored in preferences, so the next updateGameScore
     * edits this entry.
     */
    private void saveNewScore(String userId, BigDecimal gameScore) {
        BBLogger.i("saveNewScore");
        scoreBoardService.saveUserScore(gameName, userId, gameScore, new App42CallBack() {
            public void onSuccess(Object response) {
                BBLogger.i("onSuccess save score");
                Game game = (Game) response;
                GameManager.getI().getPref().setScoreId(game.getScoreList().get(0).getScoreId());
            }
            public void onException(Exception ex) {
                BBLogger.e("on save score", ex);
            }
        });
    }

    /**
     * Setting the query on the leaderboard collection makes the rankers come back with the
     * attached name JSON. A failed own-ranking lookup with "3010" in its message clears the stored
     * score id, so the next upload saves a new score. LEADERBOARD is sent whether or not the own
     * ranking was found.
     */
    @Override
    public void loadLeaderBoard() {
        BBLogger.i("loadLeaderBoard");
        gameAsync.submit(new BBAsyncTask("loadLeaderBoard") {
            @Override
            void callTask() {
                BBLogger.i("loadLeaderBoard loaded");
                scoreBoardService.setQuery(leaderBoardCollection, null);
                leaderBoard = scoreBoardService.getTopNRankers(gameName, NUM_SCORES);
                try {
                    myScore = scoreBoardService.getUserRanking(gameName, GameManager.getI().getPref().getUserId());
                    BBLogger.i("myScore = " + myScore);
                } catch (Exception e) {
                    BBLogger.e("get my score", e);
                    if (e.getMessage().contains("3010")) {
                        GameManager.getI().getPref().setScoreId("");
                    }
                }
                notifyJsonReceived(LEADERBOARD);
            }
        });
    }

    //Updates the list of all user ids that are contained in the lobby
    public void updateOnlineUserList(final String id, final boolean oneRemoved) {

        // A removal notifies only if the id was listed. An add skips the own id and, while the
        // lobby box is visible, notifies for a cached user or fetches the info of an uncached one.
        // A fetched user is announced later by onGetLiveUserInfoDone, so notify stays false here.
        // USER_COUNT is sent on every run that has a client.
        uiAsync.submit(new BBAsyncTask("updateOnlineUserList " + id + ", " + oneRemoved) {
            @Override
            void callTask() {
                if (warpClient == null) return;

                boolean notify = false;
                if (oneRemoved) {
                    if (isUserOnOnlineList(id)) {
                        onlineUserIds.remove(id);
                        notify = true;
                    }
                } else {
                    if (!id.equals(GameManager.getI().getPref().getUserId())) {
                        if (!isUserOnOnlineList(id)) {
                            onlineUserIds.addIfAbsent(id);
                        }
                        if (isLookAtLobby()) {
                            notify = false;
                            if (onlineUserCache.get(id) != null) {
                                BBLogger.i("onlineUserCache.get(id) != null");
                                notify = true;
                            } else {
                                BBLogger.i("load user info " + id);
                                warpClient.getLiveUserInfo(id);
                            }
                        }
                    } else {
                        BBLogger.i("is me");
                        notify = false;
                    }
                }

                if (notify) {
                    if (isOnlineUserValid(id)) {
                        notifyJsonReceived(ONLINE_USER_RECEIVED);
                    }
                }

                notifyJsonReceived(USER_COUNT);
            }
        });
    }

    /**
     * A linear scan with equals, the same test as contains.
     */
    public boolean isUserOnOnlineList(String id) {
        for (String onlineId : onlineUserIds) {
            if (onlineId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The leave and unsubscribe callbacks clear isLobbyJoined and isLobbySubscribe.
     */
    public void leaveLobby() {
        uiAsync.submit(new BBAsyncTask("leaveLobby") {
            @Override
            void callTask() {
                if (warpClient == null) return;

                warpClient.leaveLobby();
                warpClient.unsubscribeLobby();
            }
        });
    }


    /**
     * True only on the home screen, with the castle select box shown, while the online server is
     * the active one; user info is fetched only then.
     */
    public boolean isLookAtLobby() {
        return GameManager.getI().getScreenKey() == BBScreen.HOME_SCREEN
                && GameManager.getI().getHomeScreen().getCastleSelectBox().isVisible()
                && GameManager.getI().getServer().getKey() == Server.ONLINE;
    }

    public boolean isLookAtNewPublicGame() {

        return GameManager.getI().getScreenKey() == BBScreen.HOME_SCREEN
                && GameManager.getI().getHomeScreen().getChooseStakeBox().isVisible()
                && GameManager.getI().getHomeScreen().getChooseStakeBox().isPublic();
    }

    /**
     * The count is only logged, in onGetOnlineUsersCountDone.
     */
    public void sendOnlineUserCount() {

        uiAsync.submit(new BBAsyncTask("sendOnlineUserCount") {
            @Override
            void callTask() {
                if (warpClient == null) return;

                warpClient.getOnlineUsersCount();
            }
        });
    }

    /**
     * Decides whether another user's public room becomes an invite offer. It passes a random draw,
     * stake, settings, screen and decline checks before probing the room's live info.
     */
    private void checkFreeRoom(final RoomData roomData) {

        uiAsync.submit(new BBAsyncTask("checkFreeRoom") {
            @Override
            void callTask() {
                if (warpClient == null) return;

                if (roomData.getId() == null) return;
                if (roomId != null) return;

                BBLogger.i("maxOnlineUserGameRequest " + maxOnlineUserGameRequest);

                // the more users are online, the less likely an invite is shown
                double logicalNumUsersOnline = Math.max(1, getOnlineUserCount());
                // With numFreeRoomUsersInvite 10 and 20 users, the chance is 10/20 = 0.5; with 5
                // users, min(2, 1) = 1, so it always passes; with 0 users the count is raised to
                // 1.
                double onlineFactor = 1.0 / logicalNumUsersOnline;
                double maxInvProb = onlineFactor * numFreeRoomUsersInvite;
                double invProb = Math.min(maxInvProb, 1.0);

                if (invProb < Math.random()) {
                    BBLogger.i("not random selected! maxOnlineUserGameRequest " + maxOnlineUserGameRequest);
                    return;
                }

                // A second join into the probed room means a player took it, so the offer is
                // cancelled. While a probe is pending, joins into any other room are ignored.
                if (checkFreeRoomId != null) {
                    if (checkFreeRoomId.equals(roomData.getId())) {
                        checkFreeRoomId = null;
                        notifyJsonReceived(CANCEL_FREE_ROOM);
                    }

                    return;
                }

                final int stake = JSONUtil.getJSON(roomData.getName()).optInt("stake", -1);
                if (stake == -1) {
                    BBLogger.i("parse error");
                    return;
                }

                if (!GameManager.getI().getPref().isGameInvite()) {
                    BBLogger.i("ignore no game invite setting");
                    return;
                }

                if (GameManager.getI().getHomeScreen().getGameRequestBox().isVisible()) {
                    BBLogger.i("game request box is already visible");
                    return;
                }

                if (GameManager.getI().getHomeScreen().getLoadingBox().isVisible()) {
                    BBLogger.i("loading box is visible");
                    return;
                }

                if (GameManager.getI().getHomeScreen().getConnectingBox().isVisible()) {
                    BBLogger.i("connecting box is visible");
                    return;
                }

                if (stake > GameManager.getI().getPref().getCredits()) {
                    BBLogger.i("ignore not enough credits");
                    return;
                }


                //decline logic
                long declineDuration = gameDeclineDurationHome;

                // Duration 30 with a decline at time t, checked at t + 10000 ms, gives diff = t +
                // 30000 − (t + 10000) = 20000 > 0, so the offer is declined.
                boolean isDecline1 = false;
                BBLogger.i("declineDuration " + declineDuration + ",  " + lastDeclinedHome + ", " + System.currentTimeMillis());
                if (declineDuration < 0) {
                    isDecline1 = true;
                    BBLogger.i("game request ist set off " + GameManager.getI().getScreenKey());

                } else {
                    declineDuration *= 1000;
                    long diff = lastDeclinedHome + declineDuration - System.currentTimeMillis();
                    isDecline1 = diff > 0;
                    BBLogger.i("game request decline time = " + diff);
                }

                boolean isDecline2 = false;
                if (GameManager.getI().getOnlineServer().getMaxOnlineUserGameRequest() < 0) {
                    BBLogger.i("game request is set off to many user < 0");
                    isDecline2 = true;
                } else {
                    // For example, 120 users against a limit of 100 gives 20 > 0, so the offer is
                    // declined.
                    isDecline2 = GameManager.getI().getOnlineServer().getOnlineUserCount() - GameManager.getI().getOnlineServer().getMaxOnlineUserGameRequest() > 0;
                    BBLogger.i("game request too many user difference = " + (GameManager.getI().getOnlineServer().getOnlineUserCount() - GameManager.getI().getOnlineServer().getMaxOnlineUserGameRequest()) + ", " + GameManager.getI().getOnlineServer().getOnlineUserCount() + " - " + GameManager.getI().getOnlineServer().getMaxOnlineUserGameRequest());
                }

                boolean decline = isDecline1 || isDecline2;

                // If nothing declines, the room id is remembered and live info is asked for;
                // onGetLiveRoomInfoDone turns a one-user reply into a GAME_INVITE.
                if (decline) {
                    BBLogger.i("decline  " + isDecline1 + ", " + isDecline2);
                } else {
                    checkFreeRoomId = roomData.getId();
                    warpClient.getLiveRoomInfo(checkFreeRoomId);
                }
            }
        });
    }

    public void sendOnlineRoomRequest() {
        BBLogger.i("getOnlineRoom");
    }

    /**
     * Listeners are read on the render thread by notifyJsonReceived, which iterates over a copy of
     * this list.
     */
    @Override
    public void addServerListener(ServerListener serverListener) {
        if (serverListeners == null) {
            serverListeners = new LinkedList<ServerListener>();
        }
        serverListeners.add(serverListener);
    }

    @Override
    public void clearServerListeners() {
        if (serverListeners != null) {
            serverListeners.clear();
        }
    }

    /**
     * Writes 3 credit values × 20 = 60 voucher documents, each with a four-character code and its
     * credit; redeemVoucher looks them up by code.
     */
    public void createVouchers() {
        for (int i = 0; i < 30; i++) {
            System.out.println("ATTENTION!!!!!!!!!!!!!!!!!!");
        }

        Integer creditArray[] = new Integer[]{100, 200, 500};
        LinkedList<Integer> credits = new LinkedList<Integer>(Arrays.asList(creditArray));

        for (Integer credit : credits) {
            for (int i = 0; i < 20; i++) {

                String code = "" + GameManager.getI().getRandomId().substring(0, 4);
                JSONObject jsonObject = new JSONObject();
                JSONUtil.put(jsonObject, "code", code);
                JSONUtil.put(jsonObject, "addCredit", credit);

                System.out.println("Voucher Credit = " + credit + ", Code = " + code);
                storageService.insertJSONDocument(dbName, voucherCollection, jsonObject);
            }
        }
    }

    /**
     * The velocity goes out under the field name "powder", and the market, tax and repair data
     * ride along in the same message.
     */
    @Override
    public void sendShot(float angle, float vel, int id, JSONArray marketActions, int tax, JSONArray repair) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", SHOT);
            jsonObject.put("angle", angle);
            jsonObject.put("powder", vel);
            jsonObject.put("id", id);
            jsonObject.put("marketActions", marketActions);
            jsonObject.put("tax", tax);
            jsonObject.put("repair", repair);
            sendGameUpdate(jsonObject);
        } catch (Exception e) {
            BBLogger.e("sendShot", e);
        }
    }

    /**
     * Returns null when the bytes are not a JSON object. The bytes are decoded with the platform
     * default charset, the same charset sendGameUpdate uses to encode them.
     */
    @Override
    public JSONObject getJsonObject(byte[] update) {
        try {

            return new JSONObject(new String(update));
        } catch (Exception e) {
            BBLogger.e("getJsonObject", e);
            return null;
        }
    }

    public JSONObject getJsonObject(String update) {
        try {

            return new JSONObject(update);
        } catch (Exception e) {
            BBLogger.e("getJsonObject", e);
            return null;
        }
    }

    @Override
    public void logJson(JSONObject jsonObject) {
        BBLogger.i(jsonObject.toString());
    }

    /**
     * Start-handshake messages go out under sender "server", not myId.
     */
    @Override
    public void sendGameUpdateAsServer(final JSONObject jsonObject) {
        sendGameUpdate("server", jsonObject);
    }

    @Override
    public void sendGameUpdate(final JSONObject jsonObject) {
        sendGameUpdate(myId, jsonObject);
    }


    /**
     * Only the newest outgoing message is repeated, because resetRepeatActor removes the repeat
     * for the previous one. All repeats share one sequenceId, so the peer acts on the first copy
     * only. A repeat that runs while not connected sends nothing.
     */
    @Override
    public void sendGameUpdate(final String sender, final JSONObject jsonObject) {

        resetRepeatActor();

        final String sequenceId = GameManager.getI().getRandomId();
        repeatActor.addAction(new RepeatAction(3) {
            @Override
            public void run() {
                gameAsync.submit(new BBAsyncTask("sendGameUpdate") {
                    @Override
                    void callTask() {
                        if (warpClient == null) return;

                        BBLogger.i("sendGameUpdate");
                        JSONUtil.put(jsonObject, "sender", sender);
                        JSONUtil.put(jsonObject, "sequenceId", sequenceId);

                        logJson(jsonObject);

                        if (isConnected) {
                            if (isUDPFailed) {
                                warpClient.sendUpdatePeers(jsonObject.toString().getBytes());
                            } else {
                                warpClient.sendUDPUpdatePeers(jsonObject.toString().getBytes());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends CONNECTION with the given flag, which may differ from the field of the same name.
     */
    private void notifyConnection(boolean isConnected) {
        JSONObject jsonObject = new JSONObject();
        JSONUtil.put(jsonObject, "key", CONNECTION);
        JSONUtil.put(jsonObject, "isConnected", isConnected);
        notifyJsonReceived(jsonObject);
    }

    private void notifyJsonReceived(final String key) {
        JSONObject jsonObject = new JSONObject();
        JSONUtil.put(jsonObject, "key", key);
        notifyJsonReceived(jsonObject);
    }

    /**
     * Posting puts listener calls on the render thread, whatever thread produced the event.
     * Objects without a key are logged and dropped. Copying the list lets a listener add or remove
     * listeners during dispatch.
     */
    private void notifyJsonReceived(final JSONObject jsonObject) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                String key = null;
                try {
                    key = jsonObject.getString("key");
                } catch (Exception e) {
                    BBLogger.e("key not found! " + jsonObject.toString(), e);
                }

                if (key != null) {
                    BBLogger.i("notify key = " + jsonObject.opt("key"));

                    LinkedList<ServerListener> listeners = new LinkedList<ServerListener>(serverListeners);
                    for (ServerListener serverListener : listeners) {
                        serverListener.onDataReceive(key, jsonObject);
                    }
                }
            }
        });
    }


    /**
     * Sent as a normal game update, so it is repeated and deduplicated like a shot.
     */
    public void sendGameOver() {

        JSONObject jsonObject = new JSONObject();
        JSONUtil.put(jsonObject, "key", GAME_OVER);
        sendGameUpdate(jsonObject);
    }

    public Game getLeaderBoard() {
        return leaderBoard;
    }

    public Game getMyScore() {
        return myScore;
    }

    /**
     * Disconnects first, then disposes the executors; AsyncExecutor.dispose waits for tasks
     * already queued to finish.
     */
    @Override
    public void dispose() {
        super.dispose();
        BBLogger.i("dispose Online screen");
        disconnect();

        logAsync.dispose();
        gameAsync.dispose();
        uiAsync.dispose();
    }

    public int getCreditBefore() {
        return creditBefore;
    }

    public int getCreditWin() {
        return creditWin;
    }

    public int getEloBefore() {
        return eloBefore;
    }

    public int getEloWin() {
        return eloWin;
    }

    /**
     * The loss values are what onUpdatePeersReceived saved at game start; the win values are for
     * writing back after a win.
     */
    public int getElo(boolean isWin) {
        if (isWin) return eloWin;
        return eloLoose;
    }

    public int getCredit(boolean isWin) {
        if (isWin) return creditWin;
        return creditLoose;
    }

    /**
     * The caller passes the key, so the same method sends either give-up key.
     */
    public void sendGiveUp(final String giveup) {
        JSONObject jsonObject = new JSONObject();
        JSONUtil.put(jsonObject, "key", giveup);
        sendGameUpdate(jsonObject);
    }

    /**
     * Reads the first document of the server collection. Each optInt keeps the current value when
     * a field is missing, and the whole document is sent to listeners under SERVER_DATA.
     */
    public void requestServerData() {
        uiAsync.submit(new BBAsyncTask("requestServerData") {
            @Override
            void callTask() {

                ArrayList<Storage.JSONDocument> jsonDocList = storageService.findAllDocuments(dbName, serverCollectionName).getJsonDocList();
                // Set once the fetch has answered, so a failed fetch is asked again on reconnect.
                hasServerData = true;
                try {
                    JSONObject jsonObject = new JSONObject(jsonDocList.get(0).getJsonDoc());
                    jsonObject.put("key", SERVER_DATA);

                    gameDeclineDurationHome = jsonObject.optInt("gameDeclineDurationHome", gameDeclineDurationHome);
                    maxOnlineUserGameRequest = jsonObject.optInt("maxOnlineUserGameRequest", maxOnlineUserGameRequest);
                    minVersionAndroid = jsonObject.optInt("minVersionAndroid", minVersionAndroid);
                    minVersionIOS = jsonObject.optInt("minVersionIOS", minVersionIOS);
                    minNumRating = jsonObject.optInt("minNumRating", minNumRating);
                    showRating0 = jsonObject.optInt("showRating0", showRating0);
                    showRating1 = jsonObject.optInt("showRating1", showRating1);
                    logQueueSize = jsonObject.optInt("logQueueSize", logQueueSize);

                    numFreeRoomUsersInvite = jsonObject.optInt("numFreeRoomUsersInvite", numFreeRoomUsersInvite);

                    GameManager.getI().getPref().setAdIntervalAll(jsonObject.optInt("adIntervalAll", GameManager.getI().getPref().getAdIntervalAll()));
                    GameManager.getI().getPref().setAdFreeCredit(jsonObject.optInt("adFreeCredit", GameManager.getI().getPref().getAdFreeCredit()));

                    notifyJsonReceived(jsonObject);
                } catch (Exception e) {
                    BBLogger.e("parse server json ", e);
                }
            }
        });
    }

    /**
     * All documents with the code are deleted before crediting, so a code is honoured only once.
     * If several carry addCredit, the last one sets voucherCredit. Credits are not added here; a
     * listener reads getVoucherCredit after VOUCHER_RECEIVED.
     */
    public void redeemVoucher(final String code) {
        BBLogger.i("redeemVoucher " + code);

        uiAsync.submit(new BBAsyncTask("redeemVoucher") {
            @Override
            void callTask() {
                boolean success = false;
                try {
                    Storage storageObj = storageService.findDocumentByKeyValue(dbName, voucherCollection, "code", code);
                    ArrayList<Storage.JSONDocument> jsonDocList = storageObj.getJsonDocList();

                    storageService.deleteDocumentsByKeyValue(dbName, voucherCollection, "code", code);
                    BBLogger.i("delete voucher with code " + code);

                    for (int i = 0; i < jsonDocList.size(); i++) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonDocList.get(i).getJsonDoc());

                            if (jsonObject.has("addCredit")) {
                                BBLogger.i("add credit");
                                voucherCredit = jsonObject.optInt("addCredit", 0);
                                success = true;
                            }
                        } catch (Exception e) {
                            BBLogger.e("during update user ", e);
                        }
                    }
                } catch (Exception e) {
                    BBLogger.e("voucher error ", e);
                }

                if (success) {
                    notifyJsonReceived(VOUCHER_RECEIVED);
                } else {
                    notifyJsonReceived(VOUCHER_ERROR);
                }
            }
        });
    }

    public void updateFriendInvite() {
        sendInviteCredits();
        receiveInviteCredits();
    }

    /**
     * Writes one document under the inviting user's id, which that user's receiveInviteCredits
     * finds. The invite data is then cleared from preferences, so it is sent once.
     */
    public void sendInviteCredits() {
        final String inviteDataText = GameManager.getI().getPref().getInviteData();

        if (inviteDataText == null || inviteDataText.equals("")) return;

        final JSONObject inviteData = JSONUtil.getJSON(inviteDataText);

        BBLogger.i("inviteData " + inviteData);
        if (inviteData == null) return;

        if (!inviteData.has("inviteUserId")) return;

        uiAsync.submit(new BBAsyncTask("sendInviteCredits") {
            @Override
            void callTask() {
                JSONObject jsonObject = new JSONObject();
                JSONUtil.put(jsonObject, "userId", inviteData.optString("inviteUserId", ""));
                JSONUtil.put(jsonObject, "inviteUserId", GameManager.getI().getPref().getUserId());
                JSONUtil.put(jsonObject, "inviteName", GameManager.getI().getPref().getUserName());
                storageService.insertJSONDocument(dbName, inviteCollection, jsonObject);
                GameManager.getI().getPref().clearInviteData();
                notifyJsonReceived(INVITE_SEND_SUCCESS);
            }
        });
    }

    /**
     * Fetches and deletes every invite document for this user. Each one adds GameManager's invite
     * credit and its inviteName: two documents from A and B give twice the credit and "A, B".
     * Exceptions whose message contains "2601" are logged as no invite.
     */
    public void receiveInviteCredits() {
        BBLogger.i("receiveInviteCredits");
        uiAsync.submit(new BBAsyncTask("receiveInviteCredits") {
            @Override
            void callTask() {
                try {
                    Storage storageObj = storageService.findDocumentByKeyValue(dbName, inviteCollection, "userId", GameManager.getI().getPref().getUserId());
                    ArrayList<Storage.JSONDocument> jsonDocList = storageObj.getJsonDocList();
                    BBLogger.i("jsonDocList" + jsonDocList.size());
                    storageService.deleteDocumentsByKeyValue(dbName, inviteCollection, "userId", GameManager.getI().getPref().getUserId());
                    inviteNames = "";
                    inviteCredit = 0;
                    BBLogger.i("debug1");

                    for (int i = 0; i < jsonDocList.size(); i++) {
                        BBLogger.i("debug2");
                        if (!inviteNames.equals("")) {
                            inviteNames += ", ";
                        }
                        inviteCredit += GameManager.getI().getInviteCredit();

                        BBLogger.i("process " + jsonDocList.get(i).getJsonDoc());
                        JSONObject jsonObject = new JSONObject(jsonDocList.get(i).getJsonDoc());

                        if (jsonObject.has("inviteName")) {
                            BBLogger.i("isUserLocked");
                            inviteNames += jsonObject.optString("inviteName", "");
                        }
                    }
                    BBLogger.i("inviteNames" + inviteNames);
                    notifyJsonReceived(INVITE_RECEIVE_SUCCESS);
                } catch (Exception e) {
                    if (e.getMessage().contains("2601")) {
                        BBLogger.i("no invite" + e.getMessage());
                    } else {
                        BBLogger.e("invite error ", e);
                    }
                }
            }
        });
    }

    /**
     * Saves the user document by finding then updating it, or by inserting it when the lookup
     * fails with "2601". Then each pending update document is applied and deleted: addCredit 50 on
     * 200 credits gives 250, and addElo, isUserLocked and adIntervalMe change their preferences
     * the same way.
     */
    public void saveUserData() {
        BBLogger.i("saverUserData");

        uiAsync.submit(new BBAsyncTask("saveUsesrData") {
            @Override
            void callTask() {
                try {
                    try {
                        storageService.findDocumentByKeyValue(dbName, userCollectionName, "userId", GameManager.getI().getPref().getUserId());
                        BBLogger.i("user data found");
                        storageService.updateDocumentByKeyValue(dbName, userCollectionName, "userId", GameManager.getI().getPref().getUserId(), GameManager.getI().getPref().getUserData());
                        BBLogger.i("save user data done");
                    } catch (Exception e) {

                        if (e.getMessage().contains("2601")) {
                            storageService.insertJSONDocument(dbName, userCollectionName, GameManager.getI().getPref().getUserData());
                            BBLogger.i("insert user data done");
                        } else {
                            BBLogger.e("save user", e);
                        }
                    }


                    try {

                        Storage storageobj = storageService.findDocumentByKeyValue(dbName, userCollectionUpdate, "userId", GameManager.getI().getPref().getUserId());
                        ArrayList<Storage.JSONDocument> jsonDocList = storageobj.getJsonDocList();
                        storageService.deleteDocumentsByKeyValue(dbName, userCollectionUpdate, "userId", GameManager.getI().getPref().getUserId());

                        BBLogger.i("delete all user update files");
                        for (int i = 0; i < jsonDocList.size(); i++) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonDocList.get(i).getJsonDoc());

                                if (jsonObject.has("isUserLocked")) {
                                    BBLogger.i("isUserLocked");
                                    GameManager.getI().getPref().setUserLocked(jsonObject.optBoolean("isUserLocked", false));
                                }
                                if (jsonObject.has("addElo")) {
                                    BBLogger.i("addElo");
                                    GameManager.getI().getPref().setElo(GameManager.getI().getPref().getElo() + jsonObject.optInt("addElo", 0));
                                }
                                if (jsonObject.has("addCredit")) {
                                    BBLogger.i("add credit");
                                    GameManager.getI().getPref().setCredits(GameManager.getI().getPref().getCredits() + jsonObject.optInt("addCredit", 0));
                                }
                                if (jsonObject.has("adIntervalMe")) {
                                    BBLogger.i("adIntervalMe");
                                    GameManager.getI().getPref().setAdIntervalMe(jsonObject.optInt("adIntervalMe", GameManager.getI().getPref().getAdIntervalMe()));
                                }
                            } catch (Exception e) {
                                BBLogger.e("during update user ", e);
                            }
                        }

                    } catch (Exception e) {
                        if (e.getMessage().contains("2601")) {
                            BBLogger.i("nothing to update");
                        } else {
                            BBLogger.e("update user ", e);
                        }
                    }
                } catch (Exception ex) {
                    BBLogger.e("updateBackendData", ex);
                }
            }
        });
    }

    /**
     * Runs only on desktop. It replaces the server config document that requestServerData reads
     * with fixed values. gameDeclineDurationHome 30 becomes 30 × 1000 ms in checkFreeRoom, and
     * numFreeRoomUsersInvite 10 makes probes certain up to 10 online users.
     */
    public void updateBackendData() {

        for (int i = 0; i < 30; i++) {
            BBLogger.i("ATTENTION!!!!!!!!!!!!!!!!!!");
        }

        if(GameManager.getI().getOs() != GameManager.OS_DESKTOP) return;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("minVersionAndroid", 13);
            jsonObject.put("minVersionIOS", 13);
            jsonObject.put("gameDeclineDurationHome", 30);
            jsonObject.put("gameDeclineDurationGame", 180);
            jsonObject.put("maxOnlineUserGameRequest", 100);
            jsonObject.put("serverReconnect", 10);
            jsonObject.put("minNumRating", 5);

            jsonObject.put("showRating0", 30);
            jsonObject.put("showRating1", 130);
            jsonObject.put("logQueueSize", 200);

            jsonObject.put("adIntervalAll", 300);
            jsonObject.put("adFreeCredit", 4000);
            jsonObject.put("numFreeRoomUsersInvite", 10);

            storageService.deleteAllDocuments(dbName, serverCollectionName);
            Storage storageObj = storageService.insertJSONDocument(dbName, serverCollectionName, jsonObject);
            String dbName = storageObj.getDbName();
            String collection = storageObj.getCollectionName();
            BBLogger.i("dbName is " + dbName);
            BBLogger.i("collection Name is " + collection);
            ArrayList<Storage.JSONDocument> jsonDocList = storageObj.getJsonDocList();
            for (int i = 0; i < jsonDocList.size(); i++) {
                BBLogger.i("objectId is " + jsonDocList.get(i).getDocId());
                BBLogger.i("CreatedAt is " + jsonDocList.get(i).getCreatedAt());
                BBLogger.i("UpdatedAtis " + jsonDocList.get(i).getUpdatedAt());
                BBLogger.i("Jsondoc is " + jsonDocList.get(i).getJsonDoc());
            }
        } catch (Exception ex) {
            BBLogger.e("updateBackendData", ex);
        }
    }

    /**
     * Looks up by the stake at the given index in string form: stakes [50, 100] and index 1 read
     * freeRooms["100"]; a stake not seen gives 0.
     */
    public int getFreeRoom(int index) {
        String key = "" + GameManager.getI().getStakes().get(index);
        Integer freeRoom = freeRooms.get(key);
        if (freeRoom == null)
            return 0;
        return freeRoom;
    }

    /**
     * Clearing the probed room id lets checkFreeRoom start a new probe.
     */
    public void setCheckRoomIdNull() {
        checkFreeRoomId = null;
    }

    /**
     * Lines are queued and sent as one newline-joined message once their number passes
     * logQueueSize: with 200, the 201st line sends 201 lines. More than 1000 queued lines are
     * cleared before that check, so sending needs logQueueSize below 1000.
     */
    public void logToServer(final String tag, final String msg) {
        if (logQueue == null) return;
        if (logQueueSize < 0) return;

        logQueue.add(tag + " : " + msg);

        if (logQueue.size() > 1000) {
            logQueue.clear();
        }

        if (logQueue.size() > logQueueSize) {

            String finalLogs = null;
            for (final String log : logQueue) {
                if (finalLogs == null) {
                    finalLogs = log;
                } else {
                    finalLogs += "\n" + log;
                }
            }
            logQueue.clear();
            final String finalLogToSend = finalLogs;
            logAsync.submit(new BBAsyncTask("send logs") {
                @Override
                void callTask() {
                    logService.debug(finalLogToSend, GameManager.getI().getPref().getUserId());
                }
            });
        }
    }

    /**
     * True only when this client holds a room and the data names that same room.
     */
    private boolean isMyRoom(RoomData roomData) {
        return roomId != null && roomData != null && roomData.getId() != null && roomData.getId().equals(roomId);
    }

    private boolean isMyRoom(RoomEvent event) {
        return roomId != null && event != null && event.getData() != null && event.getData().getId() != null && event.getData().getId().equals(roomId);
    }

    /**
     * The stake is stored, so a private room created later uses it. The message carries this
     * user's custom data as a nested object and marks the invite private, so the invited client
     * runs it through receiveGameInvite.
     */
    public void sendGameInvite(final int _stake, final String privateId) {

        uiAsync.submit(new BBAsyncTask("sendGameInvite " + _stake) {
            @Override
            void callTask() {
                if (warpClient == null) return;
                stake = _stake;
                JSONObject jsonObject = new JSONObject();
                JSONUtil.put(jsonObject, "key", GAME_INVITE);
                JSONUtil.put(jsonObject, "stake", _stake);
                JSONUtil.put(jsonObject, "serverVersion", SERVER_VERSION);
                JSONUtil.put(jsonObject, "customData", JSONUtil.getJSON(getCustomData()));
                JSONUtil.put(jsonObject, "isPrivate", true);

                warpClient.sendPrivateChat(privateId, jsonObject.toString());
            }
        });
    }

    /**
     * A user counts as valid only when cached with an elo other than -1.
     */
    private boolean isOnlineUserValid(String id) {
        if (onlineUserCache.get(id) == null) return false;

        return onlineUserCache.get(id).getElo() != -1;
    }

    public void sendGameInviteDecline() {
        sendGameInviteDecline(inviteUserId);
    }

    /**
     * The decline carries this user's name, and the receiver gets it as a plain notification
     * through onPrivateChatReceived.
     */
    public void sendGameInviteDecline(final String inviteUserId) {

        uiAsync.submit(new BBAsyncTask("sendGameInviteDecline") {
            @Override
            void callTask() {

                if (warpClient == null) return;

                JSONObject jsonObject = new JSONObject();
                JSONUtil.put(jsonObject, "key", GAME_INVITE_DECLINE);
                JSONUtil.put(jsonObject, "name", GameManager.getI().getPref().getUserName());
                warpClient.sendPrivateChat(inviteUserId, jsonObject.toString());
            }
        });
    }

    /**
     * Each check declines the invite at once: the client is already in a room, not on the home
     * screen, lacks the credits, has a different server version, is showing a dialog or has
     * invites turned off. Past all checks, the sender becomes inviteUserId and the original
     * message goes to listeners.
     */
    public void receiveGameInvite(final String inviteUserId, final String jsonString) {

        BBLogger.i("inviteUserId " + inviteUserId);

        if (roomId != null) {
            BBLogger.i("invite roomId != null");
            sendGameInviteDecline(inviteUserId);
            return;
        }

        if (GameManager.getI().getScreenKey() != BBScreen.HOME_SCREEN) {
            BBLogger.i("GameManager.getI().getScreenKey() != BBScreen.HOME_SCREEN");
            sendGameInviteDecline(inviteUserId);
            return;
        }

        JSONObject jsonObject = JSONUtil.getJSON(jsonString);

        if (jsonObject.optInt("stake", 12) > GameManager.getI().getPref().getCredits()) {
            BBLogger.i("invite not enough credits");
            sendGameInviteDecline(inviteUserId);
            return;
        }

        if (!SERVER_VERSION.equals(jsonObject.optString("serverVersion", ""))) {
            BBLogger.i("invite wrong server version");
            sendGameInviteDecline(inviteUserId);
            return;
        }

        if (GameManager.getI().getUIScreen().getGameRequestBox().isVisible()) {
            BBLogger.i("invite box already visible");
            sendGameInviteDecline(inviteUserId);
            return;
        }

        if (GameManager.getI().getHomeScreen().getLoadingBox().isVisible()) {
            BBLogger.i("loading box is visible");
            sendGameInviteDecline(inviteUserId);
            return;
        }

        if (GameManager.getI().getHomeScreen().getConnectingBox().isVisible()) {
            BBLogger.i("connecting box is visible");
            sendGameInviteDecline(inviteUserId);
            return;
        }

        if (!GameManager.getI().getPref().isGameInvite()) {
            BBLogger.i("invite no game invite seting");
            sendGameInviteDecline(inviteUserId);
            return;
        }

        BBLogger.i("set inviteUserId " + inviteUserId);
        this.inviteUserId = inviteUserId;

        notifyJsonReceived(getJsonObject(jsonString));
    }

    public int getGameDeclineDurationHome() {
        return gameDeclineDurationHome;
    }

    public long getLastDeclinedHome() {
        return lastDeclinedHome;
    }

    public void setLastDeclinedHome(long lastDeclinedHome) {
        this.lastDeclinedHome = lastDeclinedHome;
    }

    public int getMaxOnlineUserGameRequest() {
        return maxOnlineUserGameRequest;
    }

    public int getMinVersionAndroid() {
        return minVersionAndroid;
    }

    public int getMinVersionIOS() {
        return minVersionIOS;
    }

    public int getMinNumRating() {
        return minNumRating;
    }

    public int getShowRating0() {
        return showRating0;
    }

    public int getShowRating1() {
        return showRating1;
    }

    public int getVoucherCredit() {
        return voucherCredit;
    }

    public int getVoucherElo() {
        return voucherElo;
    }

    public int getInviteCredit() {
        return inviteCredit;
    }

    public String getInviteNames() {
        return inviteNames;
    }

    /**
     * Keeps the order of onlineUserIds and leaves out users without a valid cache entry.
     */
    public LinkedList<OnlineUserInfo> getOnlineUserList() {
        LinkedList<OnlineUserInfo> onlineUserList = new LinkedList<OnlineUserInfo>();

        for (String id : onlineUserIds) {
            OnlineUserInfo onlineUserInfo = onlineUserCache.get(id);
            if (onlineUserInfo != null && isOnlineUserValid(id)) {
                onlineUserList.add(onlineUserInfo);
            }
        }

        return onlineUserList;
    }

    public boolean isWatchOnlineUserList() {
        return watchOnlineUserList;
    }

    public void setWatchOnlineUserList(boolean watchOnlineUserList) {
        this.watchOnlineUserList = watchOnlineUserList;
    }

    /**
     * Actor.clear removes all actions and listeners, which stops any pending repeat.
     */
    public void resetRepeatActor() {
        repeatActor.clear();
    }

    public void disconnect() {
        // connection state 0 = connected
        if (warpClient != null && warpClient.getConnectionState() == 0) {
            // Only a connected client is told to disconnect; other states are left alone.
            BBLogger.i("send disconnect");
            warpClient.disconnect();
        }
    }

    /**
     * Keeps a FIFO of 100 entries: the 101st id pushes out the oldest. Messages without a
     * sequenceId are never recorded, so they are never dropped as copies.
     */
    public void updateReceiveSeqId(JSONObject jsonObject) {
        if (jsonObject.has("sequenceId")) {
            BBLogger.i("sequenceId " + jsonObject.optString("sequenceId", "unknown"));
            receiveSeqIds.add(jsonObject.optString("sequenceId", GameManager.getI().getRandomId()));

            if (receiveSeqIds.size() > 100) {
                receiveSeqIds.pop();
            }
        }
    }

    public boolean isOnReceiveSeqList(JSONObject jsonObject) {
        if (jsonObject.has("sequenceId")) {
            return receiveSeqIds.contains(jsonObject.optString("sequenceId", GameManager.getI().getRandomId()));
        }
        return false;
    }

    /**
     * Removes pending recovery attempts and sets the delay back to 0, so the next lost-connection
     * event tries at once.
     */
    private void resetReconnectActor() {
        BBLogger.i("resetReconnectActor");
        reconnectActor.clear();
        reconnectDelay = 0;
    }

    public Actor getRepeatActor() {
        return repeatActor;
    }

    public Actor getReconnectActor() {
        return reconnectActor;
    }

    /**
     * Asks the client for its live state, unlike the isConnected field, which only follows the
     * connect callbacks.
     */
    public boolean isConnected() {
        if (warpClient == null) return false;
        // connection state 0 = connected
        return warpClient.getConnectionState() == 0;
    }


}
