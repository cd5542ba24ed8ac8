/*
 * Plays the online path against the real WarpClient: it joins the lobby, makes a room for a stake
 * and leaves that room by tapping beside the connecting box. A static spy proxy is registered once
 * as an extra room and lobby listener. The spy stores the first argument of each callback in
 * answers, under the callback's name. usersIn clears the entry it needs, sends a live-info request
 * and waits until the spy stores a new answer. After each test the online server unsubscribes and
 * the game goes home.
 */
package com.galmemex.ballerburg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galmemex.ballerburg.ui.BBLabel;
import com.galmemex.ballerburg.ui.Box;
import com.galmemex.ballerburg.ui.GenericBox;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.OnlineServer;
import com.galmemex.ballerburg.util.Server;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.LobbyRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OnlineGameTest extends GameTest {

    /** The last answer of each kind the client gave, heard beside the game's own listeners. */
    private static final Map<String, Object> answers = new ConcurrentHashMap<>();

    static {
        // One proxy implements both listener interfaces, so the same object serves both
        // registrations; any callback lands in answers, whatever its name.
        Object spy = Proxy.newProxyInstance(OnlineGameTest.class.getClassLoader(),
                new Class<?>[]{RoomRequestListener.class, LobbyRequestListener.class}, (proxy, method, args) -> {
                    // args is null for methods without parameters; those callbacks, and those
                    // whose first argument is null, store nothing.
                    if (args != null && args[0] != null) {
                        answers.put(method.getName(), args[0]);
                    }
                    return null;
                });
        WarpClient.getInstance().addRoomRequestListener((RoomRequestListener) spy);
        WarpClient.getInstance().addLobbyRequestListener((LobbyRequestListener) spy);
    }

    private static OnlineServer online() {
        return GameManager.getI().getOnlineServer();
    }

    private static String roomId() {
        // roomId is a private field of the online server, read by reflection.
        return gl(() -> (String) field(online(), "roomId"));
    }

    /** The users the client reports in the room, or in the lobby for a null room. */
    private static String[] usersIn(String room) {
        String answer = room == null ? "onGetLiveLobbyInfoDone" : "onGetLiveRoomInfoDone";
        // Removing the old answer first keeps waitUntil from accepting the answer to an earlier
        // request.
        answers.remove(answer);
        if (room == null) {
            WarpClient.getInstance().getLiveLobbyInfo();
        } else {
            WarpClient.getInstance().getLiveRoomInfo(room);
        }
        waitUntil(() -> answers.containsKey(answer));
        // The answer is cast to LiveRoomInfoEvent, whether it came from the room or the lobby
        // callback.
        String[] users = ((LiveRoomInfoEvent) answers.get(answer)).getJoinedUsers();
        // A null user list becomes an empty array, so callers can pass it to Arrays.asList.
        return users == null ? new String[0] : users;
    }

    @AfterEach
    void backHome() {
        // Unsubscribes before going home.
        gl(() -> online().unsubscribe());
        goHome();
    }

    @Test
    void onlineJoinsTheLobbyMakesAndJoinsARoomForTheStakeAndCancelLeavesIt() {
        goHome();
        String me = gl(() -> GameManager.getI().getPref().getUserId());
        tapText("game");
        // Choosing mode2 after game is what sets the online game mode checked below.
        tapText("mode2");

        assertEquals(Server.ONLINE, (int) gl(() -> GameManager.getI().getPref().getGameMode()));
        assertTrue(gl(() -> isShown(GameManager.getI().getUIScreen().getCastleSelectBox())));
        // In online mode the castle select box shows its lobby and hides the right castle choice.
        assertTrue(gl(() -> isShown((Actor) field(GameManager.getI().getUIScreen().getCastleSelectBox(), "lobby"))));
        assertFalse(gl(() -> isShown((Actor) field(GameManager.getI().getUIScreen().getCastleSelectBox(), "rightCastleSelect"))));
        // Waits until the client's connection state is 0 and the online server reports that it is
        // connected, has joined the lobby and is subscribed to it.
        waitUntil(() -> WarpClient.getInstance().getConnectionState() == 0 && online().isConnected()
                && online().isLobbyJoined && online().isLobbySubscribe);
        // The own user id must be listed among the lobby's users.
        assertTrue(Arrays.asList(usersIn(null)).contains(me));

        tapText("newGame");
        // The stake is chosen by tapping its label.
        tap(gl(() -> label("20\u00bd")));
        GenericBox connecting = gl(() -> GameManager.getI().getUIScreen().getConnectingBox());
        // The test waits for the connecting box to show the room loading title.
        waitUntil(() -> isShown(connecting)
                && ((BBLabel) field(connecting, "title")).getText().equals(text("loadingConnectionRoom")));
        // subscribing to the room takes the game out of the lobby: the room is joined by then
        waitUntil(() -> field(online(), "roomId") != null && !online().isLobbySubscribe);
        String room = roomId();
        // The new room holds this user alone.
        assertEquals(Arrays.asList(me), Arrays.asList(usersIn(room)));

        // The backdrop only accepts a tap once it is touchable, so the test waits for that first.
        Actor outside = gl(() -> (Actor) field(connecting, "bgFadeOut"));
        waitUntil(outside::isTouchable);
        tapBeside(connecting);
        // Leaving the room clears roomId.
        waitUntil(() -> field(online(), "roomId") == null);
        assertFalse(gl(() -> connecting.isVisible()));
        // The room no longer lists the user, as the client reports it.
        assertFalse(Arrays.asList(usersIn(room)).contains(me));
    }

    /** Taps the screen just left of the box, where only its backdrop lies. */
    private static void tapBeside(Box box) {
        // The point lies 20 units left of the box's left edge, at half its height, converted to
        // screen coordinates; down and up use pointer 0 and button 0, and two frames follow.
        gl(() -> {
            Vector2 p = box.localToScreenCoordinates(new Vector2(-20, box.getHeight() / 2));
            Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
        });
        frames(2);
    }
}
