/*
 * Button subclass that only passes its style on to BBButton.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

public class CounterButton extends BBButton {

	public CounterButton(Button.ButtonStyle bbButtonStyle) {
		super(bbButtonStyle);
	}
}
