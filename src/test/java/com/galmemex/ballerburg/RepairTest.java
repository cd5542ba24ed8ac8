package com.galmemex.ballerburg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.galmemex.ballerburg.core.Castle;
import com.galmemex.ballerburg.ui.Market;
import com.galmemex.ballerburg.ui.RepairBox;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.Server;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class RepairTest extends GameTest {

    /** Taps the castle at its own coordinates, through the input processor. */
    private static void tapCastle(Castle castle, float x, float y) {
        gl(() -> {
            Vector2 p = castle.localToScreenCoordinates(new Vector2(x, y));
            InputProcessor input = Gdx.input.getInputProcessor();
            input.touchDown((int) p.x, (int) p.y, 0, 0);
            input.touchUp((int) p.x, (int) p.y, 0, 0);
        });
        frames(2);
    }

    @Test
    void aBrickGoesOnlyIntoAFreeCellWithAHoleNeverOverATargetAndUsesOneStone() {
        goHome();
        gl(() -> {
            GameManager.getI().getPref().setCastleLKey(Castle.CASTLE_0);
            GameManager.getI().getPref().setAutoZoom(false);
        });
        // Castle 0's wall is solid at x 200..350, y 0..90; its king stands at x 120..158, y 3..55.
        Castle castle = gl(openGame(Server.PVP)::getlCastle);
        gl(() -> castle.applyBoom(castle.localToStageCoordinates(new Vector2(200, 40))));
        gl(() -> castle.getMarket().onClickMarketItem(Market.REPAIR));
        sleep(1000); // the hole opens, the camera zooms in and the repair box comes up
        RepairBox box = gl(castle::getRepairBox);
        assertEquals(20, box.numStones);
        assertEquals(0f, gl(() -> castle.getPixel(165, 60).a));

        // The 20x20 cell around (160, 60) lies in the hole and touches the king.
        tapCastle(castle, 160, 60);
        assertEquals(19, box.numStones);
        assertEquals("19", gl(() -> box.numStoneLabel.getText().toString()));
        assertNotEquals(0f, gl(() -> castle.getPixel(165, 60).a));

        // The king's pixels stay clear under the brick, so only the record of bricks refuses this.
        tapCastle(castle, 162, 58);
        tapCastle(castle, 340, 40); // solid wall, no transparent pixel
        tapCastle(castle, 140, 20); // wholly inside the king
        assertEquals(19, box.numStones);
        assertEquals("[[8,3]]", gl(() -> castle.getRepair().toString()));
        goHome();
    }
}
