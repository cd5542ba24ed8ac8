/*
 * Checks that a RunAction with delay 1, repeated twice, runs once after one second.
 */
package com.galmemex.ballerburg;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.galmemex.ballerburg.actions.RunAction;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RunActionTest {

    @Test
    void aDelayedRunWaitsItsDelayAgainEachTimeItIsRestarted() {
        int[] runs = {0};
        Action twice = Actions.repeat(2, new RunAction(1) {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        twice.act(1);
        assertEquals(1, runs[0]);
        // repeat restarts the action, so its delay counts from zero again: half a second is not
        // enough, and the next half runs it.
        twice.act(0.5f);
        assertEquals(1, runs[0]);
        twice.act(0.5f);
        assertEquals(2, runs[0]);
    }
}
