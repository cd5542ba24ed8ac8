/*
 * Serves as the root actor of a screen, sized to the world, and routes the back action to the
 * boxes it contains.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.galmemex.ballerburg.util.GameManager;

public class ScreenActor extends BBActor {

	protected int key;
	public static int SPLASH = 0;
	public static int HOME = 1;
	public static int GAME = 2;
	private boolean hasClosedBox;

	public ScreenActor(int key) {
		this.key = key;
		setSize(GameManager.getI().getWorldWidth(), GameManager.getI().getWorldHeight());
	}

	/**
	 * Children are visited depth-first, and onBack is called on every Box at any depth even after
	 * one returns true; onRootBack runs only if none did.
	 */
	public void back() {
		hasClosedBox = false;
		back(this);
		if (!hasClosedBox)
			onRootBack();
	}

	public boolean back(Group parent) {
		if (!parent.hasChildren())
			return false;

		for (int i = 0; i < parent.getChildren().size; i++) {
			Actor actor = parent.getChildren().get(i);
			if (actor instanceof Box) {
				boolean result = ((Box) actor).onBack();
				if (!hasClosedBox)
					hasClosedBox = result;
			}
			if (actor instanceof Group) {
				back((Group) actor);
			}
		}
		return false;
	}

	public void onRootBack() {

	}
}
