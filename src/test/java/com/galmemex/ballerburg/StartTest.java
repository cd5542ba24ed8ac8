package com.galmemex.ballerburg;

import com.galmemex.ballerburg.ui.BBScreen;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.MenuElement;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest extends GameTest {

    @Test
    void splashLoadsTheAssetsAndOpensTheHomeScreenWithItsThreeMenus() {
        assertEquals(BBScreen.HOME_SCREEN, (int) gl(() -> GameManager.getI().getScreenKey()));
        assertTrue(gl(() -> GameManager.getI().getAssetManager().isLoaded("castles/castle_0.png")));
        assertEquals(3, (int) gl(() -> findAll(MenuElement.class, m -> true).size()));
        gl(() -> label(text("desk")));
        gl(() -> label(text("game")));
        gl(() -> label(text("options")));
    }
}
