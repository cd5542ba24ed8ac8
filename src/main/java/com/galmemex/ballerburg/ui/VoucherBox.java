/*
 * Dialog that asks for a voucher code. It shows a wrapped prompt, a code label with a text field
 * on its right, and an okay button. Opening it shows the on-screen keyboard and focuses the field.
 * Confirming with a non-empty code shows a loading message and hands the code to the online server
 * for redemption.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;

public class VoucherBox extends Box{
	private BBTextField textField;
	
	public VoucherBox(){
		super(Box.VOUCHER_BOX);
		// The prompt is wrapped to the box width minus padding on both sides. The box height is
		// then derived from it, so a long translation still fits above the 400 units kept for the
		// code row and button.
		BBLabel label = layoutLabelWidth(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, GameManager.getI().getTranslator().getText("enterVoucherCode")), 800 - BBAssetManager.BOX_TOP_PAD * 2);
		initBoxImage(BBAssetManager.BOX_0, 800, label.getHeight() + 400);
		addBackgroundFadeOutAndDimmer();
		label.setPosition(getWidthH(), getHeight() - BBAssetManager.BOX_TOP_PAD, Align.top);
		label.toFront();
		
		BBLabel codeLabel = alignToActor(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, GameManager.getI().getTranslator().getText("textfieldCode")), label.getWidth(), 100), label, 50, Align.bottom, Align.top);
		codeLabel.setAlignment(Align.left);
		
		// The field is 200 narrower than the code label and right-anchored 20 inside the label's
		// right edge, which leaves the label text visible on the left.
		textField = setActorPosition(setSize(addTextField(""), codeLabel.getWidth() - 200, codeLabel.getHeight()), codeLabel.getX() + codeLabel.getWidth() - 20, codeLabel.getY() + codeLabel.getHeightH(), Align.right);
		textField.getTextField().setAlignment(Align.left);

		addOkay();

		setBbActorListener(new BBActorListener(){
			public void onYes(){
				String key = textField.getTextField().getText();
				// An empty entry does nothing here, and no request is sent.
				if(!key.equals("")){
					BBLogger.i("on voucher yes " + textField.getTextField().getText());
					GameManager.getI().getUIScreen().getLoadingBox().fadeInMessageWithKey("loadingVoucherTitle", "pleaseWait");
					GameManager.getI().getOnlineServer().redeemVoucher(textField.getText());
				}
			}
		});
	}

	public void fadeIn(){
		super.fadeIn();
		Gdx.input.setOnscreenKeyboardVisible(true);
		// Dereferences getStage(), so the box must already be on a stage when fadeIn is called.
		getStage().setKeyboardFocus(textField.getTextField());
	}
}
