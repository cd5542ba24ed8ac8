/*
 * Checks the left market of a two-player game: purchases, the king's audience box and the tax
 * cycle. openGame fixes castle 0 and turns capitulation off before opening a PVP game, then caches
 * the game, its left market and its left castle in fields. Every test must call openGame before
 * using item or hit. Items are the market's inventory tuples, and X holds the amount. hit
 * reproduces a bullet impact by marking the target first and then telling the game.
 */
package com.galmemex.ballerburg;

import com.galmemex.ballerburg.core.Castle;
import com.galmemex.ballerburg.core.GameScreenActor;
import com.galmemex.ballerburg.core.Target;
import com.galmemex.ballerburg.ui.BBLabel;
import com.galmemex.ballerburg.ui.GenericBox;
import com.galmemex.ballerburg.ui.Market;
import com.galmemex.ballerburg.ui.Tuple;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The left market of a two-player game on castle 0: money 400 (cap 3x2 x 150), 2 guns, 1 flag,
 * powder 180 (cap 3x2 x 30), 200 people.
 */
class MarketTest extends GameTest {

    /**
     * Null until openGame runs, then shared by item and hit.
     */
    private GameScreenActor game;
    private Market market;
    private Castle castle;

    private void openGame() {
        goHome();
        gl(() -> {
            // Set before the game opens, so that the new game reads them; the numbers in the class
            // comment are for castle 0.
            GameManager.getI().getPref().setCastleLKey(Castle.CASTLE_0);
            GameManager.getI().getPref().setCapitulation(false);
        });
        game = openGame(Server.PVP);
        market = gl(() -> game.getMarket(true));
        castle = gl(() -> game.getlCastle());
    }

    @AfterEach
    void home() {
        goHome();
    }

    /**
     * Returns the market's own tuple, so setX on it changes the market's stock, which the later
     * tests rely on.
     */
    private Tuple<Integer> item(int id) {
        return market.getInventory().get(id);
    }

    /** A bullet hitting the target, as Bullet.act reports it. */
    private void hit(Target target) {
        // The target is marked hit before the game hears of it, in the same order as a bullet.
        target.applyHit();
        game.applyHit(target);
    }

    @Test
    void aPurchaseNeedsMoneyStopsAtItsCapRestoresAHitItemAndIsRecorded() {
        openGame();
        @SuppressWarnings("unchecked")
        Map<Integer, Integer> prices = (Map<Integer, Integer>) field(market, "prices");
        // All steps run in one gl block, so no frame passes between the clicks.
        gl(() -> {
            // Both guns stand and the powder store is full: nothing is sold.
            market.onClickMarketItem(Market.GUN);
            market.onClickMarketItem(Market.GUNPOWDER);
            // 400 is unchanged: both refused clicks cost nothing.
            assertEquals(400, (int) item(Market.MONEY).getX());
            assertEquals(180, (int) item(Market.GUNPOWDER).getX());

            Target flag = castle.getFlag();
            hit(flag);
            // The hit flag drops the flag count from 1 to 0.
            assertEquals(0, (int) item(Market.FLAG).getX());
            market.onClickMarketItem(Market.FLAG);
            // With 400 money, buying the flag leaves 400 minus its price.
            assertEquals(400 - prices.get(Market.FLAG), (int) item(Market.MONEY).getX());
            assertEquals(1, (int) item(Market.FLAG).getX());
            assertFalse(flag.isHit());

            // A gun costs more than the money left.
            Target gun = castle.getGuns().get(0);
            // The hit takes the gun count from 2 to 1.
            hit(gun);
            market.onClickMarketItem(Market.GUN);
            // The gun is refused: the count stays 1 and the gun is still hit.
            assertEquals(1, (int) item(Market.GUN).getX());
            assertTrue(gun.isHit());

            // Writing 4000 into the tuple gives the market enough money for the gun.
            item(Market.MONEY).setX(4000);
            market.onClickMarketItem(Market.GUN);
            assertEquals(2, (int) item(Market.GUN).getX());
            assertFalse(gun.isHit());

            // Only five shaft towers are sold.
            for (int i = 0; i < 6; i++) {
                // Six clicks are made, but only five are sold.
                market.onClickMarketItem(Market.HEADFRAME);
            }
            assertEquals(5, castle.getNumHeadFrames());
            // 4000 minus one gun and five shaft towers is what remains.
            assertEquals(4000 - prices.get(Market.GUN) - 5 * prices.get(Market.HEADFRAME), (int) item(Market.MONEY).getX());
            // Every click, refused or not, in item ids: GUN 2, GUNPOWDER 4, FLAG 3, HEADFRAME 1.
            assertEquals("[2,4,3,2,2,1,1,1,1,1,1]", market.getMarketActions().toString());
        });
    }

    @Test
    void theKingSpeaksInHisBoxAndItsAudienceButtonClosesIt() {
        // Auto zoom is turned off before openGame, so the game opens with it off.
        gl(() -> GameManager.getI().getPref().setAutoZoom(false));
        openGame();
        tap(gl(() -> castle.getKing()));
        GenericBox kingBox = gl(() -> game.getKingBox());
        assertTrue(gl(() -> isShown(kingBox)));
        // Only the heading has to be found; the label returned is not used.
        gl(() -> label(text("audienzHeading")));
        BBLabel button = gl(() -> label(text("audienzButton")));
        // The king's box is built without an ok field.
        assertNull(gl(() -> field(kingBox, "ok"))); // no yes and no
        tap(button);
        // The box closes after the tap, so the test waits rather than checking once.
        waitUntil(() -> !isShown(kingBox));
    }

    @Test
    void taxBringsIncomeUpToTheMoneyCapAndDrivesPeopleAwayUntilTheGameEnds() {
        openGame();
        gl(() -> {
            // Tax above 65 yields as 130 - tax: 200 people * 50 / (101..150).
            market.applyTax(80);
            market.calcMarket();
            int money = item(Market.MONEY).getX();
            assertTrue(money >= 400 + 66 && money <= 400 + 99, "money " + money);
            assertTrue(item(Market.PEOPLE).getX() < 200);

            // The cap is 3x2 x 150 = 900, so 899 plus any income ends at 900.
            item(Market.MONEY).setX(899);
            market.calcMarket();
            assertEquals(900, (int) item(Market.MONEY).getX());

            // At tax 100 each turn must lose people.
            market.applyTax(100);
            // The loop runs at most 30 turns and stops at the first turn the game is over.
            for (int turn = 0; turn < 30 && !game.isGameOver(); turn++) {
                int people = item(Market.PEOPLE).getX();
                market.calcMarket();
                assertTrue(item(Market.PEOPLE).getX() < people);
            }
            assertTrue(game.isGameOver());
        });
        // Two frames let the end of the game appear before its text is looked up.
        frames(2);
        // The loss text is filled with the left player's name.
        gl(() -> label(text("loose2", GameManager.getI().getServer().getlName())));
    }
}
