/*
 * Actor that mirrors the stage camera so actions can animate it. On the first act it copies the
 * camera position into its position and the zoom into its size. After that, every move writes x
 * and y back to the camera, and every resize writes the width back as zoom.
 */
package com.galmemex.ballerburg.core;

import com.badlogic.gdx.math.Vector3;
import com.galmemex.ballerburg.ui.BBActor;

public class CameraActor extends BBActor {

	private boolean isInit = false;
	private Vector3 initPos = new Vector3();

	@Override
	protected void positionChanged() {
		super.positionChanged();
		// Before the first act, moves and resizes are not passed to the camera, so early layout
		// cannot overwrite the camera.
		if(isInit) {
			getCamera().position.x = getX();
			getCamera().position.y = getY();
			getCamera().update();
		}
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		if(isInit){
			getCamera().zoom = getWidth();
			getCamera().update();
		}
	}

	@Override
	public void act(float dt) {
		super.act(dt);
		if(!isInit){
			isInit = true;
			setSize(getCamera().zoom, getCamera().zoom);
			setPosition(getCamera().position.x, getCamera().position.y);
			// Holds the starting x, y and zoom (stored as z) for later callers.
			initPos.set(new Vector3(getX(), getY(), getWidth()));
		}
	}

	public Vector3 getInitPos() {
		return initPos;
	}
}
