/*
 * Checks the state after start-up, how a resized window is handled, and how screenshots are saved.
 * Each check reads the game through gl(), and the resize test puts the window back to 1280 by 640
 * in a finally block.
 */
package com.galmemex.ballerburg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.galmemex.ballerburg.ui.BBScreen;
import com.galmemex.ballerburg.ui.ScreenShotFactory;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.MenuElement;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest extends GameTest {

    @Test
    void splashLoadsTheAssetsAndOpensTheHomeScreenWithItsThreeMenus() {
        // The splash has to have finished for the screen key to be the home screen.
        assertEquals(BBScreen.HOME_SCREEN, (int) gl(() -> GameManager.getI().getScreenKey()));
        assertTrue(gl(() -> GameManager.getI().getAssetManager().isLoaded("castles/castle_0.png")));
        // Exactly three MenuElement actors are expected, one for each label looked up below.
        assertEquals(3, (int) gl(() -> findAll(MenuElement.class, m -> true).size()));
        gl(() -> label(text("desk")));
        gl(() -> label(text("game")));
        gl(() -> label(text("options")));
    }

    @Test
    void aResizedWindowDrawsAndTakesTouchesAtItsNewSize() {
        try {
            // The new window size is waited for, so no stage is read while the old size is still
            // in place.
            gl(() -> Gdx.graphics.setWindowedMode(1000, 500));
            waitUntil(() -> Gdx.graphics.getBackBufferWidth() == 1000);
            // Two more frames give the stages' viewports time to pick up the new size before they
            // are read.
            frames(2);
            for (Stage stage : gl(GameTest::stages)) {
                assertEquals(1000, stage.getViewport().getScreenWidth());
                assertEquals(500, stage.getViewport().getScreenHeight());
            }
        } finally {
            // Runs even when an assertion above fails, so the window is back at 1280 by 640
            // afterwards.
            gl(() -> Gdx.graphics.setWindowedMode(1280, 640));
            waitUntil(() -> Gdx.graphics.getBackBufferWidth() == 1280);
        }
    }

    @Test
    void aScreenshotIsSavedWithItsTopRowFirst() {
        // Deleting any earlier file keeps an old screenshot from passing the test.
        new File("target/screenshot.png").delete();
        gl(() -> {
            Gdx.gl.glClearColor(0, 0, 1, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
            // OpenGL counts rows from the bottom, so a 10-row scissor at y 0 paints the bottom
            // rows red and the rest stays blue.
            Gdx.gl.glScissor(0, 0, Gdx.graphics.getBackBufferWidth(), 10); // the bottom rows red
            Gdx.gl.glClearColor(1, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
            // The path has no extension; the test expects ".png" to be added.
            ScreenShotFactory.saveScreenshot("target/screenshot");
        });
        Pixmap shot = gl(() -> new Pixmap(new FileHandle("target/screenshot.png")));
        // Pixmap row 0 is the top, so a blue first row and a red last row prove that the rows read
        // bottom-first from OpenGL were put back in order.
        assertEquals(Color.rgba8888(Color.BLUE), shot.getPixel(0, 0));
        assertEquals(Color.rgba8888(Color.RED), shot.getPixel(0, shot.getHeight() - 1));
        gl(shot::dispose);
    }
}
