package com.galmemex.ballerburg;

import com.galmemex.ballerburg.ui.BBScreen;
import com.galmemex.ballerburg.util.GameListener;
import com.galmemex.ballerburg.util.GameManager;

/**
 * The libGDX application: sets up the GameManager with the platform's listener and opens the
 * splash screen.
 */
public class Game extends com.badlogic.gdx.Game {

    private GameListener gameListener;

    public Game(GameListener gameListener) {
        this.gameListener = gameListener;
    }

    @Override
    public void create() {
        GameManager.getI().init(this, gameListener);
        gameListener.initCore();
        setScreen(new BBScreen(BBScreen.SPLASH_SCREEN));
    }

    @Override
    public void dispose() {
        super.dispose();
        GameManager.getI().dispose();
    }
}
