/*
 * Shows a repair dialog with a count of stones left to place and a done button. resetNumStones and
 * removeOneStone keep the count and its label in step, and hasStones reports whether any remain.
 * Clicking done hands the market set by setMarket to repairDone.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;

public class RepairBox extends Box {

	public BBLabel numStoneLabel;
	public int numStones;
	public Market market;

	public RepairBox() {
		super(REPAIR);
		initBoxImage(BBAssetManager.BOX_0, 570, 370);

		float buttonWidth = getWidth() - 100;

		BBButton button = setActorPosition(setSize(addTextButton(BBAssetManager.FONT_M, GameManager.getI().getTranslator().getText("done")), buttonWidth, convertToUI(BBAssetManager.BUTTON_HEIGHT_0)), getWidthH(), convertToUI(BBAssetManager.BOX_TOP_PAD), Align.bottom);
		button.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				fadeOut();
				// market is whatever setMarket last stored, or null if it was never called.
				GameManager.getI().getGameScreenActor().repairDone(market);
			}
		});

		setActorPosition(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, GameManager.getI().getTranslator().getText("build"), Align.left), buttonWidth, convertToUI(BBAssetManager.BOX_HEIGHT_1)), getWidthH(), getHeight() - convertToUI(BBAssetManager.BOX_TOP_PAD), Align.top);

		numStoneLabel = alignOnLastActor(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, GameManager.getI().getTranslator().getText("leftStones"), Align.left), buttonWidth, convertToUI(BBAssetManager.BOX_HEIGHT_0)), BBAssetManager.PAD_0, Align.bottom, Align.top);
		// numStoneLabel now refers to the overlay, right-aligned over the leftStones text, so
		// updateLabel changes only the number.
		numStoneLabel = overlayLabel(numStoneLabel, "20", Align.right);
	}

	public void resetNumStones() {
		numStones = 20;
		updateLabel();
	}

	public void removeOneStone() {
		// A count of 0 becomes -1 here; hasStones is false for both.
		numStones--;
		updateLabel();
	}

	private void updateLabel() {
		numStoneLabel.setText(numStones + "");
	}

	public boolean hasStones() {
		return numStones > 0;
	}

	public void setMarket(Market market) {
		this.market = market;
	}
}
