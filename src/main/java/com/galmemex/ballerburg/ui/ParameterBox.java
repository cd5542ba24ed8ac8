/*
 * Edits the projectile constants held as statics on Bullet (gravity, maximum and minimum speed,
 * maximum wind speed) plus the current wind. fadeIn fills five text fields from preferences and
 * from the active castle's flag. fadeOut parses the fields back into preferences, copies the
 * preferences into the Bullet statics and pushes the wind to the game screen. Fields are matched
 * to settings only by their position in textFields, so the constructor's add order, fadeIn and
 * fadeOut must agree.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.core.Bullet;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;

import java.util.LinkedList;

public class ParameterBox extends Box {

	private LinkedList<BBTextField> textFields;
	/**
	 * Wind from the last valid entry in the fifth field, in the same scale the field displays.
	 */
	private int currentWind;

	public ParameterBox() {
		super(PARAM_SETTING);
		initBoxImage(BBAssetManager.BOX_0, 800, GameManager.getI().getWorldHeight());
		addBackgroundFadeOutAndDimmer();

		BBLabel label = addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, "Parameter setting");
		BBActor temp = setActorPosition(setSize(label, getWidth() - 100, 100), getWidthH(), getHeight() - 100, Align.center);

		textFields = new LinkedList<>();
		BBButton button = alignToActor(setSize(addTextButton(BBAssetManager.FONT_M, "reset"), 200, 70), temp, 20, Align.bottom, Align.top);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Restores the Bullet statics and the stored preferences to their original values,
				// then refreshes the fields.
				Bullet.GRAVITY = Bullet.GRAVITY_ORIG;
				Bullet.MAX_V = Bullet.MAX_V_ORIG;
				Bullet.MIN_V = Bullet.MIN_V_ORIG;
				Bullet.MAX_WIND_V = Bullet.MAX_WIND_V_ORIG;
				// Gravity is stored negated, the inverse of the negation fadeOut applies when
				// loading it back.
				GameManager.getI().getPref().setGravity(-(int) Bullet.GRAVITY);
				GameManager.getI().getPref().setMaxV((int) Bullet.MAX_V);
				GameManager.getI().getPref().setMinV((int) Bullet.MIN_V);
				GameManager.getI().getPref().setMaxWindV((int) Bullet.MAX_WIND_V);
				// fadeIn rereads the preferences just written, so the fields show the restored
				// values.
				fadeIn();
			}
		});
		temp = addNameLabel(button, "gravity", 0);
		temp = addNameLabel(temp, "maxV", 1);
		temp = addNameLabel(temp, "minV", 2);
		temp = addNameLabel(temp, "maxWindV", 3);
		addNameLabel(temp, "current wind", 4);
	}

	private BBActor addNameLabel(Actor above, String name, int index) {
		BBLabel label = alignToActor(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, name), getWidth() - 100, 100), above, 20, Align.bottom, Align.top);
		label.setAlignment(Align.left);

		BBTextField bbTextField = setActorPosition(setSize(addTextField(""), label.getWidth() * 0.5f, 100), label.getWidth() * 0.5f, label.getY() + label.getHeightH(), Align.left);

		// Add order sets the index that fadeIn and fadeOut use: 0 gravity, 1 maxV, 2 minV, 3
		// maxWindV, 4 current wind.
		textFields.add(bbTextField);

		return label;
	}

	public void fadeIn() {
		super.fadeIn();

		// The wind field shows the active castle flag's wind force times 30, truncated toward
		// zero: a force of 0.5 shows 15 and -0.4 shows -12.
		for (int i = 0; i < textFields.size(); i++) {
			if (i == 0)
				textFields.get(0).setText(GameManager.getI().getPref().getGravity() + "");
			else if (i == 1)
				textFields.get(1).setText(GameManager.getI().getPref().getMaxV() + "");
			else if (i == 2)
				textFields.get(2).setText(GameManager.getI().getPref().getMinV() + "");
			else if (i == 3)
				textFields.get(3).setText(GameManager.getI().getPref().getMaxWindV() + "");
			else if (i == 4)
				textFields.get(4).setText((int) (GameManager.getI().getGameScreenActor().getActiveCastle().getFlag().getWindForce() * 30) + "");
		}
	}

	public void fadeOut() {
		super.fadeOut();
		if (textFields == null)
			return;
		for (int i = 0; i < textFields.size(); i++) {
			BBTextField textField = textFields.get(i);
			// Only an optional minus sign followed by up to nine digits is accepted, so the value
			// fits an int. Other text leaves the stored preference unchanged, and the wind keeps
			// its last value, which starts at 0.
			if (textField.getText().matches("-?\\d{1,9}")) {
				// Example: "-12" passes and stores gravity -12, which the reload below turns into
				// Bullet.GRAVITY 12; "1234567890" has ten digits and is rejected.
				Integer value = new Integer(textField.getText());

				if (i == 0)
					GameManager.getI().getPref().setGravity(value);
				else if (i == 1)
					GameManager.getI().getPref().setMaxV(value);
				else if (i == 2)
					GameManager.getI().getPref().setMinV(value);
				else if (i == 3)
					GameManager.getI().getPref().setMaxWindV(value);
				else if (i == 4)
					currentWind = value;
			} else {
				BBLogger.i("does not match");
			}

		}
		// The statics are reloaded from preferences on every close, so they apply even when no
		// field changed. Gravity is stored as a positive number and pulls down.
		Bullet.GRAVITY = -GameManager.getI().getPref().getGravity();
		Bullet.MAX_V = GameManager.getI().getPref().getMaxV();
		Bullet.MIN_V = GameManager.getI().getPref().getMinV();
		Bullet.MAX_WIND_V = GameManager.getI().getPref().getMaxWindV();

		// The wind is applied on every close, including the value 0 if no valid wind was ever
		// entered.
		GameManager.getI().getGameScreenActor().updateWindHack(currentWind);

	}
}
