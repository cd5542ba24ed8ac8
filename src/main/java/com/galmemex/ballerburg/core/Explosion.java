/*
 * Shows a short explosion over a target as flickering black line segments. applyExplosion centres
 * the actor on the target and starts a one-second countdown. While it runs, act keeps ten segments
 * alive on a 40×40 inner pixmap, moving each to a random spot when its own short countdown
 * expires. After each move it copies that pixmap into this actor's own, which is the inner size
 * times the Atari scale factor. When the countdown ends, both pixmaps are cleared once.
 */
package com.galmemex.ballerburg.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;

import java.util.LinkedList;

public class Explosion extends BBPixelImage {
    /**
     * True while the countdown runs; it lets the cleanup branch fire only on the first frame after
     * the countdown ends.
     */
    private boolean isAnimation;
    private BBPixelImage explosion;
    private Target target;
    private LinkedList<Line> lines;
    private Castle castleL;
    private Castle castleR;
    /**
     * Seconds left of the explosion; stays 0 until applyExplosion sets it to 1.
     */
    private float t = 0;

    public Explosion() {
        super();
        isAnimation = false;

        explosion = new BBPixelImage();
        explosion.setSize(40, 40);
        explosion.initPixmap();

        lines = new LinkedList<>();

        for (int i = 0; i < 10; i++) {
            lines.add(new Line());
        }

        setSize(explosion.getWidth()*GameManager.getI().getAtariScaleFactor(), explosion.getHeight()*GameManager.getI().getAtariScaleFactor());
        initPixmap();

        // Disabled so the explosion never takes clicks meant for actors beneath it.
        setTouchable(Touchable.disabled);
    }

    public void act(float delta) {
        super.act(delta);
        t -= delta;
        if (t > 0) {
            isAnimation = true;
            for (Line l : lines) {
                l.setT(l.getT() - delta);
                if (l.getT() < 0) {
                    // Erase the segment at its old endpoints before it gets new ones.
                    drawLine(l, Color.CLEAR);
                    // Each segment lives a random 0 to 0.2 s before it moves again.
                    l.setT((float)Math.random()*0.2f);

                    l.setX0(getRandomLen(target.getWidth()));
                    l.setX1(getRandomLen(target.getWidth()));
                    l.setY0(getRandomLen(target.getHeight()));
                    l.setY1(getRandomLen(target.getHeight()));
                    l.setX0(getRandomLen(target.getWidth()));
                    l.setX1(getRandomLen(target.getWidth()));
                    l.setY0(getRandomLen(target.getHeight()));
                    l.setY1(getRandomLen(target.getHeight()));
                    drawLine(l, Color.BLACK);
                    // Copied after every change so this actor's pixmap matches the inner one.
                    copyPixmap(explosion.getPixmap());
                }
            }
        } else if (isAnimation) {
            isAnimation = false;
            onAnimationDone();
            // Clearing both leaves nothing on screen until the next applyExplosion.
            explosion.clearPixmap();
            clearPixmap();
        }
    }

    private void onAnimationDone() {
        BBLogger.i("on explosion done");
    }

    /**
     * Centres a span of convertToAtari(length) inside the 40-px-wide inner image and returns a
     * random point within it. For example, a converted length of 20 gives a value from 10 up to
     * 30, so segments stay inside the target's footprint.
     */
    private float getRandomLen(float length) {
        return (explosion.getWidth() - convertToAtari(length)) / 2 + convertToAtari(length)*(float)Math.random();
    }

    public void drawLine(Line l, Color color) {
        explosion.drawLine((int)l.getX0(), (int)l.getY0(), (int)l.getX1(), (int)l.getY1(), color);
    }

    /**
     * The actor must already have a parent, since getParent() is dereferenced. Calling this again
     * while an explosion runs restarts the countdown at 1 s.
     */
    public void applyExplosion(Target t) {
        target = t;
        this.t = 1;

        // The target's point (getWidthH, getHeightH) goes to stage and then parent coordinates, so
        // the centred setPosition lands on it.
        Vector2 v = t.localToStageCoordinates(new Vector2(t.getWidthH(), t.getHeightH()));
        v = getParent().stageToLocalCoordinates(v);

        setPosition(v.x, v.y, Align.center);
    }

    @Override
    public void dispose() {
        super.dispose();
        explosion.dispose();
    }

    public void setCastleL(Castle castleL) {
        this.castleL = castleL;
    }

    public void setCastleR(Castle castleR) {
        this.castleR = castleR;
    }

    private class Line {
        private float x0;
        private float x1;
        private float y0;
        private float y1;
        /**
         * Countdown to the next move; starting at 0 makes every segment get a position on the
         * first frame.
         */
        private float t = 0;

        public Line() {
        }

        public float getX0() {
            return x0;
        }

        public void setX0(float x0) {
            this.x0 = x0;
        }

        public float getX1() {
            return x1;
        }

        public void setX1(float x1) {
            this.x1 = x1;
        }

        public float getY0() {
            return y0;
        }

        public void setY0(float y0) {
            this.y0 = y0;
        }

        public float getY1() {
            return y1;
        }

        public void setY1(float y1) {
            this.y1 = y1;
        }

        public float getT() {
            return t;
        }

        public void setT(float t) {
            this.t = t;
        }
    }
}
