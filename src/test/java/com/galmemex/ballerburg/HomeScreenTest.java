/*
 * Drives the home screen through the GameTest helpers and checks what the desk menu, the back key
 * and a game's exit button do. The desk test opens the info and rules boxes and closes each one
 * with back. It then swaps Gdx.net for a proxy that records openURI calls, so the bug report entry
 * can be checked without the real Net opening anything. Each test starts from goHome. back() sends
 * a BACK key-down straight to the current input processor and lets two frames pass.
 */
package com.galmemex.ballerburg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galmemex.ballerburg.core.GameScreenActor;
import com.galmemex.ballerburg.ui.BBScreen;
import com.galmemex.ballerburg.ui.BallerburgInfoBox;
import com.galmemex.ballerburg.ui.Box;
import com.galmemex.ballerburg.ui.GenericBox;
import com.galmemex.ballerburg.ui.RuleBox;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HomeScreenTest extends GameTest {

    /**
     * Runs once, after the last test of the class.
     */
    @AfterAll
    static void leave() {
        goHome();
    }

    @Test
    void deskInfoAndRulesOpenTheirDialogsAndBugReportMailsVersionAndUserId() {
        goHome();
        tapText("desk");
        tapItem("info");
        // get(0) throws IndexOutOfBoundsException if no info box exists at all, so a missing box
        // fails here rather than in the assertion.
        assertTrue(gl(() -> isShown(findAll(BallerburgInfoBox.class, b -> true).get(0))));
        back();
        tapItem("rules");
        assertTrue(gl(() -> isShown(findAll(RuleBox.class, b -> true).get(0))));
        back();

        // Collects every URI the bug report tap passes to openURI.
        List<String> opened = new ArrayList<>();
        Net real = Gdx.net;
        // The proxy implements Net only: openURI is captured and answered true without reaching
        // the real Net, and every other call is forwarded to it by reflection.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("openURI")) {
                        opened.add((String) args[0]);
                        return true;
                    }
                    return method.invoke(real, args);
                });
        try {
            tapItem("bugReport");
        } finally {
            Gdx.net = real;
        }
        // Exactly one URI: a tap that opened none, or opened two, fails here.
        assertEquals(1, opened.size());
        String uri = opened.get(0);
        assertTrue(uri.startsWith("mailto:"), uri);
        assertTrue(uri.contains(GameManager.VERSION_NAME), uri);
        assertTrue(uri.contains(gl(() -> GameManager.getI().getPref().getUserId())), uri);
    }

    @Test
    void backOnTheHomeScreenOpensTheExitDialogAndBackClosesIt() {
        goHome();
        // The exit dialog already exists before back is pressed, so back only has to show it.
        GenericBox exit = gl(() -> findAll(GenericBox.class, b -> b.getKey() == Box.EXIT_APP).get(0));
        back();
        assertTrue(gl(() -> isShown(exit)));
        back();
        assertFalse(gl(() -> isShown(exit)));
        // Closing the dialog with the second back must leave the game on the home screen.
        assertEquals(BBScreen.HOME_SCREEN, (int) gl(() -> GameManager.getI().getScreenKey()));
    }

    @Test
    void theExitButtonOfAGameAnsweredYesReturnsHome() {
        GameScreenActor game = openGame(Server.PVC);
        // exit and exitBox are private fields of the game actor, read by reflection.
        tap(gl(() -> (Actor) field(game, "exit")));
        GenericBox exitBox = gl(() -> (GenericBox) field(game, "exitBox"));
        assertTrue(gl(() -> isShown(exitBox)));
        tap(gl(() -> (Actor) field(exitBox, "ok")));
        // The test passes only once GameManager holds a home screen again.
        waitUntil(() -> GameManager.getI().getHomeScreen() != null);
    }

    /**
     * Goes straight to keyDown on whatever processor is current, then lets two frames run so the
     * result is drawn.
     */
    private static void back() {
        gl(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK));
        frames(2);
    }
}
