/*
 * Scene2d action that reports progress to a subclass. It calls update with time/duration at most
 * once every deltaUpdate seconds, and calls update(1) and finishes once time passes duration.
 */
package com.galmemex.ballerburg.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public abstract class IterateAction extends Action{
	
	private float time;
	private float updateTime;
	private float duration;
	private float deltaUpdate;
	
	public IterateAction(float duration, float deltaUpdate) {
		this.duration = duration;
		this.deltaUpdate = deltaUpdate;
	}
	
	@Override
	public boolean act(float delta){
		time += delta;
		updateTime += delta;
		if(time > duration){
			update(1);
			return true;
		}
		if(updateTime > deltaUpdate){
			// Setting this to zero drops any overshoot, so later updates drift slightly later than
			// exact multiples of deltaUpdate.
			updateTime = 0;
			update(time/duration);
		}
		return false;
	}
	
	public abstract void update(float time);

}
