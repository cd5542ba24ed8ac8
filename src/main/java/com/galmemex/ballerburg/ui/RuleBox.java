/*
 * Shows the long rules text in a scroll pane inside a box that fills the world width and the world
 * height plus vertical padding on both sides, closed with an okay button.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;

public class RuleBox extends Box {

	public RuleBox() {
		super(RULE_BOX);
		initBoxImage(BBAssetManager.BOX_0, GameManager.getI().getWorldWidth(), GameManager.getI().getWorldHeight() + GameManager.getI().getPadY() * 2);
		addBackgroundFadeOutAndDimmer();

		BBLabel label = addLabel(BBAssetManager.FONT_M, GameManager.getI().getTranslator().getText("rulesLong"), Align.left);
		label.setWidth(getWidth() - 100);
		label.setToPrefHeight();
		label.setHeight(label.getHeight() + 100);
		label.setPosition(getWidthH(), getHeight() - 50, Align.top);

		// The pane is 220 shorter than the box, so the label scrolls whenever it is taller than
		// that.
		setActorPosition(addScrollPane(label, BBAssetManager.BOX_2, label.getWidth(), getHeight() - 220), getWidthH(), PAD_BOTTOM_0, Align.bottom);

		addOkay();
	}
}
