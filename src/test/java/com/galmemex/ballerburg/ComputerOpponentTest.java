package com.galmemex.ballerburg;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.galmemex.ballerburg.core.Bullet;
import com.galmemex.ballerburg.core.Castle;
import com.galmemex.ballerburg.core.GameScreenActor;
import com.galmemex.ballerburg.core.Target;
import com.galmemex.ballerburg.ui.AISelectBox;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.Server;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ComputerOpponentTest extends GameTest {

    @Test
    void theComputersKeyDecidesWhatItAimsAt() {
        gl(() -> {
            GameManager.getI().getPref().setCastleLKey(0);
            GameManager.getI().getPref().setComRKey(AISelectBox.DUMMEL);
            GameManager.getI().getPref().setComRStrength(3); // the narrowest spread
        });
        GameScreenActor game = openGame(Server.PVC);
        Castle mine = game.getlCastle();

        float[] shot = computerShot(game); // DUMMEL goes for the money first
        assertTrue(aimsAt(shot, mine.getMoney().getTargets().getFirst()));
        assertFalse(aimsAt(shot, mine.getKing()));

        waitUntil(game::isMyTurn);
        gl(() -> GameManager.getI().getPref().setComRKey(AISelectBox.RUEPEL));
        assertTrue(aimsAt(computerShot(game), mine.getKing()));
        goHome();
    }

    /**
     * Passes the turn as the player's "done" does and takes the computer's shot as it leaves the
     * gun: start x, y and velocity x, y.
     */
    private static float[] computerShot(GameScreenActor game) {
        float[] shot = new float[4];
        gl(() -> {
            game.clickNextMe();
            Bullet bullet = game.getBullet();
            // queued after the computer's move on the same actor, so it runs in the frame the shot starts
            game.getServer().getActor().addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    if (!(boolean) field(bullet, "isShot")) {
                        return false;
                    }
                    Vector2 start = bullet.localToStageCoordinates(bullet.getCenterPosition());
                    Vector2 velocity = (Vector2) field(bullet, "velocity");
                    shot[0] = start.x;
                    shot[1] = start.y;
                    shot[2] = velocity.x;
                    shot[3] = velocity.y;
                    return true;
                }
            });
        });
        waitUntil(() -> shot[3] != 0);
        return shot;
    }

    /** Whether the lob comes down within the target's width at the height of its centre. */
    private static boolean aimsAt(float[] shot, Target target) {
        return gl(() -> {
            Vector2 centre = target.localToStageCoordinates(target.getCenterPosition());
            float g = -Bullet.GRAVITY;
            float t = (float) (Math.sqrt(2 * g * (shot[1] - centre.y) + shot[3] * shot[3]) + shot[3]) / g;
            return Math.abs(shot[0] + shot[2] * t - centre.x) <= target.getWidth() / 2 + 1;
        });
    }
}
