/*
 * Builds a two-state toggle from an on button and an off button placed side by side, with exactly
 * one shown checked. A click on either button calls onClicked with the chosen state and then sets
 * the checked flags of both, so the pair stays mutually exclusive.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;

public class OnOffButton extends BBActor {

    private BBButton on;
    private BBButton off;
    private String prefKey = null;

    public OnOffButton(boolean couldBeOn) {

        on = addONOFFButton(GameManager.getI().getTranslator().getText("on"));
        off = addONOFFButton(GameManager.getI().getTranslator().getText("off"));

        // couldBeOn only picks which button starts checked; onClicked is not called here.
        if (couldBeOn)
            on.setChecked(true);
        else
            off.setChecked(true);

        // The toggle is two button widths wide, and off is placed with its left edge against on's
        // right edge.
        setSize(on.getWidth() * 2f, on.getHeight());
        alignToActor(off, on, 0, Align.right, Align.left);
    }

    public void setPreferencesKey(String key) {
        prefKey = key;
    }

    private BBButton addONOFFButton(String name) {
        BBButton bbButton = setSize(addButton(BBAssetManager.BUTTON_2, true), 120, 80);
        bbButton.addLabel(BBAssetManager.FONT_M, Color.BLACK, name);
        bbButton.getLabel().setPadding(0f);
        bbButton.getLabel().updateLabelAndBox();
        bbButton.setText(name);
        bbButton.enableBWFlip();

        bbButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (bbButton == on) {
                    onClicked(true);
                    off.setChecked(false);
                    on.setChecked(true);
                }
                if (bbButton == off) {
                    onClicked(false);
                    off.setChecked(true);
                    on.setChecked(false);
                }
            }
        });
        return bbButton;
    }

    /**
     * Empty here; overriding it lets a subclass react to a click, and it runs before the checked
     * flags change.
     */
    public void onClicked(boolean onVar) {
    }

}
