/*
 * Extends the scene2d Button with an optional single label and single image that follow the
 * button's size, a click sound, dim/enable helpers and press-and-hold repeating. update() resizes
 * the label to the button and centers the image; it runs when either one is added and on every
 * size change. act() drives two per-frame behaviors. With black/white flipping on, the label turns
 * white while checked or pressed. With a CounterListener set, holding the button fires onCount
 * repeatedly after a start delay.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.GameManager;

public class BBButton extends Button {
    private CounterListener counterListener;
    /**
     * Set by the gesture listener that setCounterListener installs; act() reads it to drive
     * repeating.
     */
    private boolean isTouchDown;
    private float counterTimer = 0F;
    /**
     * Seconds the button must be held before repeating starts; START_COUNTER_SPEED is the interval
     * in seconds between repeats after that.
     */
    private final float SPEED_START_DELAY = 0.6F;
    private final float START_COUNTER_SPEED = 0.05F;
    private float autoCountTime = 0;
    private BBLabel label;
    private Image image;
    private boolean isBWFlipEnabled = false;
    private boolean isWhite;

    public BBButton(ButtonStyle style) {
        super(style);
        this.isWhite = true;
        // Every button plays the click sound on click, including clicks fired through
        // BBActor.performClick.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameManager.getI().getAssetManager().playSound("sounds/ding.wav");
            }
        });
    }

    public void disable() {
        // Dims the button by tint and blocks touch; it does not set the Button's disabled flag.
        this.setColor(new Color(0.2F, 0.2F, 0.2F, 1F));
        this.setTouchable(Touchable.disabled);
    }

    public void enable() {
        this.setColor(new Color(1, 1, 1, 1F));
        this.setTouchable(Touchable.enabled);
    }

    /**
     * Only the first call creates a label and later calls are ignored, so use setText to change
     * the text.
     */
    public void addLabel(String fontType, Color color, String text) {
        if (label == null) {
            label = GameManager.getI().getAssetManager().getLabel(fontType, color, text);
            addActor(label);
            update();
        }
    }

    public void enableBWFlip() {
        this.isBWFlipEnabled = true;
    }

    public void addImage(String png) {
        if (image == null) {
            image = GameManager.getI().getAssetManager().getImage(png);
            addActor(image);
            update();
        }
    }

    public void update() {
        if (label != null) {
            label.setSize(getWidth(), getHeight());
        }
        if (image != null) {
            image.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        update();
    }

    /**
     * Requires addLabel to have run first, because label is null until then.
     */
    public void setText(String newText) {
        label.setText(newText);
    }

    /**
     * Each call adds another gesture listener. touchUp resets the hold timer, so the start delay
     * applies again on the next press.
     */
    public void setCounterListener(CounterListener counterListener) {
        this.counterListener = counterListener;
        addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                isTouchDown = true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                isTouchDown = false;
                counterTimer = 0;
            }
        });
    }

    public BBLabel getLabel() {
        return label;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isBWFlipEnabled) {
            if (label != null) {
                if (!isChecked() && !isPressed()) {
                    label.setColor(Color.BLACK);
                } else {
                    label.setColor(Color.WHITE);
                }
            }
        }
        // With a steady delta of 0.02 s, after about 0.6 s of holding, autoCountTime passes 0.05
        // every third frame, so onCount fires about 17 times a second.
        if (counterListener != null && isTouchDown) {
            counterTimer += delta;
            if (counterTimer > SPEED_START_DELAY) {
                autoCountTime += delta;
                if (autoCountTime > START_COUNTER_SPEED) {
                    autoCountTime = 0;
                    counterListener.onCount();
                }
            }
        }
    }
}
