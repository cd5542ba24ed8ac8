package com.galmemex.ballerburg.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public abstract class RunAction extends Action{

	private float time;
	private boolean isDone = false;
	private float delay = -1f;

	public RunAction() {
	}

	public RunAction(float delay) {
		this.delay = delay;
	}

	@Override
	public boolean act(float delta) {
		time += delta;
		// A delay of -1 means run on the first act; isDone keeps run() to once until restart or
		// reset, which also start the delay again.
		if ((delay == -1 || time >= delay) && !isDone) {
			isDone = true;
			run();
		}
		return isDone;
	}
	
	@Override
	public void restart () {
		super.restart();
		isDone = false;
		time = 0;
	}
	
	@Override
	public void reset () {
		super.reset();
		isDone = false;
	}

	public abstract void run();

}
