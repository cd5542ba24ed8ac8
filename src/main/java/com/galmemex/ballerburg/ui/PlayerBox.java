/*
 * Shows one side's player panel during a game: the player's name, a wind readout with two
 * direction arrows and a flag, and, for a side the local device controls, a done button that ends
 * the turn. The game screen drives it through updateWind and setArrowDir. setMe decides which game
 * screen call the done button makes. fadeIn rewrites the name label to add a turn status line.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.core.Flag;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.Server;

public class PlayerBox extends Box {

	private BBLabel nameLabel;
	private BBLabel windForce;
	private Image arrow0;
	private Image arrow1;
	private Flag flag;

	private boolean isLeft;

	private String name;

	private boolean isMe;

	private BBButton button;

	public PlayerBox(boolean isLeft) {
		super(PLAYER);
		this.isLeft = isLeft;

		// A side gets the done button in PVP for both sides, in PVC only on the left, and online
		// only on the side isMyLeft reports as local; every other side gets no button.
		if (GameManager.getI().getServer().getKey() == Server.PVP || (GameManager.getI().getServer().getKey() == Server.PVC && isLeft) || (GameManager.getI().getServer().getKey() == Server.ONLINE && isLeft == GameManager.getI().getOnlineServer().isMyLeft())) {
			initBoxImage(BBAssetManager.BOX_4, convertToUiAtari(191), convertToUiAtari(126));
			button = setActorPosition(addTextButton(BBAssetManager.FONT_M, GameManager.getI().getTranslator().getText("done")), getWidthH(), convertToUiAtari(6), Align.bottom, convertToUiAtari(181), convertToUiAtari(21));
			button.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					// The panel closes before the game screen is told to move on, with isMe
					// choosing clickNextMe or clickNextYou.
					fadeOut();
					if (isMe) {
						GameManager.getI().getGameScreenActor().clickNextMe();
					} else {
						GameManager.getI().getGameScreenActor().clickNextYou();
					}
				}
			});
		} else {
			// Without a button the box is shorter, 100 instead of 126 Atari units, and an empty
			// spacer of the button's width takes its place at the bottom, so the next
			// alignOnLastActor has an anchor in the same spot.
			initBoxImage(BBAssetManager.BOX_4, convertToUiAtari(191), convertToUiAtari(100));
			BBActor spacer = addActor();
			setActorPosition(spacer, getWidthH(), 5, Align.bottom, convertToUiAtari(181), 0);
		}
		Actor image = alignOnLastActor(addBoxImage(BBAssetManager.BOX_2, convertToUiAtari(106), convertToUiAtari(50)), convertToUiAtari(5), Align.topRight, Align.bottomRight);
		Actor actor = alignOnLastActor(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, GameManager.getI().getTranslator().getText("wind")), convertToUiAtari(66), convertToUiAtari(18)), convertToUiAtari(6), Align.topLeft, Align.topRight);
		windForce = alignToActor(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, 28 + ""), convertToUiAtari(66), convertToUiAtari(18)), actor, convertToUiAtari(4), Align.bottom, Align.top);
		// Both arrows start with the left image and are reset by setArrowDir(1) at the end of the
		// constructor; they sit at a quarter and three quarters of the wind label's width.
		arrow0 = setActorPosition(windForce.addImage("png/ui/arrow_l"), windForce.getWidth() / 4f, windForce.getHeightH(), Align.center);
		arrow1 = setActorPosition(windForce.addImage("png/ui/arrow_l"), (windForce.getWidth() * 3f) / 4f, windForce.getHeightH(), Align.center);

		String playerInfo;
		if (isLeft)
			playerInfo = GameManager.getI().getServer().getlName();
		else
			playerInfo = GameManager.getI().getServer().getrName();

		nameLabel = alignToActor(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, playerInfo), convertToUiAtari(178), convertToUiAtari(33)), actor, convertToUiAtari(4), Align.topLeft, Align.bottomLeft);
		nameLabel.setAlignment(Align.topLeft);
		nameLabel.updatePadding(BBLabel.PAD_0);

		flag = new Flag(Flag.BIG, null);
		alignToActor(addBBActor(flag), image, 0, Align.bottom, Align.bottom);

		setArrowDir(1);
	}

	private void updateLabel() {
		String playerInfo;
		if (isLeft)
			playerInfo = GameManager.getI().getServer().getlName();
		else
			playerInfo = GameManager.getI().getServer().getrName();
		nameLabel.setText(playerInfo + "\n" + GameManager.getI().getTranslator().getText("turnStatus"));
	}

	/**
	 * A negative dir points both arrows left; zero or positive points them right.
	 */
	public void setArrowDir(float dir) {
		if (dir < 0) {
			arrow0.setDrawable(getDrawable("png/ui/arrow_l"));
			arrow1.setDrawable(getDrawable("png/ui/arrow_l"));
		} else {
			arrow0.setDrawable(getDrawable("png/ui/arrow_r"));
			arrow1.setDrawable(getDrawable("png/ui/arrow_r"));
		}
	}

	public void updateWind(float rad, boolean visible) {
		flag.setVisible(visible);
		arrow0.setVisible(visible);
		arrow1.setVisible(visible);
		flag.setRad(rad);

		// The number is shown without a sign, since the arrows carry the direction: a force of
		// -0.4 gives (int) -12, shown as 12 with left arrows.
		if (visible)
			windForce.setText(Math.abs((int) (flag.getWindForce() * 30)) + "");
		else
			windForce.setText("??");

		// Arrows are updated even while hidden, so they already point the right way when shown
		// again.
		setArrowDir(flag.getWindForce());
		flag.update();
	}

	public void fadeIn() {
		super.fadeIn();
		updateLabel();
	}

	public void setMe(boolean isMe) {
		this.isMe = isMe;
	}

	public boolean isMe() {
		return isMe;
	}
}
