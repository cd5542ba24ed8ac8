/*
 * A box registered under the ONLINEGAME_BOX key, adding nothing to what Box provides.
 */
package com.galmemex.ballerburg.ui;

public class OnlineGameBox extends Box {

	public OnlineGameBox() {
		super(ONLINEGAME_BOX);
	}
}
