/*
 * Builds a single-opponent form of the AI dialog: one centred column of seven AI names, a row of
 * four strength buttons, a header title and a credits label. addAiButton makes each button a radio
 * choice within its list. On a click it stores the button's explicit index in the preferences and
 * then refreshes the credits text. updateCredits formats the game's current AI credit value into a
 * translated message, and the constructor calls it last, once the label exists.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;

import java.util.LinkedList;

public class AISelectBoxNew extends Box {

    private LinkedList<BBButton> lAIButtons = new LinkedList<>();
    private LinkedList<BBButton> rAIButtons = new LinkedList<>();
    private LinkedList<BBButton> lValButtons = new LinkedList<>();
    private LinkedList<BBButton> rValButtons = new LinkedList<>();
    /**
     * Starts as "+2 Credits", but updateCredits replaces that text at the end of the constructor.
     */
    private BBLabel credits;


    /**
     * The numbering differs from AISelectBox, yet the group keys below still resolve to 0, 2, 1
     * and 3.
     */
    public static int RUEPEL = 0;
    public static int TOFFEL = 1;
    public static int BROESEL = 2;
    public static int WUSEL = 3;
    public static int BRUBBEL = 4;
    public static int DUMMEL = 5;
    public static int TOELPEL = 6;


    /**
     * The constructor uses only COM1 and COM1_STRENGTH, so this dialog sets only the right
     * computer's AI and strength.
     */
    public static int COM0 = RUEPEL;
    public static int COM1 = BROESEL;

    public static int COM0_STRENGTH = TOFFEL;
    public static int COM1_STRENGTH = WUSEL;

    public AISelectBoxNew() {
        // Init our themed window
        super(AI_SELECT);
        // The height and the y positions 250f, 150f and 50f are passed without convertToUI, unlike
        // the widths.
        initBoxImage(BBAssetManager.BOX_0, convertToUI(550f), 900f);

        // Add a dark background to hide the game in background
        addBackgroundFadeOutAndDimmer();

        float width = convertToUI(400f);

// ********* 0 Button right
        BBButton firstR = addAiButton(getAiName(6),6, rAIButtons, true, COM1);
        // Here the index is passed explicitly, so the ai6 button saves 6 and ai0 saves 0, whatever
        // the order in which they are added.
        setActorPosition(firstR, getWidthH(), 250f, Align.bottom);
        addAiButton(getAiName(5),5, rAIButtons, true, COM1);
        addAiButton(getAiName(4),4, rAIButtons, true, COM1);
        addAiButton(getAiName(3),3, rAIButtons, true, COM1);
        addAiButton(getAiName(2),2, rAIButtons, true, COM1);
        addAiButton(getAiName(1),1, rAIButtons, true, COM1);
        addAiButton(getAiName(0),0, rAIButtons, true, COM1);

// ********* 1 Button right
        BBButton rb1 = addAiButton("1", 0, rValButtons, false, COM1_STRENGTH);
        // Shifting left by half the name-button width lines the row up with the left edge of the
        // centred name column.
        setActorPosition(rb1, getWidthH() - convertToUI(340)/2, 150f, Align.bottomLeft);
        addAiButton("2", 1, rValButtons, false, COM1_STRENGTH);
        addAiButton("3", 2, rValButtons, false, COM1_STRENGTH);
        addAiButton("4", 3, rValButtons, false, COM1_STRENGTH);

// ********* Credits
        credits = setActorPosition(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2,
                "+2 Credits"),
                width, convertToUI(60f)), getWidthH(), 50f,Align.bottom);


        //oben
        final Actor head = setActorPosition(addBoxImage(BBAssetManager.BOX_2, width, convertToUI(67)), getWidthH(),
                getHeight() - convertToUI(35), Align.top);
        // The single translated title is centred on the header, level with the header's bottom
        // edge.
        setActorPosition(setSize(addLabel(BBAssetManager.FONT_M, GameManager.getI().getTranslator().getText("computer"), Align.center), convertToUI(340), convertToUI(67)), getWidthH(), head.getY(), Align.bottom);
        // Must come after credits is assigned; calling it earlier would dereference a null label.
        updateCredits();
    }

    private String getAiName(int index) {
        return GameManager.getI().getTranslator().getText("ai" + index);
    }

    /**
     * Unlike AISelectBox, the stored value comes from indexKey, not from the list position, so the
     * order of the labels and the order of the saved values are independent.
     */
    private BBButton addAiButton(final String txt, final int indexKey, final LinkedList<BBButton> buttons, boolean full, final int buttonKey) {

        final float fullWidth = convertToUI(340f);
        final float buttonHeight = convertToUI(60f);

        float buttonWidth = full ? fullWidth : fullWidth / 4;
        // Full width for AI names, a quarter of it for strength values
        final BBButton bbButton = addButton(BBAssetManager.BUTTON_2, true);
        setSize(bbButton, buttonWidth, buttonHeight);
        bbButton.addLabel(BBAssetManager.FONT_M, Color.BLACK, txt);
        bbButton.setText(txt);
        bbButton.enableBWFlip();

        bbButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                for (BBButton button : buttons) {
                    if (button != bbButton) {
                        button.setChecked(false);
                    } else {
                        button.setChecked(true);
                    }
                }

                if (buttonKey == COM0) {
                    GameManager.getI().getPref().setComLKey(indexKey);
                }
                if (buttonKey == COM1) {
                    GameManager.getI().getPref().setComRKey(indexKey);
                } else if (buttonKey == COM0_STRENGTH) {
                    GameManager.getI().getPref().setComLStrength(indexKey);
                } else if (buttonKey == COM1_STRENGTH) {
                    GameManager.getI().getPref().setComRStrength(indexKey);
                }
                // Runs after the preference is written, so the label shows getAiCreditValue() as
                // read after the change.
                updateCredits();
            }
        });

        if (buttonKey == COM0 && indexKey == GameManager.getI().getPref().getComLKey()) {
            bbButton.setChecked(true);
        }
        if (buttonKey == COM1 && indexKey == GameManager.getI().getPref().getComRKey()) {
            bbButton.setChecked(true);
        } else if (buttonKey == COM0_STRENGTH && indexKey == GameManager.getI().getPref().getComLStrength()) {
            bbButton.setChecked(true);
        } else if (buttonKey == COM1_STRENGTH && indexKey == GameManager.getI().getPref().getComRStrength()) {
            bbButton.setChecked(true);
        }

        // The first button of a group skips alignment; the constructor positions it directly.
        if (buttons.size() > 0)
            if (full) {
                alignOnLastActor(bbButton, 0f, Align.top, Align.bottom);
            } else {
                alignOnLastActor(bbButton, 0f, Align.right, Align.left);
            }

        buttons.add(bbButton);
        return bbButton;
    }

    /**
     * Passes the credit value, converted to a string, into the translated "offlineWin" text.
     */
    public void updateCredits() {
        credits.setText(GameManager.getI().getTranslator().getText("offlineWin", ""+ GameManager.getI().getAiCreditValue()));
    }
}
