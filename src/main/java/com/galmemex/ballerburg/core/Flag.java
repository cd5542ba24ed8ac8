/*
 * Draws a wind flag, a pole with a four-sided banner, on a 26×20 pixmap at triple resolution and
 * copies it into this actor. The angle rad passes through a triangle wave to give a banner
 * direction alpha from 0 to −180 degrees and a wind force from 1 to −1. updateWind does a random
 * walk on rad and redraws. setRad and initWind only change rad, so update must follow for the
 * picture to change.
 */
package com.galmemex.ballerburg.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.galmemex.ballerburg.util.GameManager;

import java.util.Random;

public class Flag extends Target {
    public static int SMALL = 0;
    public static int BIG = 1;
    private BBPixelImage flag;
    // Current rotation angle
    public float rad;
    private Vector2 oldPoint;

    private Random random;

    private float scaleFactor = 3;

    public Flag(int type, Castle castle) {
        super(Target.FLAG, 0, castle);

        flag = new BBPixelImage();
        flag.setSize(26*scaleFactor, 20*scaleFactor);
        flag.initPixmap();

        // Shrinks the hit box by 5 px on each side.
        hitPadL = 5;
        hitPadR = 5;

        if (type == SMALL) {
            // Dividing by scaleFactor undoes the triple resolution; BIG is 2.8 times the SMALL
            // size.
            setSize(flag.getWidth()*GameManager.getI().getAtariScaleFactor()/scaleFactor, flag.getHeight()*GameManager.getI().getAtariScaleFactor()/scaleFactor);
        } else {
            setSize(flag.getWidth()*GameManager.getI().getAtariScaleFactor()*2.8f/scaleFactor, flag.getHeight()*GameManager.getI().getAtariScaleFactor()*2.8f/scaleFactor);
        }

        initPixmap();

        update();

        random = new Random();
    }

    public float getAlpha() {
        // triangular gives −1..1, so alpha runs from 0 to −180. rad 0 gives 0 (banner pointing
        // right), π/2 gives −90 (hanging down), and π gives −180 (pointing left).
        return -(triangular(rad)+1f)/2f*180f;
    }

    public float getWindForce() {
        // Maps alpha 0, −90 and −180 to force 1, 0 and −1.
        return (getAlpha()+90f)/90f;
    }

    public void setWindHack(int windForce) {
        rad = 0;
        // step rad until the flag shows the requested wind force
        for (int i = 0; i < 1000; i++) {
            // On pass i, rad grows by i·2π/1000, so the steps widen as the loop goes. If nothing
            // matches within 1000 passes, rad keeps its last value.
            rad += i*2f*MathUtils.PI/1000f;
            if (windForce == (int)(getWindForce() * 30)) {
                break;
            }
        }
        update();
    }

    public void update() {
        float alpha = getAlpha();

        flag.clearPixmap();

        float poleHeight = 15f*scaleFactor;

        oldPoint = new Vector2(flag.getWidthH(), 0);
        Vector2 p0 = new Vector2(oldPoint.x, poleHeight);
        Vector2 p1 = new Vector2(p0);
        // Vector2.rotate takes degrees, matching alpha. The top edge is 15 px long; the lower edge
        // is 33 px long and starts 9 px below the top.
        p1.add(new Vector2(1, 0).rotate(alpha).scl(5*scaleFactor));

        Vector2 p2 = new Vector2(oldPoint.x, poleHeight-3*scaleFactor);
        Vector2 p3 = new Vector2(p2);
        p3.add(new Vector2(1, 0).rotate(alpha).scl(11*scaleFactor));

        // The order matters: base to pole top, out along the top edge, down to the lower tip, then
        // back to the pole.
        addLinePoint(p0);
        addLinePoint(p1);
        addLinePoint(p3);
        addLinePoint(p2);

        copyPixmap(flag.getPixmap());
    }

    public void setRad(float rad) {
        this.rad = rad;
    }

    public void updateWind() {
        float dir = random.nextDouble() > 0.5 ? -1 : 1;
        rad += dir*0.3f;

        update();
    }

    public void initWind() {
        // Any value works, because triangular folds rad modulo 2π.
        rad = (float)random.nextDouble() * 360;
    }

    private void addLinePoint(Vector2 newPoint) {
        flag.drawLine((int)oldPoint.x, (int)oldPoint.y, (int)newPoint.x, (int)newPoint.y, Color.BLACK);
        oldPoint = newPoint;
    }

    /**
     * Triangle wave with period 2*pi: rises from -1 at 0 to 1 at pi, then falls back to -1.
     */
    private float triangular(float x) {
        // Java % keeps the sign of x, so a negative rad needs the shift on the next line.
        x = (float)(x % (Math.PI*2f));
        if (x < 0) x += (float)(Math.PI*2f);
        if (x < Math.PI) {
            return 2f*(float)(x / Math.PI)-1f;
        } else {
            return 2f*(float)(-(x-Math.PI)/Math.PI)+1f;
        }

    }

    @Override
    public void dispose() {
        super.dispose();
        flag.dispose();
    }

    public void setSeed(long seed) {
        random.setSeed(seed);
    }

    public float getRad() {
        return rad;
    }
}
