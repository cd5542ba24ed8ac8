/*
 * Runs one two-castle artillery match on a scene2d screen. The constructor shows a loading box and
 * defers init to the next frame; init builds the mountain, castles, markets, bullet and UI,
 * registers a server listener, and defers resetGame one more frame. Turns alternate through
 * updateControl, reached from onShotDone, clickNextMe and clickNextYou, and each call increments
 * numMove. "Me" and "you" map to the left or right castle through isMyLeft, while isMyTurn picks
 * the active side. The server from GameManager supplies seeds, side assignment and remote shots,
 * and the isGameOver flag makes onShotDone, updateControl, the listener and giveUp ignore events
 * once a match has ended.
 */
package com.galmemex.ballerburg.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.actions.RunAction;
import com.galmemex.ballerburg.ui.BBActor;
import com.galmemex.ballerburg.ui.BBActorListener;
import com.galmemex.ballerburg.ui.BBButton;
import com.galmemex.ballerburg.ui.BBLabel;
import com.galmemex.ballerburg.ui.Box;
import com.galmemex.ballerburg.ui.GameOverBox;
import com.galmemex.ballerburg.ui.GenericBox;
import com.galmemex.ballerburg.ui.GunBox;
import com.galmemex.ballerburg.ui.Market;
import com.galmemex.ballerburg.ui.ParameterBox;
import com.galmemex.ballerburg.ui.PlayerBox;
import com.galmemex.ballerburg.ui.RepairBox;
import com.galmemex.ballerburg.ui.ScreenActor;
import com.galmemex.ballerburg.ui.UIScreen;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.OfflineServer;
import com.galmemex.ballerburg.util.OnlineServer;
import com.galmemex.ballerburg.util.Server;
import com.galmemex.ballerburg.util.ServerListener;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main game loop start with fire canon and consider repair
 */
public class GameScreenActor extends UIScreen {

    /**
     * Player codes passed to giveUp and stored in turnPlayer; giveUp treats ME as the local castle
     * and any other value as the opponent's.
     */
    public static int ME = 0;
    public static int YOU = 1;
    private Bullet bullet;
    /**
     * Pool of six explosions filled in init; getExplosion rotates through it, so six blasts can
     * play at once before one is reused.
     */
    private LinkedList<Explosion> explosions;
    private Mountain mountain;
    private Castle lCastle;
    private Castle rCastle;
    private BBLabel roundLabel;
    private Countdown countdown;
    private PlayerBox lPlayerBox, rPlayerBox;
    private GameOverBox gameOverBox;
    private GunBox gunBox;
    private Market lMarket;
    private Market rMarket;
    private GenericBox exitBox;
    private GenericBox yesNoBox;
    private GenericBox kingBox;
    private ParameterBox parameterBox;
    private BBButton exit;
    private BBButton connectButton;

    private CameraActor cameraActor;
    private RepairBox repairBox;

    /**
     * Counts updateControl calls since resetGame; the round label shows numMove / 2 taken before
     * the increment.
     */
    private int numMove;
    private boolean isMyTurn;
    /**
     * True when the local player owns the left castle; every my/your accessor resolves through it.
     */
    private boolean isMyLeft;

    private boolean isGameOver;

    private BBActor uiActor;

    /**
     * Boxes hidden and restored together by fadeOutUITemporary and fadeInUITemporary while the
     * repair view is open.
     */
    private LinkedList<BBActor> uiElements = new LinkedList<BBActor>();

    /**
     * Re-armed by every resetUserControl, so showWarningClickCastle shows an inventory warning at
     * most once per turn.
     */
    private boolean isWarningEnabled = false;
    /**
     * Seconds accumulated in onPauseAct; updateControl sets it back to zero at every turn change.
     */
    private float giveUpTime;
    private int turnPlayer;
    /**
     * Set by RECOVER_CONNECTION and cleared by any later game event; when the give-up timer
     * expires it decides whether the turn player or the local player forfeits.
     */
    private boolean currentStateIsRecovered;
    private boolean isOnline;

    private GenericBox loadingScreen;

    /**
     * Once GAME_OVER has arrived, a following LEFT_ROOM is no longer treated as the opponent
     * giving up.
     */
    private boolean waitForGameOver = false;

