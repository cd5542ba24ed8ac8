/*
 * Generates a random mountain between the two castles on a pixmap as wide as the world and dy
 * taller. drawMountain fills rows from y = 0 upward across the full width until each side reaches
 * its random plateau row. It then jumps that edge to the castle width and lets both edges creep
 * inward by random-walk slopes until they meet. Afterwards it scatters white 3×3 dots over filled
 * pixels on every seventh row. setCastleWidth should come before drawMountain, and setSeed makes
 * the shape repeatable.
 */
package com.galmemex.ballerburg.core;

import com.badlogic.gdx.graphics.Color;
import com.galmemex.ballerburg.ui.Tuple;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;

import java.util.LinkedList;
import java.util.Random;

public class Mountain extends Target {

    private int leftW;
    private int leftH;
    private int rightW;
    private int rightH;
    private int topH;
    private int topX;
    private int dy = 200;
    private Random random;
    private LinkedList<Tuple<Integer>> headFramePos;

    public Mountain() {
        super(Target.MOUNTAIN, 0);
        setSize(GameManager.getI().getWorldWidth(), GameManager.getI().getWorldHeight()+dy);
        initPixmap();

        color = Color.BLACK;

        random = new Random();
    }

    /**
     * The offset is added here, so getLeftW and getRightW already include worldOffset.
     */
    public void setCastleWidth(int leftW, int rightW, int worldOffset) {
        this.leftW = leftW + worldOffset;
        this.rightW = rightW + worldOffset;
    }

    /**
     * Draws row by row from y = 0, filling w0..w1 on each row. Edges are kept ×4 (scale), so a
     * per-row step of 0..7 moves an edge 0 to 1.75 px.
     */
    public void drawMountain() {
        clearPixmap();

        int[] h = new int[3];
        // Each plateau row lies in dy to dy+199; only the first two entries are filled and read.
        h[0] = getRandomPlateauHeight();
        h[1] = getRandomPlateauHeight();

        int width = (int)getWidth();

        int scale = 4;

        // left and right edge of the mountain, times scale
        int w0 = 0;
        int w1 = width*scale;

        leftH = h[0];
        rightH = h[1];

        int dw0 = 2;
        int dw1 = 2;

        int top = 0;

        // Stops once the edges meet or cross, or after 1600 rows.
        for (int i = 0; w0 < w1 && i < 1600; i++) {
            // top ends as the last filled row and is stored as topH.
            top = Math.max(i, top);

            drawLine(w0/scale, i, w1/scale, i, Color.BLACK);

            // Example: with h[0] = 250 and leftW = 100, rows 0 to 250 start at x = 0. w0 then
            // becomes 400 and gains dw0, so row 251 starts just past x = 100.
            if (i == h[0]) {
                w0 = getLeftW()*scale;
            }

            if (i == h[1]) {
                w1 = (int)(getWidth()-getRightW())*scale;
            }

            // The left edge does not move until its plateau jump.
            if (w0 != 0) {
                // randomInt() is non-negative, so %5-2 gives -2..2. The slope does a random walk
                // clamped to 0..7.
                dw0 = Math.min(7, Math.max(0, dw0 + randomInt()%5-2));
                w0 += dw0;
            }

            // Likewise, the right edge waits until w1 drops below the full width at its plateau
            // row.
            if (w1 < width*scale) {
                dw1 = Math.min(7, Math.max(0, dw1 + randomInt()%5-2));
                w1 -= dw1;
            }
        }


        int sw = -1;
        int dotPhase = 0;
        for (int y = 0; y <= top; y++) {

            // sw walks ±2 per row from 0 and shifts the dot pattern sideways.
            if (sw == -1) {
                 sw = 0;
            } else  {
                // choose random direction
                if (random.nextDouble() > 0.5) {
                    sw += 2;
                } else {
                    sw -= 2;
                }
            }

            if (y % 7 == 0){
                dotPhase = sw;

                for (int x = 0; x < getWidth(); x++) {
                    // The phase counts modulo 20, giving one dot every 20 px. Because % keeps a
                    // negative sign, sw = −4 puts the first dot at x = 3, and sw = 6 puts it at x
                    // = 13.
                    dotPhase = (dotPhase + 1) % 20;
                    if (dotPhase == 0) {
                        // Only filled pixels get a dot.
                        if (getPixel(x, y).a != 0) {
                            fillRectangle(x,y,3,3, Color.WHITE);
                        }
                    }
                }
            }
        }

        headFramePos = new LinkedList<>();

        topH = top;
    }

    @Override
    public void drawLine(int x0, int y0, int x1, int y1, Color color) {
        super.drawLine(x0, y0, x1, y1, color);
    }

    private int randomInt() {
        // Always 0..99999, never negative, which the %5−2 in the slope walk relies on.
        return (int)(random.nextDouble() * 1E5);
    }

    public void setSeed(long seed) {
        BBLogger.i("set mountain seed " + seed);
        random.setSeed(seed);
    }

    public void initMountain() {
        drawMountain();
    }

    private float getLeftRandAngle() {
        // 0 - pi/2
        return (float)(random.nextDouble() * Math.PI/2d);
    }

    private float getRightRandomAngle() {
        // pi/2 - pi
        return (float)(random.nextDouble() * Math.PI/2d) + (float)Math.PI/2f;
    }

    /**
     * Returns d when a > b, otherwise −d.
     */
    private float getDeltaAlpha(float a, float b, float d) {
        if (a > b) {
            return d;
        } else {
            return -d;
        }
    }

    public void drawPlateau(boolean left, int dx, int y) {
        for (int x = 0; x < dx; x++) {
            // The right side counts inward from x = getWidth(), and the pixel row set is y−1.
            setPixel(left ? x : (int)getWidth()-x, y-1, color);
        }
    }

    private int getRandomPlateauHeight() {
        return (int)(random.nextDouble() * 200d) + dy;
    }

    public float getLeftPlateauHeight() {
        // Subtracts padY and dy from the raw left plateau row; the right version below does the
        // same.
        return getLeftH()-GameManager.getI().getPadY()-dy;
    }

    public float getRightPlateauHeight() {
        return getRightH()-GameManager.getI().getPadY()-dy;
    }

    public int getLeftW() {
        return leftW;
    }

    public int getLeftH() {
        return leftH;
    }

    public int getRightW() {
        return rightW;
    }

    public int getRightH() {
        return rightH;
    }

    public int getTopH() {
        return topH;
    }

    public int getTopX() {
        return topX;
    }

    public int getDy() {
        return dy;
    }
}
