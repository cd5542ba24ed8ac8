/*
 * Plays one turn change in a two-player game started from the game menu with mode1. It checks that
 * "done" passes the turn from the left player to the right and back. While it is the right
 * player's turn, only the right gun opens the gun box, and cancelling it fires nothing. tapIn
 * finds a label by its text inside a given parent.
 */
package com.galmemex.ballerburg;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galmemex.ballerburg.core.GameScreenActor;
import com.galmemex.ballerburg.core.Target;
import com.galmemex.ballerburg.ui.BBLabel;
import com.galmemex.ballerburg.ui.Market;
import com.galmemex.ballerburg.util.GameManager;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TwoPlayerGameTest extends GameTest {

    @Test
    void doneHandsTheTurnToTheOtherPlayerAndBack() {
        gl(() -> GameManager.getI().getPref().setAutoZoom(false));
        goHome();
        tapText("game");
        tapText("mode1");
        tap(gl(() -> (Actor) field(GameManager.getI().getUIScreen().getCastleSelectBox(), "ok")));
        GameScreenActor game = waitForGame();
        assertTrue(gl(game::isLeftTurn));
        // The right side's bullet stock before its turn, compared again after the cancel.
        int rightBullets = gl(() -> game.getMarket(false).getInventory().get(Market.BULLET).getX());

        tapIn(gl(() -> (Actor) field(game, "lPlayerBox")), "done");
        assertFalse(gl(game::isLeftTurn));
        tap(gl(() -> game.getlCastle().getGuns().getFirst()));
        assertFalse(gl(() -> isShown(game.getGunBox()))); // the left player has to wait
        Target rightGun = gl(() -> game.getrCastle().getGuns().getFirst());
        tap(rightGun);
        assertTrue(gl(() -> isShown(game.getGunBox())));
        // The gun box must hold the gun that was tapped, not the left one tapped before it.
        assertSame(rightGun, gl(() -> field(game.getGunBox(), "smallGun")));
        tapIn(game.getGunBox(), "cancel");
        sleep(1500); // no computer takes the right side's move
        assertFalse((boolean) gl(() -> field(game.getBullet(), "isShot")));
        // An unchanged stock together with isShot false shows that cancelling spent nothing.
        assertEquals(rightBullets, (int) gl(() -> game.getMarket(false).getInventory().get(Market.BULLET).getX()));

        tapIn(gl(() -> (Actor) field(game, "rPlayerBox")), "done");
        assertTrue(gl(game::isLeftTurn));
        goHome();
    }

    private static void tapIn(Actor parent, String key) {
        // Limiting the search to parent's descendants tells the two player boxes' labels apart,
        // since both use the same text. get(0) throws if none is found.
        tap(gl(() -> findAll(BBLabel.class, l -> l.isDescendantOf(parent) && text(key).equals(l.getText())).get(0)));
    }
}
