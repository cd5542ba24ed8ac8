/*
 * Lays out a grid of capacity.getRow() by getCol() child targets of one key, filling each row left
 * to right from the bottom-left, and sizes itself to the last child's far corner. applyUseOne
 * hands out the highest-id child not yet hit or used, and isEmpty reports when none are left.
 * getKey reports the children's key rather than CONTAINER. Capacity needs at least one row and one
 * column, since LinkedList.getLast throws on an empty list.
 */
package com.galmemex.ballerburg.core;

import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.beans.Capacity;

import java.util.LinkedList;

public class TargetContainer extends Target {
    private LinkedList<Target> targets;

    public TargetContainer(int key, Capacity capacity) {
        super(Target.CONTAINER, 0);

        targets = new LinkedList<Target>();

        int id = 0;
        for (int r = 0; r < capacity.getRow(); r++) {
            for (int c = 0; c < capacity.getCol(); c++) {
                Target target = new Target(key, id);
                // Example: children of 10×8 in 2 rows of 3 get ids 0 to 5, id 4 sits at (10, 8),
                // and the container is 30×16.
                float px = c*target.getWidth();
                float py = r*target.getHeight();
                setActorPosition(addBBActor(target), px, py, Align.bottomLeft);
                targets.add(target);
                id++;
            }
        }
        setSize(targets.getLast().getX()+targets.getLast().getWidth(), targets.getLast().getY()+targets.getLast().getHeight());
    }

    public Target applyUseOne() {
        // Scans from the end, so the last-created child is used first; returns null when none
        // qualify.
        for (int i = targets.size()-1; i >= 0; i--) {
            Target t = targets.get(i);
            if (!t.isHit() && !t.isUsed()) {
                t.applyUsed();
                return t;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        for (Target t : targets) {
            if (!t.isHit() && !t.isUsed()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getKey() {
        return targets.getLast().getKey();
    }

    public LinkedList<Target> getTargets() {
        return targets;
    }
}
