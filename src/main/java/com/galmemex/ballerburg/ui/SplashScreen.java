/*
 * Shows the splash image while the queued boot and game assets load, then switches to the home
 * screen once loading is done.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.galmemex.ballerburg.util.GameManager;

public class SplashScreen extends ScreenActor {
    private Texture bgTexture;
    private boolean isSetToHome = false;

    private boolean isFirstFrame = true;
    public SplashScreen() {
        super(ScreenActor.SPLASH);
        GameManager.getI().getAssetManager().loadBoot();
        GameManager.getI().getAssetManager().loadAssets();
        bgTexture = GameManager.getI().getAssetManager().getTexture("boot/splash.jpg");

        Image bg = new Image(bgTexture);
        addActor(bg);
        setToCenter(bg);

    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The first act skips update(), so the first frame is spent only on the splash before
        // loading work starts.
        if(isFirstFrame){
            isFirstFrame = false;
        }else {
            // isSetToHome keeps the switch to a single call, since update() can report finished on
            // every later frame.
            if (GameManager.getI().getAssetManager().update() && !isSetToHome) {
                isSetToHome = true;
                GameManager.getI().getAssetManager().unloadBoot();
                GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.HOME_SCREEN));
            }
        }
    }
}
