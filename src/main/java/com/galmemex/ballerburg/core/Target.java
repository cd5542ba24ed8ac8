/*
 * Base for every object that shots can hit or players can click: guns, king, supply items and the
 * headframe, plus subclasses such as the flag, mountain and container. The key passed to the
 * constructor picks the image, hit padding and click handler, and later steers applyHit and
 * getShotPosition. Four flags track state; getAITarget offers the target only while it is unhit,
 * unused and active, and reset restores those three. A hit on the king, or on a castle's last gun
 * with capitulation on in an offline game, flags game over at once and ends it 0.2 s later.
 */
package com.galmemex.ballerburg.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.galmemex.ballerburg.actions.RunAction;
import com.galmemex.ballerburg.ui.GameOverBox;
import com.galmemex.ballerburg.ui.Market;
import com.galmemex.ballerburg.ui.Tuple;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.Server;

public class Target extends BBPixelImage {

    /**
     * Each key is a distinct int, compared with == in the constructor and applyHit.
     */
    public static int CONTAINER = 10;
    public static int CASTLE = 5;
    public static int GUN_LEFT = 0;
    public static int GUN_RIGHT = 1;
    public static int MOUNTAIN = 4;
    public static int FLAG = 3;
    public static int KING = 2;

    public static int BULLET = 6;
    public static int MONEY = 7;
    public static int GUNPOWDER = 8;

    public static int HEADFRAME = 9;



    private boolean isHit;
    private boolean isUsed;
    private boolean isActive;
    private boolean isImmune;

    /**
     * Hit-box insets in local pixels; getHitStageVector, getHitWidth and getHitHeight apply them
     * to the actor bounds.
     */
    protected float hitPadL = 0;
    protected float hitPadR = 0;
    protected float hitPadT = 0;
    protected float hitPadB = 0;

    /**
     * TargetContainer overrides getKey, but for a container this field stays CONTAINER.
     */
    protected int key;
    private int id;

    private Castle castle;

    private int powder;
    private int angle;

    private int gunRotation;
    /**
     * -1 means the hit does not end the game.
     */
    private int gameOverKey;

    public Target(final int key, int id) {
        // Targets built this way have no castle; the gun and king click handlers read the castle
        // and need one.
        this(key, id, null);
    }