    public GameScreenActor() {
        super(ScreenActor.GAME);
        uiActor = new BBActor();

        // The loading box is created first so it can render while init runs on the next frame.
        loadingScreen = addBBActor(new GenericBox(Box.FULL_SCREEN_LOADING));
        setToCenter(loadingScreen);
        loadingScreen.fadeIn();

        // create the objects next frame and render a loading screen before
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

    }


    /**
     * Order matters here: each castle is linked both ways with its market and shares the mountain,
     * while seeds, positions and bullet targets are only set later in resetGame.
     */
    private void init() {

        cameraActor = new CameraActor();
        addActor(cameraActor);

        lMarket = new Market();
        setPositionCenter(lMarket);

        // The right market differs from the left only by a log call after calcMarket.
        rMarket = new Market() {
            @Override
            public void calcMarket() {
                super.calcMarket();
                BBLogger.i("eruihewuirhwei ");
            }
        };
        setPositionCenter(rMarket);

        mountain = new Mountain();
        // Places the mountain below the stage origin by the vertical padding plus the mountain's
        // own dy offset.
        mountain.setPosition(0, -GameManager.getI().getPadY() - mountain.getDy());
        // Only non-release builds add this double-tap; the parameter box is created under the same
        // condition at the end of init, hence the null check.
        if (!GameManager.getI().isRelease()) {
            mountain.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    super.tap(event, x, y, count, button);
                    if (count == 2) {
                        if (parameterBox != null) {
                            parameterBox.fadeIn();
                        }
                    }
                }
            });
        }
        lCastle = new Castle(lMarket, getServer().getLeftCastleId(), true);
        lCastle.setMountain(mountain);
        lMarket.setCastle(lCastle);
        rCastle = new Castle(rMarket, getServer().getRightCastleId(), false);
        rMarket.setCastle(rCastle);
        rCastle.setMountain(mountain);
        bullet = new Bullet();
        gunBox = new GunBox();
        setPositionCenter(gunBox);
        connectButton = setActorPosition(addTextButton(BBAssetManager.FONT_M, "connect"), getWidthH(), getHeight() + GameManager.getI().getPadY(), Align.top, 300, 100);
        // Remote events only matter while the match is running. A SHOT replays the opponent's turn
        // in order: hide their box, apply their market actions, tax and brick repairs, then skip
        // or fire. The inventory and castle are therefore updated before fireGun deducts the
        // bullet and powder.
        getServer().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String type, JSONObject data) {
                if (isGameOver) {
                    return;
                }
                if (type.equals(OnlineServer.SHOT)) {

                    getYourBox().fadeOut();
                    getYourMarket().applyAction(data.optJSONArray("marketActions"));

                    int tax = data.optInt("tax");
                    getYourMarket().applyTax(tax);

                    JSONArray brickPos = data.optJSONArray("repair");
                    getYourCastle().applyRepair(brickPos);

                    int targetId = data.optInt("id");
                    // An id of -1 is what clickNextMe sends for a skipped turn, so the receiver
                    // advances the turn without firing.
                    if (targetId == -1) {
                        clickNextYou();
                    } else {
                        int angle = data.optInt("angle");
                        // The power value travels under the "powder" key.
                        int power = data.optInt("powder");
                        Target target = getYourCastle().updateGun(targetId, angle, power);
                        fireGun(target);
                    }
                } else if (type.equals(OnlineServer.GIVE_UP_YOU)) {
                    // The perspective is swapped: the sender's "me" is the receiver's "you". The
                    // echo sent back by giveUp is ignored by the sender because its isGameOver is
                    // already set.
                    giveUp(ME);
                } else if (type.equals(OnlineServer.GIVE_UP_ME)) {
                    giveUp(YOU);
                } else if (type.equals(OnlineServer.GAME_OVER)) {
                    waitForGameOver = true;
                } else if (type.equals(OnlineServer.LEFT_ROOM)) {
                    // Leaving the room counts as the opponent giving up unless GAME_OVER came
                    // first. The early return also skips the recovered-flag reset below.
                    if (!waitForGameOver) {
                        giveUp(YOU);
                        return;
                    } else {
                        BBLogger.i("wait for game over skip left room");
                    }
                } else if (type.equals(OnlineServer.RECOVER_CONNECTION)) {
                    currentStateIsRecovered = true;
                } else if (type.equals(OnlineServer.CONNECTION_ERROR)) {
                    // A connection error is charged to the local player.
                    giveUp(ME);
                }
                // Any real game event means the state is no longer a freshly recovered connection.
                if (type.equals(OnlineServer.GAME_OVER) || type.equals(OnlineServer.LEFT_ROOM) || type.equals(OnlineServer.GIVE_UP_ME) || type.equals(OnlineServer.GIVE_UP_YOU) || type.equals(OnlineServer.SHOT)) {
                    currentStateIsRecovered = false;
                }

            }
        });
        lPlayerBox = new PlayerBox(true);
        lMarket.setPlayerBox(lPlayerBox);
        rPlayerBox = new PlayerBox(false);
        rMarket.setPlayerBox(rPlayerBox);
        // The same margin keeps both player boxes off the top corners, below the vertical padding.
        float pad1 = convertFromAtari(6);
        setActorPosition(addBBActor(lPlayerBox), pad1, getHeight() + GameManager.getI().getPadY() - pad1, Align.topLeft);
        setActorPosition(addBBActor(rPlayerBox), getWidth() - pad1, getHeight() + GameManager.getI().getPadY() - pad1, Align.topRight);

        explosions = new LinkedList<Explosion>();
        for (int i = 0; i < 6; i++) {
            explosions.add(new Explosion());
            addActor(explosions.getLast());
        }

        gameOverBox = new GameOverBox();
        setActorPosition(gameOverBox, getWidthH(), getHeight() + GameManager.getI().getPadY() - 20, Align.top);
        // The exit button only opens the confirmation box; exitBox is assigned a few lines later,
        // before any click can happen.
        exit = setSize(addButton("png/ui/exit"), 80, 80);
        exit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                exitBox.fadeIn();
            }
        });
        roundLabel = addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, "round 0");
        setSize(roundLabel, 260, 60);
        setActorPosition(roundLabel, getWidthH(), -GameManager.getI().getPadY() + 50, Align.bottom);
        exitBox = addBBActor(new GenericBox(Box.EXIT_GAME));
        setToCenter(exitBox);
        kingBox = addBBActor(new GenericBox(Box.KING_BOX));
        setToCenter(kingBox);

        // Scene2d draws children in insertion order, so the mountain lies behind the bullet and
        // castles, and the markets and server actor come last.
        addActor(mountain);
        addActor(bullet);
        addActor(lCastle);
        addActor(rCastle);
        addActor(gunBox);
        addActor(gameOverBox);
        addActor(lMarket);
        addActor(rMarket);
        addActor(getServer().getActor());
        // The connect button is placed on top of the others but starts hidden.
        connectButton.toFront();
        connectButton.setVisible(false);

        // The repair box lives in the separate uiActor sized to the screen, not among the game
        // actors added above.
        uiActor.setSize(getWidth(), getHeight());
        repairBox = new RepairBox();
        uiActor.addActor(repairBox);

        uiElements.add(repairBox);
        uiElements.add(gameOverBox);
        uiElements.add(lPlayerBox);
        uiElements.add(rPlayerBox);
        uiElements.add(gunBox);

        // The loading box is raised above everything just added. The deferred resetGame then seeds
        // and lays out the scene while the box fades out.
        loadingScreen.toFront();
        // init and reset everything after initial render
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                loadingScreen.fadeOut();
                resetGame();
            }
        });
        // Fixed once at init; sendGameOverServer and onPauseAct read it instead of asking the
        // server each time.
        isOnline = getServer().getKey() == Server.ONLINE;
        countdown = addBBActor(new Countdown());
        setActorPosition(countdown, getWidthH(), getHeight() + GameManager.getI().getPadY() - 20, Align.top);
        yesNoBox = addBBActor(new GenericBox(Box.YES_NO_BOX));
        setToCenter(yesNoBox);
        // The debug parameter box exists only outside release builds, matching the mountain
        // double-tap.
        if (!GameManager.getI().isRelease()) {
            parameterBox = addBBActor(new ParameterBox());
            setToCenter(parameterBox);
        }
    }

    /**
     * Two moves make a round, so numMove 5 gives round 2 by integer division.
     */
    public int getRound() {
        return numMove / 2;
    }

    private void updatePlayerBoxMeYou() {
        lPlayerBox.setMe(isMyLeft);
        rPlayerBox.setMe(!isMyLeft);
    }


    public PlayerBox getYourBox() {
        return (PlayerBox) getYourActor(lPlayerBox, rPlayerBox);
    }


    public PlayerBox getMyBox() {
        return (PlayerBox) getMyActor(lPlayerBox, rPlayerBox);
    }

    public Castle getYourCastle() {
        return (Castle) getYourActor(lCastle, rCastle);
    }

    public Market getYourMarket() {
        return (Market) getYourActor(lMarket, rMarket);
    }

    public Market getMyMarket() {
        return (Market) getMyActor(lMarket, rMarket);
    }

    public Castle getMyCastle() {
        return (Castle) getMyActor(lCastle, rCastle);
    }

    /**
     * Returns the local player's side, for example rCastle when isMyLeft is false; getYourActor is
     * the mirror choice.
     */
    public Actor getMyActor(Actor left, Actor right) {
        return isMyLeft ? left : right;
    }

    public Actor getYourActor(Actor left, Actor right) {
        return isMyLeft ? right : left;
    }

    /**
     * Non-online modes randomise the start, while online play takes sides and seed from the
     * server. Both sides derive identical terrain from one seed with offsets 1 to 4, and the left
     * player always moves first. Castle widths go to the mountain before initMountain so the
     * plateaus fit them.
     */
    public void resetGame() {
        BBLogger.i("resetGame");
        if (getServer().getKey() != Server.ONLINE) {
            getServer().setRandomGameStart();
        }
        isMyLeft = getServer().isMyLeft();
        isMyTurn = isMyLeft;

        mountain.setSeed(getServer().getSeed());
        lCastle.setSeed(getServer().getSeed() + 1);
        rCastle.setSeed(getServer().getSeed() + 2);
        lMarket.setSeed(getServer().getSeed() + 3);
        rMarket.setSeed(getServer().getSeed() + 4);
        updatePlayerBoxMeYou();
        isGameOver = false;
        lPlayerBox.fadeOut();
        rPlayerBox.fadeOut();
        gameOverBox.fadeOut();
        gunBox.fadeOut();

        int pad = 10;
        mountain.setCastleWidth((int) lCastle.getWidth(), (int) rCastle.getWidth(), pad);

        mountain.initMountain();

        // Castles are reset and stood on the plateau heights only after the mountain exists.
        // Bullet targets are cleared and re-added so collisions use the freshly reset objects.
        lCastle.resetCastle();
        rCastle.resetCastle();
        lCastle.setPosition(5, mountain.getLeftPlateauHeight());
        // The right castle is anchored bottom-right at width minus 5, mirroring the left castle at
        // x = 5.
        rCastle.setPosition(getWidth() - 5, mountain.getRightPlateauHeight(), Align.bottomRight);
        bullet.clearTargets();
        bullet.addTarget(mountain);
        bullet.addTarget(lCastle);
        bullet.addTarget(rCastle);
        bullet.addTarget(lCastle.getAllTargets());
        bullet.addTarget(rCastle.getAllTargets());
        lMarket.initMarket();
        rMarket.initMarket();

        // After the reset the first two updateControl calls both label round 0 (0/2 and 1/2), and
        // the third labels round 1.
        numMove = 0;
        updateControl();

        // A computer-versus-computer server is started only after controls and the AI roles are
        // set up.
        if (getServer().getKey() == Server.CVC) {
            getServer().start();
        }
    }

    /**
     * By default the server's AI plays the opponent's castle and market and aims at mine. In CVC
     * the roles swap on my turn, so the AI drives whichever side is active; this runs on every
     * updateControl after the turn has flipped.
     */
    private void updateOfflineServer() {
        getServer().setTargetCastle(getMyCastle());
        getServer().setAiCastleAndMarket(getYourCastle(), getYourMarket());
        if (getServer().getKey() == Server.CVC) {
            if (isMyTurn) {
                getServer().setTargetCastle(getYourCastle());
                getServer().setAiCastleAndMarket(getMyCastle(), getMyMarket());
            }
        }
    }

    public void flipMyTurn() {
        isMyTurn = !isMyTurn;
        BBLogger.i("myturn = " + isMyTurn);
    }

    /**
     * Called when a shot finishes: flips the turn, prepares the next player's controls, then
     * reports the new turn to the server.
     */
    public void onShotDone() {
        if (isGameOver) {
            return;
        }
        BBLogger.i("onShotDone");

        flipMyTurn();
        updateControl();
        getServer().shotDone(isMyTurn);
    }

    /**
     * Starts a turn: clears last turn's market actions and repair bricks, the give-up timer and
     * the countdown, then updates the round label before incrementing numMove.
     */
    private void updateControl() {
        BBLogger.i("update user control");
        if (isGameOver) {
            return;
        }
        lMarket.clearMarketActions();
        rMarket.clearMarketActions();
        rCastle.clearBrickPos();
        lCastle.clearBrickPos();
        giveUpTime = 0;
        countdown.disableCountdown();
        int rounds = GameManager.getI().getNumRounds().get(GameManager.getI().getPref().getMaxRoundKey());
        roundLabel.setText(GameManager.getI().getTranslator().getText("round") + (numMove / 2));
        roundLabel.toFront();
        numMove++;

        // Everything is disabled first, then only the active side is re-enabled. The local side is
        // enabled unless in CVC, while the opponent's side is enabled only in PVP, where both
        // players share the device. The countdown runs only for an online local turn.
        resetUserControl();
        updateOfflineServer();
        if (isMyTurn) {
            if (getServer().getKey() == Server.ONLINE) {
                countdown.restart();
            }
            updateUserControl(getMyCastle(), getMyBox());
            if (getServer().getKey() != Server.CVC) {
                setMyActorsTouchable(Touchable.enabled);
            }
        } else {
            updateUserControl(getYourCastle(), getYourBox());
            if (getServer().getKey() == Server.PVP) {
                setYourActorsTouchable(Touchable.enabled);
            }
        }

        if (isMyTurn) {
            turnPlayer = ME;
        } else {
            turnPlayer = YOU;
        }
        BBLogger.i("turn play = " + turnPlayer);
    }

    private void updateWind(Castle castle, PlayerBox playerBox) {
        castle.updateWind();
        playerBox.updateWind(castle.getWindAlpha(), !castle.getFlag().isHit());
    }

    /**
     * Zooms out if needed, hides every control box and disables touch on both sides. It is used
     * before firing, at game over and when the countdown ends.
     */
    private void resetUserControl() {
        if (GameManager.getI().isZoomedInCastle()) {
            zoomOutCastle();
        }
        isWarningEnabled = true;
        countdown.disableCountdown();
        lPlayerBox.fadeOut();
        rPlayerBox.fadeOut();
        lMarket.fadeOut();
        rMarket.fadeOut();
        gunBox.fadeOut();
        setMyActorsTouchable(Touchable.disabled);
        setYourActorsTouchable(Touchable.disabled);
    }

    private void setMyActorsTouchable(Touchable touchable) {
        getMyCastle().setTouchable(touchable);
        getMyBox().setTouchable(touchable);
        getMyMarket().setTouchable(touchable);
    }


    private void setYourActorsTouchable(Touchable touchable) {
        getYourCastle().setTouchable(touchable);
        getYourBox().setTouchable(touchable);
        getYourMarket().setTouchable(touchable);
    }


    /**
     * The exit button goes to the corner opposite the active player's box: on a left-side turn it
     * sits top-right.
     */
    private void updateUserControl(Castle castle, PlayerBox playerBox) {
        playerBox.fadeIn();

        float pad = convertFromAtari(6);
        if (isMyTurn() && isMyLeft || !isMyTurn() && !isMyLeft) {
            exit.setPosition(getWidth() - pad, getHeight() + GameManager.getI().getPadY() - pad, Align.topRight);
        } else {
            exit.setPosition(pad, getHeight() + GameManager.getI().getPadY() - pad, Align.topLeft);
        }
        exit.toFront();

        updateWind(castle, playerBox);
    }


    /**
     * Controls are disabled before firing so no input reaches either side while the bullet flies.
     */
    public void fireGun(Target target) {
        resetUserControl();
        if (isMyTurn()) {
            fireGun(target, getMyCastle(), getMyMarket());
        } else {
            fireGun(target, getYourCastle(), getYourMarket());
        }
    }

    /**
     * One bullet is always deducted. AI shots, from the PVC opponent or either side in CVC, use
     * the offline server's computed velocity and convert it into a powder cost; human shots take
     * direction from the turn and powder from the gun box. The market is recalculated after both
     * deductions.
     */
    private void fireGun(Target target, Castle castle, Market market) {
        market.subInventoryOne(Market.BULLET);
        if ((getServer().getKey() == Server.PVC && !isMyTurn)
                || getServer().getKey() == Server.CVC) {

            float vx = ((OfflineServer) getServer()).getVx();
            float vy = ((OfflineServer) getServer()).getVy();
            int amount = bullet.getPowderEquivalent(castle.getWindForce(), vx, vy);
            market.consumeGunPowder(amount);
            getBullet().fireFromGun(target, castle.getWindForce(), vx, vy);
        } else {
            getBullet().fireFromGun(target, castle.getWindForce(), isMyTurn);
            market.consumeGunPowder(gunBox.getPowder());
        }
        market.calcMarket();
    }


    /**
     * Sends only online, and only from the side whose turn it is, so each game over is reported
     * once.
     */
    public void sendGameOverServer() {
        if (!isOnline) {
            return;
        }
        if (isMyTurn()) {
            ((OnlineServer) getServer()).sendGameOver();
        }
    }

    /**
     * The flag is set before resetUserControl so later turn logic stops; the box learns the
     * loser's side and the local side.
     */
    public void gameOver(int type, Castle deadCastle) {
        isGameOver = true;
        resetUserControl();
        gameOverBox.fadeIn(type, deadCastle.isLeft(), isMyLeft);
    }

    public void clickNext() {
        if (isMyTurn) {
            clickNextMe();
        } else {
            clickNextYou();
        }
    }

    /**
     * The turn flips first. The skip shot with id -1 carries this turn's market actions, tax and
     * repairs, and it must be sent before updateControl, which clears those records.
     */
    public void clickNextMe() {
        BBLogger.i("clickNextMe");
        flipMyTurn();
        // a shot without target id marks a skipped turn
        getServer().sendShot(-1, -1, -1, getMyCastle().getMarket().getMarketActions(), getMyCastle().getMarket().getTax(), getMyCastle().getRepair());
        getMyMarket().calcMarket();
        getServer().clickNextMe();
        updateControl();
    }

    /**
     * The remote turn was already sent by the opponent. The turn is advanced first, then the
     * opponent's market is recalculated.
     */
    public void clickNextYou() {
        BBLogger.i("clickNextYou");
        flipMyTurn();

        updateControl();
        getYourMarket().calcMarket();
        getServer().clickNextYou();
    }

    public Mountain getMountain() {
        return mountain;
    }

    public Bullet getBullet() {
        return bullet;
    }

    public Castle getlCastle() {
        return lCastle;
    }

    public Castle getrCastle() {
        return rCastle;
    }

    public GunBox getGunBox() {
        return gunBox;
    }

    /**
     * Round-robin: takes the head, appends it to the tail and returns it, so with six explosions
     * the seventh call returns the first one again.
     */
    public Explosion getExplosion() {
        Explosion explosion = explosions.pop();
        explosions.add(explosion);
        return explosion;
    }

    /**
     * Hits on any target except the king are credited to the market whose castle owns the target;
     * a king hit only plays its own sound.
     */
    public void applyHit(Target hitTarget) {
        getExplosion().applyExplosion(hitTarget);
        if (hitTarget.getKey() != Target.KING) {
            if (getMyCastle().belongsToCastle(hitTarget)) {
                getMyMarket().addHit(hitTarget.getKey());
            }

            if (getYourCastle().belongsToCastle(hitTarget)) {
                getYourMarket().addHit(hitTarget.getKey());
            }
            GameManager.getI().getAssetManager().playSound("sounds/object_hit.wav");
        } else {
            GameManager.getI().getAssetManager().playSound("sounds/king_hit.wav");
        }
    }

    /**
     * The camera centres 390 units in from the castle's screen edge and 190 above the castle's
     * stage origin. Clearing earlier actions keeps an unfinished zoom from fighting the new move.
     */
    public void zoomInCastle(Castle castle) {
        BBLogger.i("zoom in");
        lPlayerBox.setVisible(false);
        rPlayerBox.setVisible(false);
        GameManager.getI().setZoomedInCastle(true);

        float x = 390, y;
        if (castle == rCastle) {
            x = getStage().getWidth() - 390;
            y = rCastle.localToStageCoordinates(new Vector2(0, 0)).y + 190;
        } else {
            y = lCastle.localToStageCoordinates(new Vector2(0, 0)).y + 190;
        }

        cameraActor.clearActions();
        moveCamera(x, y, 0.4f);
    }

    /**
     * Only the active player's box is shown again. The zoomed flag clears after 0.2 s, while the
     * camera is still moving.
     */
    public void zoomOutCastle() {
        BBLogger.i("zoom out");
        if (isLeftTurn()) {
            lPlayerBox.setVisible(true);
        } else {
            rPlayerBox.setVisible(true);
        }
        cameraActor.clearActions();
        moveCamera(cameraActor.getInitPos().x, cameraActor.getInitPos().y, cameraActor.getInitPos().z);
        addAction(new RunAction(0.2f) {
            @Override
            public void run() {
                GameManager.getI().setZoomedInCastle(false);
            }
        });
    }

    /**
     * True when the active player owns the left castle, in either combination of isMyLeft and
     * isMyTurn.
     */
    public boolean isLeftTurn() {
        if (isMyLeft && isMyTurn) {
            return true;
        } else if (!isMyLeft && !isMyTurn) {
            return true;
        }
        return false;
    }

    /**
     * Enables brick repair on the market's castle and resets the stone count. The repair box goes
     * to the top corner on the far side of the screen, right for the left market and left for the
     * right market. It appears after 0.5 s, once the other UI has faded and the camera is moving
     * in.
     */
    public void clickedRepair(Market castleMarket) {
        zoomInCastle(castleMarket.getCastle());
        BBLogger.i("click repair");
        Castle castle = castleMarket.getCastle();
        castle.setRepairPossible(true);
        castle.setTouchRepair();
        repairBox.setMarket(castleMarket);
        repairBox.resetNumStones();
        castle.setRepairBox(repairBox);
        if (castleMarket != rMarket) {
            repairBox.setPosition(getWidth(), getHeight() + GameManager.getI().getPadY(), Align.topRight);
        } else {
            repairBox.setPosition(0, getHeight() + GameManager.getI().getPadY(), Align.topLeft);
        }
        fadeOutUITemporary(repairBox);
        addAction(new RunAction(0.5f) {
            @Override
            public void run() {
                repairBox.fadeIn();
            }
        });
    }

    /**
     * Both actions run together for 0.5 s; z becomes the camera actor's width, which acts as the
     * zoom level.
     */
    private void moveCamera(float x, float y, float z) {
        cameraActor.addAction(Actions.sizeTo(z, 0, 0.5f, Interpolation.fade));
        cameraActor.addAction(Actions.moveTo(x, y, 0.5f, Interpolation.fade));
    }

    /**
     * Reverses clickedRepair: touch is restored, repair mode is switched off, the other UI fades
     * back in and the camera zooms out.
     */
    public void repairDone(Market castleMarket) {
        BBLogger.i("repair done");
        Castle castle = castleMarket.getCastle();

        castle.setTouchable(Touchable.enabled);
        castle.resetTouchable();
        castle.setRepairPossible(false);
        fadeInUITemporary(repairBox);
        zoomOutCastle();
    }

    public GameOverBox getGameOverBox() {
        return gameOverBox;
    }

    public Market getMarket(boolean isLeft) {
        if (isLeft) {
            return lMarket;
        }
        return rMarket;
    }

    public CameraActor getCameraActor() {
        return cameraActor;
    }

    public BBActor getUiActor() {
        return uiActor;
    }


    /**
     * Fades every element of uiElements except the given one; a null argument fades them all.
     */
    public void fadeOutUITemporary(BBActor except) {
        for (BBActor bbActor : uiElements) {
            if (bbActor != except) {
                bbActor.fadeOutTemp();
            }
        }
    }

    public void fadeInUITemporary(BBActor except) {
        for (BBActor bbActor : uiElements) {
            if (bbActor != except) {
                bbActor.fadeInTemp();
            }
        }
    }

    /**
     * Looked up on each call, so the mode and callbacks always follow GameManager's current
     * server.
     */
    public Server getServer() {
        return GameManager.getI().getServer();
    }

    public boolean isMyTurn() {
        return isMyTurn;
    }

    public void setGameOver(boolean gameOver) {
        isGameOver = gameOver;
    }

    /**
     * Leaving the screen in online mode also drops the server subscription.
     */
    @Override
    public void fadeOut() {
        super.fadeOut();

        if (getServer().getKey() == Server.ONLINE) {
            GameManager.getI().getOnlineServer().unsubscribe();
        }
    }

    @Override
    public void onRootBack() {
        performClick(exit);
    }

    public GenericBox getKingBox() {
        return kingBox;
    }

    /**
     * When the local turn timer runs out, controls are locked and the turn is skipped as if next
     * had been tapped, unless the match already ended.
     */
    public void onCountDownEnd() {
        BBLogger.i("debug0");
        resetUserControl();
        BBLogger.i("debug1");
        // something happened while countdown runs out
        if (isGameOver) {
            return;
        }
        BBLogger.i("debug2");
        // click next me
        clickNextMe();
    }

    public void onPause() {

    }

    /**
     * The countdown is null until the deferred init runs. Online, past the give-up threshold, the
     * player whose turn it was forfeits if the connection is up and not merely recovered;
     * otherwise the local player forfeits. giveUp sets isGameOver, so the timer then stops.
     */
    public void onPauseAct(float delta) {
        if (countdown != null) {
            countdown.onPauseAct(delta);
        }
        if (!isGameOver && isOnline) {
            giveUpTime += delta;
            if (giveUpTime > GameManager.getI().getGiveUpTime()) {
                BBLogger.i("give up on timer  is recovered " + currentStateIsRecovered + ", time " + giveUpTime);
                if (!currentStateIsRecovered && GameManager.getI().getOnlineServer().isConnected()) {
                    BBLogger.i("onResume giveUp " + turnPlayer);
                    giveUp(turnPlayer);
                } else {
                    giveUp(ME);
                    BBLogger.i("give up me no connection! currentStateIsRecovered = " + currentStateIsRecovered);
                }
            }
        }
    }

    /**
     * The first call wins; later calls return early. The message goes to GameManager's online
     * server, the forfeiting castle is chosen, and the game ends with the room-left type.
     */
    public void giveUp(int player) {
        BBLogger.i("give up " + player + ", " + waitForGameOver);

        if (isGameOver) {
            BBLogger.i("already game over return giveUp");
            return;
        }
        isGameOver = true;

        Castle castle;
        if (player == ME) {
            GameManager.getI().getOnlineServer().sendGiveUp(OnlineServer.GIVE_UP_ME);
            castle = getMyCastle();
        } else {
            GameManager.getI().getOnlineServer().sendGiveUp(OnlineServer.GIVE_UP_YOU);
            castle = getYourCastle();
        }

        gameOver(GameOverBox.LEFT_ROOM, castle);
    }

    @Override
    public GenericBox getYesNoBox() {
        return yesNoBox;
    }

    public Castle getActiveCastle() {
        if (isMyTurn) {
            return getMyCastle();
        }
        return getYourCastle();
    }

    /**
     * Shows an inventory warning only on the first castle tap after controls reset; later taps
     * return false without checking.
     */
    public boolean showWarningClickCastle() {
        if (isWarningEnabled) {
            isWarningEnabled = false;
            return showWarningClickGun();
        }
        return false;
    }

    /**
     * Checks gun, bullet and powder in that order, using the x value of each inventory entry. The
     * first one at zero shows its message and returns true, and answering yes opens the active
     * side's market.
     */
    public boolean showWarningClickGun() {
        yesNoBox.setBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                getActiveCastle().getMarket().fadeIn();
            }
        });
        if (getActiveCastle().getMarket().getInventory().get(Market.GUN).getX() == 0) {
            BBLogger.i("warn no gun");
            yesNoBox.fadeInMessageWithKey("", "noCannon");
            return true;
        } else if (getActiveCastle().getMarket().getInventory().get(Market.BULLET).getX() == 0) {
            BBLogger.i("warn no bullet");
            yesNoBox.fadeInMessageWithKey("", "noBullet");
            return true;
        } else if (getActiveCastle().getMarket().getInventory().get(Market.GUNPOWDER).getX() == 0) {
            BBLogger.i("warn no powder");
            yesNoBox.fadeInMessageWithKey("", "noPowder");
            return true;
        }
        return false;
    }

    /**
     * Unlike updateWind, applies the same value to both flags and refreshes both player boxes at
     * once.
     */
    public void updateWindHack(int windHack) {
        BBLogger.i("update wind");
        lCastle.getFlag().setWindHack(windHack);
        rCastle.getFlag().setWindHack(windHack);
        lPlayerBox.updateWind(lCastle.getWindAlpha(), !lCastle.getFlag().isHit());
        rPlayerBox.updateWind(rCastle.getWindAlpha(), !rCastle.getFlag().isHit());
    }

    public boolean isGameOver() {
        return isGameOver;
    }
}
