/*
 * Drives the shop box and checks how the saved credit count changes: a paid package answered as
 * cancelled leaves it as it was, the free row adds two, and an unknown voucher shows the voucher
 * error and adds nothing. Each test opens the shop the same way, from the home screen through the
 * game menu. The credits are read from the preferences before and after each action.
 */
package com.galmemex.ballerburg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galmemex.ballerburg.ui.BBLabel;
import com.galmemex.ballerburg.ui.ShopBox;
import com.galmemex.ballerburg.util.GameManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ShopTest extends GameTest {

    @AfterAll
    static void leave() {
        // Leaves the app on the home screen after the last test, even if a test stopped somewhere
        // else.
        goHome();
    }

    @Test
    void aCreditPackageAnsweredUnpaidLeavesTheCreditsAsTheyWere() {
        ShopBox shop = openShop();
        // The private black actor is read through field(), since the box gives no other way to see
        // whether it is dimmed.
        Actor black = gl(() -> (Actor) field(shop, "black"));
        int credits = credits();
        // The row is found by its shown text, so a change to the shopCredit wording or its
        // argument breaks this lookup.
        BBLabel row0 = gl(() -> label(text("shopCredit", "100")));
        // The purchase dims the box at once; the billing stand-in answers cancelled a frame later.
        assertTrue(gl(() -> {
            touch(row0);
            return black.isVisible();
        }));
        // Three frames give the posted cancel time to run before the box is checked again.
        frames(3);
        assertFalse(gl(black::isVisible));
        assertEquals(credits, credits());
    }

    @Test
    void theFreeRowAddsItsCreditsOnTheDesktop() {
        openShop();
        int credits = credits();
        tapText("freeShop");
        // The free row is expected to add exactly two credits and to show the credit change box.
        assertEquals(credits + 2, credits());
        assertTrue(gl(() -> isShown(GameManager.getI().getUIScreen().getCreditChangeBox())));
    }

    @Test
    void aVoucherThatDoesNotExistShowsTheVoucherError() {
        openShop();
        int credits = credits();
        tapText("voucher");
        gl(() -> { // typed on the keyboard, Enter closes it
            // Each character goes straight to the input processor; '\n' is the Enter that closes
            // the keyboard.
            for (char c : "NOSUCHCODE\n".toCharArray()) {
                Gdx.input.getInputProcessor().keyTyped(c);
            }
        });
        tap(gl(() -> (Actor) field(GameManager.getI().getUIScreen().getVoucherBox(), "ok")));
        // The voucher answer may arrive frames later, so the test polls for a shown error title
        // instead of asserting at once.
        waitUntil(() -> !findAll(BBLabel.class, l -> text("voucherErrorTitle").equals(l.getText()) && isShown(l)).isEmpty());
        gl(() -> label(text("voucherErrorBody")));
        assertEquals(credits, credits());
    }

    private static ShopBox openShop() {
        goHome();
        tapText("game");
        // Only a label that is shown counts, since get(0) would otherwise take the first "shop"
        // text anywhere in the tree.
        tap(gl(() -> findAll(BBLabel.class, l -> text("shop").equals(l.getText()) && isShown(l)).get(0)));
        ShopBox shop = gl(() -> GameManager.getI().getUIScreen().getShopBox());
        assertTrue(gl(() -> isShown(shop)));
        return shop;
    }

    private static int credits() {
        return gl(() -> GameManager.getI().getPref().getCredits());
    }

    /** A tap as tap() gives it, for use inside gl(). */
    private static void touch(Actor actor) {
        // The centre is taken in the actor's own coordinates and turned into screen coordinates,
        // which is what touch events expect.
        Vector2 p = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        InputProcessor input = Gdx.input.getInputProcessor();
        // A scene2d click needs both touchDown and touchUp at the same point; pointer 0 and button
        // 0 are the first finger or the left button.
        input.touchDown((int) p.x, (int) p.y, 0, 0);
        input.touchUp((int) p.x, (int) p.y, 0, 0);
    }
}