    public Target(final int key, final int id, final Castle castle) {
        this.key = key;
        this.id = id;
        this.castle = castle;

        if (key == Target.GUN_LEFT) {
            initImage("png/game/gun_left");
            // Starting powder and angle, the same for both guns.
            powder = 15;
            angle = 45;
            hitPadL = 10;
            addExtendedEventListener(getWidth()*1.5f, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The handler uses the castle captured at construction, so a later setCastle
                    // does not change which castle is asked. If that castle can shoot, the gun box
                    // opens for this gun, with true marking the left side.
                    if (castle.canShoot()) {
                        GameManager.getI().getGameScreenActor().getGunBox().fadeIn(Target.this, true);
                    } else {
                        GameManager.getI().getGameScreenActor().showWarningClickGun();
                    }
                }
            });
        } else if (key == Target.GUN_RIGHT) {
            initImage("png/game/gun_right");
            powder = 15;
            angle = 45;
            hitPadR = 10;
            addExtendedEventListener(getWidth()*1.5f, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (castle.canShoot()) {
                        // Same as the left gun, with false for the right side.
                        GameManager.getI().getGameScreenActor().getGunBox().fadeIn(Target.this, false);
                    } else {
                        GameManager.getI().getGameScreenActor().showWarningClickGun();
                    }
                }
            });
        } else if (key == Target.KING) {
            initImage("png/game/king");
            addPadding(4, 4);
            addClickSound();
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Shows the audience heading with the king text from this castle's market.
                    GameManager.getI().getGameScreenActor().getKingBox().fadeInMessage(
                            GameManager.getI().getTranslator().getText("audienzHeading"),
                            castle.getMarket().getKingText());
                }
            });
        } else if (key == Target.BULLET) {
            initImage("png/game/bullet");
            addPadding(2, 1);
        } else if (key == Target.MONEY) {
            initImage("png/game/money");
            addPadding(2, 1);
        } else if (key == Target.GUNPOWDER) {
            initImage("png/game/gunpowder");
            addPadding(2, 1);
        } else if (key == Target.HEADFRAME) {
            initImage("png/game/headframe");
        }

        // Every target starts unhit, unused, active and faded in.
        reset();
    }

    public int getGunRotation() {
        return gunRotation;
    }

    public void setGunRotation(int gunRotation) {
        this.gunRotation = gunRotation;
    }

    public int getId() {
        return id;
    }

    public int getKey() {
        return key;
    }

    public void applyHit() {
        gameOverKey = -1;

        // The king stays visible until the delayed action fades it out.
        if (key == KING) {
            gameOverKey = GameOverBox.KING;
        } else if (key == HEADFRAME) {
            // A headframe only deactivates and never sets a game-over key.
            deactivate();
        } else {
            // losing the last gun ends an offline game when capitulation is enabled
            if ((key == GUN_LEFT || key == GUN_RIGHT) && GameManager.getI().getServer().getKey() != Server.ONLINE) {
                // Capitulation needs the preference on and the castle's gun inventory entry
                // reading 1.
                if (GameManager.getI().getPref().isCapitulation() && getCastle().getMarket().getInventory().get(Market.GUN).getX() == 1) {
                    gameOverKey = GameOverBox.CAPITULATION;
                }
            }


            fadeOut();
        }

        // Set for every key, the headframe included.
        isHit = true;

        if (gameOverKey != -1) {
            // Game over is flagged at once; the fade, server message and game-over screen run
            // after 0.2 s.
            GameManager.getI().getGameScreenActor().setGameOver(true);
            addAction(Actions.sequence(Actions.delay(.2f, new RunAction() {
                @Override
                public void run() {
                    fadeOut();
                    GameManager.getI().getGameScreenActor().sendGameOverServer();
                    GameManager.getI().getGameScreenActor().gameOver(gameOverKey, getCastle());
                }
            })));
        }
    }

    public void setImmunityTrue(float t) {
        // Each call queues its own delayed reset, so an earlier, shorter timer can end immunity
        // before a later one.
        isImmune = true;
        addAction(Actions.sequence(Actions.delay(t), new RunAction() {
            @Override
            public void run() {
                isImmune = false;
            }
        }));
    }

    public Target getAITarget() {
        if (!isHit && !isUsed && isActive) {
            return this;
        } else {
            return null;
        }
    }

    public void reset() {
        isHit = false;
        isUsed = false;
        isActive = true;

        fadeIn();
    }

    public boolean isHit() {
        return isHit;
    }

    public void applyUsed() {
        fadeOut();
        isUsed = true;
    }

    public void removeActorPixel(Actor actor, boolean all) {
        // The actor's origin in this target's local coordinates.
        Vector2 v = stageToLocalCoordinates(actor.localToStageCoordinates(new Vector2(0, 0)));

        // Clears each column under the actor's width; with all set, the clear runs up to this
        // image's top edge.
        for (int x = (int)v.x; x < (int)v.x + actor.getWidth(); x++) {
            if (all) {
                for (int y = (int)v.y; y < getHeight(); y++) {
                    setPixel(x, y, Color.CLEAR);
                }
            } else {
                for (int y = (int)v.y; y < actor.getY() + actor.getHeight(); y++) {
                    setPixel(x, y, Color.CLEAR);
                }
            }
        }
    }

    public void removeActorPixel(Actor actor) {
        removeActorPixel(actor, false);
    }

    public void deactivate() {
        fadeOut();
        isActive = false;
    }

    public void activate() {
        reset();
        fadeIn();
    }

    public Vector2 getHitStageVector() {
        // Bottom-left corner of the hit box, in stage coordinates.
        return localToStageCoordinates(new Vector2(hitPadL, hitPadB));
    }

    public float getHitWidth() {
        // Example: a left gun 40 px wide has hitPadL 10, so its hit width is 30.
        return getWidth() - hitPadL - hitPadR;
    }

    public float getHitHeight() {
        return getHeight() - hitPadT - hitPadB;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public boolean isImmune() {
        return isImmune;
    }

    public Castle getCastle() {
        return castle;
    }

    public void setCastle(Castle castle) {
        this.castle = castle;
    }

    public boolean isActive() {
        return isActive;
    }

    public Vector2 getShotPosition() {
        // The muzzle sits 6 px in from the top-right corner; a right gun mirrors it to 6 px from
        // the left.
        float x = getWidth()-6;
        float y = getHeight()-6;

        if (key == GUN_RIGHT) {
            x = 6;
        }

        return localToStageCoordinates(new Vector2(x, y));
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getPowder() {
        return powder;
    }

    public void setPowder(int powder) {
        this.powder = powder;
    }
}
