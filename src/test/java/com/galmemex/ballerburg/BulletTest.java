/*
 * Both tests drive a live PVP game on the render thread. The first paints castle pixels and moves
 * the bullet by hand to check what checkCollision reports: hits, erasing, a gun's hit-box edge,
 * immunity and leaving the stage. The second edits ParameterBox's fields and checks what fadeOut
 * applies to Bullet's statics, cursor taps and reset.
 */
package com.galmemex.ballerburg;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.galmemex.ballerburg.core.Bullet;
import com.galmemex.ballerburg.core.Castle;
import com.galmemex.ballerburg.core.GameScreenActor;
import com.galmemex.ballerburg.core.Target;
import com.galmemex.ballerburg.ui.BBTextField;
import com.galmemex.ballerburg.ui.ParameterBox;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.Server;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BulletTest extends GameTest {

    @Test
    void aBulletErasesTheSolidPixelsItMeetsAndHitsTargetsByTheirHitBox() {
        GameScreenActor game = openGame(Server.PVP);
        gl(() -> {
            Bullet bullet = game.getBullet();
            Castle castle = game.getrCastle();
            int size = (int) bullet.getWidth();
            // Leaves this castle as the only thing the bullet can hit.
            bullet.clearTargets();
            bullet.addTarget(castle);
            // Stage position of castle pixel (100, 100), the corner of the square paint fills, so
            // the bullet lies exactly over it.
            Vector2 spot = castle.localToStageCoordinates(new Vector2(100, 100));

            // Transparent pixels are not solid: no hits and no target.
            paint(castle, size, Color.CLEAR);
            place(bullet, spot.x, spot.y);
            Bullet.Hit hit = bullet.checkCollision();
            assertEquals(0, hit.getNumHits());
            assertNull(hit.getTarget());

            paint(castle, size, new Color(1, 0, 0, 0.1f)); // faint, yet solid
            // The expected count is the bullet's own fully opaque pixels over the painted square.
            int solid = 0;
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    solid += bullet.getPixel(x, y).a == 1 ? 1 : 0;
                }
            }
            assertEquals(solid, bullet.checkCollision().getNumHits());
            assertEquals(0, bullet.checkCollision().getNumHits()); // those pixels are gone

            Target gun = castle.getGuns().getFirst(); // a right gun: no hit in its right 10 units
            bullet.clearTargets();
            bullet.addTarget(gun);
            Vector2 box = gun.getHitStageVector();
            // With box.x at 500 and a hit width of 30, x 530 lies just past the box and misses
            // while 529 hits, so the right edge is exclusive.
            place(bullet, box.x + gun.getHitWidth(), box.y);
            assertNull(bullet.checkCollision().getTarget());
            place(bullet, box.x + gun.getHitWidth() - 1, box.y);
            assertSame(gun, bullet.checkCollision().getTarget());
            gun.setImmunityTrue(1); // as the firing gun is
            assertNull(bullet.checkCollision().getTarget());

            // An x of -1 is left of the stage, which checkCollision reports as out.
            place(bullet, -1, box.y);
            assertTrue(bullet.checkCollision().isOut());
        });
        goHome();
    }

    @Test
    void theParameterBoxAppliesItsValuesOnCloseWithGravityDownAndItsResetIsKept() {
        GameScreenActor game = openGame(Server.PVP);
        ParameterBox box = gl(() -> game.setToCenter(game.addBBActor(new ParameterBox()))); // as a test build adds it
        @SuppressWarnings("unchecked")
        List<BBTextField> fields = (List<BBTextField>) field(box, "textFields");
        gl(() -> {
            box.fadeIn();
            assertEquals("600", fields.get(0).getText());
            fields.get(0).setText("100");
            fields.get(1).setText("99999999999"); // more than an int holds: not taken
            box.fadeOut();
            // The typed 100 is applied with its sign turned, so gravity pulls down.
            assertEquals(-100f, Bullet.GRAVITY);
            // The field that did not parse leaves the speed at its original value.
            assertEquals(Bullet.MAX_V_ORIG, Bullet.MAX_V);
            box.fadeIn();
        });
        BBTextField gravity = fields.get(0); // a tap beside a field puts the cursor at that side
        // Tapping 20 px right of the field puts the cursor after the last of the 3 characters of
        // "100", at position 3.
        tap(gravity, gravity.getWidth() + 20, gravity.getHeight() / 2);
        assertEquals(3, (int) gl(() -> gravity.getTextField().getCursorPosition()));
        tap(gravity, -20, gravity.getHeight() / 2);
        assertEquals(0, (int) gl(() -> gravity.getTextField().getCursorPosition()));
        // Reset puts 600 back in the field; the fadeOut after it applies the original gravity and
        // stores 600.
        tap(gl(() -> label("reset")));
        gl(() -> {
            assertEquals("600", fields.get(0).getText());
            box.fadeOut();
            assertEquals(Bullet.GRAVITY_ORIG, Bullet.GRAVITY);
            assertEquals(600, GameManager.getI().getPref().getGravity());
        });
        goHome();
    }

    /** Fills the square at (100, 100) of the castle. */
    private static void paint(Castle castle, int size, Color color) {
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                castle.setPixel(100 + x, 100 + y, color);
            }
        }
    }

    private static void place(Bullet bullet, float stageX, float stageY) {
        // setPosition works in the parent's coordinates, so the stage point is converted first,
        // and it becomes the bullet's lower-left corner.
        Vector2 local = bullet.getParent().stageToLocalCoordinates(new Vector2(stageX, stageY));
        bullet.setPosition(local.x, local.y);
    }
}
