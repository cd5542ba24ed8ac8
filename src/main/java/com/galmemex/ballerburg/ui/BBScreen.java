/*
 * Builds one of three screen layouts from an integer key, stacks its scene2d stages and drives
 * input, drawing, pausing and teardown through them. The constructor first makes the online server
 * leave the lobby and clears every server's listeners. It then creates the stages, registers the
 * key and actor with GameManager, and calls initInput last, because the multiplexer can only add
 * stages that already exist. render draws stages in insertion order, while input reaches them in
 * reverse order. pause stores a timestamp that resume turns into seconds, which render adds once
 * to the game actor's delta.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.galmemex.ballerburg.core.GameScreenActor;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.Server;

import java.util.LinkedList;

public class BBScreen implements Screen {

    /**
     * Keys that pick which actor and stages the constructor builds; the same key goes to
     * GameManager.setScreen and is compared again in pause, render and resume.
     */
    public static int SPLASH_SCREEN = 0;
    public static int HOME_SCREEN = 1;
    public static int GAME_SCREEN = 2;
    /**
     * Static counter that dispose resets and recursivelyDispose increments for each BBActor it
     * disposes; it is only read for the log line.
     */
    private static int numDispose;

    private ScreenActor screenActor;

    protected LinkedList<Stage> stages;
    private int key;

    private float time;
    /**
     * Seconds between ad reloads: render adds each delta to time and reloads both ads once time
     * exceeds this, so at 60 fps that happens roughly every 600 frames.
     */
    private float adCheckTime = 10;
    /**
     * Seconds spent paused, set by resume and consumed by the next render, which then sets it back
     * to 0.
     */
    private float pauseTime = 0;
    /**
     * Millisecond timestamp taken in pause; 0 means pause has not run yet.
     */
    private long enterPause = 0;
    private boolean isPause;

    private boolean isKeyboardVisible;

    public BBScreen(int key) {
        this.key = key;

        // Leaving the lobby and clearing every server's listeners stops the previous screen's
        // actors from receiving server events before the new actors are built.
        GameManager.getI().getOnlineServer().leaveLobby();
        for (Server server : GameManager.getI().getAllServer()) {
            server.clearServerListeners();
        }

        stages = new LinkedList<>();

        isPause = false;

        Stage onlineStage = null;
        screenActor = null;
        if (key == SPLASH_SCREEN) {
            screenActor = new SplashScreen();

            onlineStage = addExtendStage();
            BBLogger.event("SPLASH_SCREEN", "appOpen", GameManager.getI().getPref().getAppOpen() + "");

        } else if (key == GAME_SCREEN) {
            // The game screen gets two stages: this one holds the game actor and the server
            // overlays, and the UI stage added next is drawn above it and receives input before
            // it.
            onlineStage = addExtendStage();

            Stage uiStage = addExtendStage();

            screenActor = new GameScreenActor();
            BBActor uiActor = ((GameScreenActor) screenActor).getUiActor();
            // The UI actor gets the same vertical pad offset as the screen actor.
            uiActor.setY(GameManager.getI().getPadY());
            uiStage.addActor(uiActor);

            if (GameManager.getI().getServer().getKey() == Server.ONLINE) {
                BBLogger.event("GAME_SCREEN_ONLINE");
            } else if (GameManager.getI().getServer().getKey() == Server.CVC) {
                BBLogger.event("GAME_SCREEN_OFFLINE_CVC");
            } else if (GameManager.getI().getServer().getKey() == Server.PVC) {
                BBLogger.event("GAME_SCREEN_OFFLINE_PVC");
            } else if (GameManager.getI().getServer().getKey() == Server.PVP) {
                BBLogger.event("GAME_SCREEN_OFFLINE_PVP");
            }
        } else if (key == HOME_SCREEN) {
            BBLogger.event("HOME_SCREEN");
            onlineStage = addExtendStage();
            screenActor = new HomeScreenActor();
        }

        GameManager.getI().setScreen(key);
        GameManager.getI().setScreenActor(screenActor);

        screenActor.setY(GameManager.getI().getPadY());

        onlineStage.addActor(screenActor);

        // The server's repeat and reconnect actors are added after the screen actor, so within
        // this stage they draw above it.
        onlineStage.addActor(GameManager.getI().getOnlineServer().getRepeatActor());
        onlineStage.addActor(GameManager.getI().getOnlineServer().getReconnectActor());

        initInput();
    }

    /**
     * FillViewport fills the window and may crop the world, while ExtendViewport keeps the whole
     * world visible by extending one axis. Both kinds share GameManager's batch, and a stage given
     * a batch does not dispose it.
     */
    public Stage addFillStage() {
        stages.add(new Stage(new FillViewport(GameManager.getI().getWorldWidth(),
                GameManager.getI().getWorldHeight()),
                GameManager.getI().getBatch()));

        return stages.getLast();
    }

    public Stage addExtendStage() {
        Stage stage = new Stage(new ExtendViewport(GameManager.getI().getWorldWidth(),
                GameManager.getI().getWorldHeight()),
                GameManager.getI().getBatch());
        stages.add(stage);
        return stages.getLast();
    }

    public void initInput() {
        // Catching the back key keeps Android from closing the activity, so keyDown receives BACK.
        Gdx.input.setCatchBackKey(true);
        InputMultiplexer multiplexer = new InputMultiplexer();
        GestureDetector gestureDetector = new GestureDetector(new GestureDetector.GestureAdapter() {
            @Override
            public boolean tap(float x, float y, int count, int button) {

                // Returning false consumes nothing, so the tap still reaches the later processors.
                return false;
            }
        });
        multiplexer.addProcessor(gestureDetector);

        InputAdapter inputAdapter = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                BBLogger.i("keycode = " + keycode);
                if (keycode == Input.Keys.BACK) {
                    BBLogger.i("back");
                    screenActor.back();
                }
                // Returning false lets the stages still see the key after the back action.
                return false;
            }
        };
        multiplexer.addProcessor(inputAdapter);

        // Any touch on the game screen zooms out of the castle, but only when auto-zoom is on, a
        // castle is zoomed in and no repair is running. Returning false passes the touch on to the
        // stages.
        gestureDetector = new GestureDetector(new GestureDetector.GestureAdapter() {
            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {
                BBLogger.i("touch down " + x + ", " + y);

                // if zoomed in, zoom out
                if (GameManager.getI().getScreenKey() == BBScreen.GAME_SCREEN
                        && GameManager.getI().getPref().isAutoZoom()
                        && GameManager.getI().isZoomedInCastle()
                        && !GameManager.getI().isRepairCastle()) {
                    GameManager.getI().getGameScreenActor().zoomOutCastle();
                }

                return false;
            }
        });
        multiplexer.addProcessor(gestureDetector);

        // Stages are added in reverse, so the last-added stage, which is drawn on top, gets events
        // first; on the game screen the UI stage comes before the online stage.
        for (int i = stages.size() - 1; i >= 0; i--) {
            multiplexer.addProcessor(stages.get(i));
        }
        Gdx.input.setInputProcessor(multiplexer);
    }

    /**
     * Walks each stage's actor tree disposing BBActors, then disposes the stage itself. hide calls
     * this, so leaving the screen tears it down.
     */
    @Override
    public void dispose() {
        BBLogger.i("dispose screen");
        numDispose = 0;
        for (Stage stage : stages) {
            disposeRoot(stage.getRoot());
            stage.dispose();
        }
        BBLogger.i("num dispose = " + numDispose);
    }

    public void disposeRoot(Group rootGroup) {
        if (rootGroup != null) {
            recursivelyDispose(rootGroup);
        }
    }

    /**
     * Depth-first walk. A BBActor whose isChildDispose is false is neither disposed nor descended
     * into, which keeps its whole subtree alive. Other groups are descended but not disposed, and
     * children that are not groups are skipped.
     */
    public static void recursivelyDispose(Group group) {
        if (group == null) {
            return;
        }
        boolean disposeChilds = true;
        if (group instanceof BBActor) {
            disposeChilds = ((BBActor) group).isChildDispose();
            if (disposeChilds) {
                numDispose++;
                ((BBActor) group).dispose();
            }
        }
        if (group.hasChildren() && disposeChilds) {

            for (Actor child : group.getChildren()) {

                if (child instanceof Group) {
                    recursivelyDispose((Group) child);
                }
            }
        }
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void pause() {
        isPause = true;

        enterPause = System.currentTimeMillis();
        // The game screen keeps its online subscription unless the game is over; every other
        // screen unsubscribes and leaves the lobby.
        if (key == GAME_SCREEN) {
            ((GameScreenActor) screenActor).onPause();
            if (((GameScreenActor) screenActor).isGameOver()) {
                GameManager.getI().getOnlineServer().unsubscribe();
            }
        } else {
            GameManager.getI().getOnlineServer().unsubscribe();
            GameManager.getI().getOnlineServer().leaveLobby();
        }
    }

    @Override
    public void render(float delta) {

        // While paused, the screen is neither cleared nor redrawn.
        if (isPause) {
            return;
        }

        time += delta;

        if (time > adCheckTime) {
            time = 0;
            GameManager.getI().getGameListener().reloadRewardAd();
            GameManager.getI().getGameListener().reloadInterstitialAd();
        }

        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        for (Stage stage : stages) {
            // Each stage applies its own viewport before acting and drawing, because the stages
            // share one batch.
            stage.getViewport().apply();
            stage.act(delta);

            stage.draw();
        }
        // The paused time reaches only onPauseAct, not stage.act. For example, after a 3.5 s pause
        // and a 0.016 s frame, onPauseAct gets 3.516. On other screens the value is simply
        // dropped.
        if (pauseTime != 0) {
            delta += pauseTime;
            pauseTime = 0;
        }
        if (key == GAME_SCREEN) {
            ((GameScreenActor) screenActor).onPauseAct(delta);
        }
    }

    @Override
    public void resize(int width, int height) {
        for (Stage stage : stages) {
            stage.getViewport().update(width, height);
        }
    }

    @Override
    public void resume() {

        // A resume without an earlier pause stamps now, so pauseTime comes out as 0.
        if (enterPause == 0) {
            enterPause = System.currentTimeMillis();
        }
        pauseTime = (System.currentTimeMillis() - enterPause) / 1000f;

        isPause = false;
        GameManager.getI().getOnlineServer().reconnectWithServer();
        if (key == HOME_SCREEN) {
            GameManager.getI().getOnlineServer().reconnectWithServer();
        }
    }

    /**
     * Left empty because all setup happens in the constructor.
     */
    @Override
    public void show() {

    }

    public int getKey() {
        return key;
    }
}
