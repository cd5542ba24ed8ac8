package com.galmemex.ballerburg;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galmemex.ballerburg.core.GameScreenActor;
import com.galmemex.ballerburg.core.Target;
import com.galmemex.ballerburg.ui.AISelectBox;
import com.galmemex.ballerburg.ui.BBButton;
import com.galmemex.ballerburg.ui.CastleSelectBox;
import com.galmemex.ballerburg.ui.Market;
import com.galmemex.ballerburg.util.BBPreferences;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.Server;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ComputerGameTest extends GameTest {

    @Test
    void aGameAgainstTheComputerFromCastleChoiceToTheKingHit() {
        gl(() -> {
            BBPreferences pref = GameManager.getI().getPref();
            pref.setCastleLKey(5);
            pref.setCastleRKey(0);
            pref.setComRKey(AISelectBox.DUMMEL);
            pref.setComRStrength(3);
            pref.setAutoZoom(false);
        });
        goHome(); // the castle picker reads the stored castles when the home screen is built
        tapText("game");
        tapText("mode0");
        assertEquals(Server.PVC, (int) gl(() -> GameManager.getI().getPref().getGameMode()));
        CastleSelectBox box = gl(() -> GameManager.getI().getUIScreen().getCastleSelectBox());
        gl(() -> label(GameManager.getI().getPref().getUserName()));
        gl(() -> label(text("ai" + AISelectBox.DUMMEL) + " 4"));
        tap(arrow(box, "leftCastleSelect", 1)); // next castle, wrapping round to the first
        tap(arrow(box, "rightCastleSelect", 0)); // previous castle, wrapping round to the last
        assertEquals(0, (int) gl(() -> GameManager.getI().getPref().getCastleLKey()));
        assertEquals(5, (int) gl(() -> GameManager.getI().getPref().getCastleRKey()));

        tap(gl(() -> (Actor) field(box, "ok")));
        GameScreenActor game = waitForGame();
        assertEquals(0, (int) gl(() -> field(game.getlCastle(), "key")));
        assertEquals(5, (int) gl(() -> field(game.getrCastle(), "key")));

        Market mine = game.getMarket(true);
        Market computer = game.getMarket(false);
        Target gun = gl(() -> game.getlCastle().getGuns().getFirst());
        tap(gun);
        // cancel, ok, then the angle arrows -5 -1 +1 +5, then the powder arrows -5 -1 +1 +5
        List<BBButton> buttons = gl(() -> findAll(BBButton.class, b -> b.getParent() == game.getGunBox()));
        tap(buttons.get(2));
        tap(buttons.get(9));
        frames(15); // the gun turns to its new angle
        int bullets = gl(() -> count(mine, Market.BULLET));
        int computerBullets = gl(() -> count(computer, Market.BULLET));
        int powder = gl(() -> count(mine, Market.GUNPOWDER));
        tap(buttons.get(1));
        // it set off centred on the muzzle and flies towards the computer
        assertTrue(gl(() -> (boolean) field(game.getBullet(), "isShot") && game.getBullet()
                .localToStageCoordinates(game.getBullet().getCenterPosition()).x > gun.getShotPosition().x + 5));
        assertEquals(-50, (int) gl(gun::getGunRotation)); // angle 40
        assertEquals(20, (int) gl(gun::getPowder));
        assertEquals(bullets - 1, (int) gl(() -> count(mine, Market.BULLET)));
        assertEquals(powder - 20, (int) gl(() -> count(mine, Market.GUNPOWDER)));
        // when the shot is over the computer fires, and then it is the player's turn again
        waitUntil(() -> count(computer, Market.BULLET) == computerBullets - 1 && game.isMyTurn());

        int credits = gl(() -> GameManager.getI().getPref().getCredits());
        gl(() -> {
            Target king = game.getrCastle().getKing(); // as Bullet does on a hit
            king.applyHit();
            game.applyHit(king);
        });
        waitUntil(() -> isShown(game.getGameOverBox()));
        // DUMMEL's key 1 + 1 + strength 3
        assertEquals(credits + 5, (int) gl(() -> GameManager.getI().getPref().getCredits()));
        gl(() -> label(text("winOffline0", "5")));
        goHome();
    }

    private static int count(Market market, int item) {
        return market.getInventory().get(item).getX();
    }

    private static Actor arrow(CastleSelectBox box, String picker, int index) {
        return gl(() -> findAll(BBButton.class, b -> b.getParent() == field(box, picker)).get(index));
    }
}
