/*
 * Scene2d action that calls run once on construction and again each time duration seconds pass.
 * act always returns false, so it never finishes by itself; a duration of zero or less leaves only
 * the constructor's call.
 */
package com.galmemex.ballerburg.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public abstract class RepeatAction extends Action{
	
	float duration, time;
	
	public RepeatAction(float duration) {
		this.duration = duration;
		time = duration;
		run();
	}
	
	@Override
	public boolean act(float delta){
		time+=delta;
		if(time >= getDuration() && getDuration() > 0){
			time = 0;
			run();
		}
		return false;
	}
	
	public float getDuration (){
		return duration;
	}
	
	public abstract void run();

}
