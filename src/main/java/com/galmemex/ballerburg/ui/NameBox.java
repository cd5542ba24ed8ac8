/*
 * Shows a dialog with a title and two labelled text fields for player names. Each fadeIn loads
 * both fields from preferences, and the yes button's onYes writes them back. The constructor
 * builds the rows top-down, each placed under the previous label, so the rows must be added in
 * that order.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;

public class NameBox extends Box {

    private BBTextField textField1;
    private BBTextField textField2;

    /**
     * Width and height of every row, in UI units; each text field takes half the row width and
     * shares the row with its label.
     */
    private float width = convertToUI(900);
    private float height = convertToUI(60);

    public NameBox() {
        super(NAME_BOX);
        initBoxImage(BBAssetManager.BOX_0, convertToUI(width + 50), 550);
        addBackgroundFadeOutAndDimmer();

        BBActor title = setActorPosition(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, GameManager.getI().getTranslator().getText("enterName")), width, height), getWidthH(), getHeight() - convertToUI(60), Align.center);

        // The inner call builds the onlineName row, which keeps textField2, and the outer call
        // builds opponentName under it, keeping textField1. So the onlineName row is saved with
        // setUserName and the opponentName row with setPlayerRName.
        addNameLabel(addNameLabel(title, GameManager.getI().getTranslator().getText("onlineName"), 2), GameManager.getI().getTranslator().getText("opponentName"), 1);

        addYesNo();

        setBbActorListener(new BBActorListener() {

            @Override
            public void onYes() {
                GameManager.getI().getPref().setPlayerRName(textField1.getText());
                GameManager.getI().getPref().setUserName(textField2.getText());
            }
        });
    }

    /**
     * fieldNumber picks which field is kept: 1 gives textField1, 2 gives textField2, and 0 keeps
     * neither and widens the gap above the row.
     */
    private BBActor addNameLabel(Actor above, String name, int fieldNumber) {
        float padding = convertToUI(30);
        if (fieldNumber == 0)
            padding = convertToUI(40);
        BBLabel label = alignToActor(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, name), width, height), above, padding, Align.bottom, Align.top);
        label.setAlignment(Align.left);

        BBTextField bbTextField = setActorPosition(setSize(addTextField(""), label.getWidth() * 0.5f, height), label.getWidth() * 0.5f, label.getY() + label.getHeightH(), Align.left);
        if (fieldNumber != 0) {
            if (fieldNumber == 1) {
                textField1 = bbTextField;
            } else {
                textField2 = bbTextField;
            }
        }
        return label;
    }


    /**
     * Both fields are refilled from the stored names each time the box opens, so edits from a
     * visit closed without onYes do not carry over.
     */
    public void fadeIn() {
        super.fadeIn();
        textField1.setText(GameManager.getI().getPref().getPlayerRName());
        textField2.setText(GameManager.getI().getPref().getUserName());
    }
}
