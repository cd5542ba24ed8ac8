/*
 * Builds a dialog where two computer players each get an AI personality and a strength, and saves
 * both choices in the game preferences. The constructor lays out four button groups: a left and a
 * right column of seven AI names, and a left and a right row of four strength values. It also adds
 * an OK button, a header bar and two title labels. addAiButton creates each button and makes it a
 * radio choice within its list. A click writes the button's index to the preference picked by the
 * group key, and at start the button whose index matches the stored value is checked.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;

import java.util.LinkedList;

public class AISelectBox extends Box {

    /**
     * Each list holds one selection group in creation order; clicking a button unchecks every
     * other button in the same list.
     */
    private LinkedList<BBButton> lAIButtons = new LinkedList<>();
    private LinkedList<BBButton> rAIButtons = new LinkedList<>();
    private LinkedList<BBButton> lValButtons = new LinkedList<>();
    private LinkedList<BBButton> rValButtons = new LinkedList<>();

    /**
     * Within this class only the four keys below are passed to addAiButton, where they pick which
     * preference a group reads and writes.
     */
    public static int TOELPEL = 0;
    public static int TOFFEL = 5;
    public static int DUMMEL = 1;
    public static int RUEPEL = 6;
    public static int BRUBBEL = 2;
    public static int WUSEL = 3;
    public static int BROESEL = 4;

    /**
     * The group keys resolve to 0, 2, 1 and 3 and must stay distinct, since addAiButton tells
     * groups apart only by comparing buttonKey with these values.
     */
    public static int COM0 = TOELPEL;
    public static int COM1 = BRUBBEL;

    public static int COM0_STRENGTH = DUMMEL;
    public static int COM1_STRENGTH = WUSEL;

    public AISelectBox() {
        // Init our themed window
        super(AI_SELECT);
        initBoxImage(BBAssetManager.BOX_0, convertToUI(825f), convertToUI(755));

        // Add a dark background to hide the game in background
        addBackgroundFadeOutAndDimmer();

        float width = convertToUI(740f);
        // Names are added from ai6 down to ai0, and each button saves its list position, so the
        // ai6 button stores 0, ai5 stores 1 and ai0 stores 6. Only the first button of a group is
        // placed here; addAiButton aligns the later ones with alignOnLastActor.
        final BBButton firstL = addAiButton(getAiName(6), lAIButtons, true, COM0);
        setActorPosition(firstL, getWidthH() - width / 2, convertToUI(210), Align.bottomLeft);
        addAiButton(getAiName(5), lAIButtons, true, COM0);
        addAiButton(getAiName(4), lAIButtons, true, COM0);
        addAiButton(getAiName(3), lAIButtons, true, COM0);
        addAiButton(getAiName(2), lAIButtons, true, COM0);
        addAiButton(getAiName(1), lAIButtons, true, COM0);
        addAiButton(getAiName(0), lAIButtons, true, COM0);

        final BBButton firstR = addAiButton(getAiName(6), rAIButtons, true, COM1);
        // Mirrors the left column: the bottom-right corner sits half the header width right of
        // centre, so the two columns meet the header's outer edges.
        setActorPosition(firstR, getWidthH() + width / 2, convertToUI(210), Align.bottomRight);
        addAiButton(getAiName(5), rAIButtons, true, COM1);
        addAiButton(getAiName(4), rAIButtons, true, COM1);
        addAiButton(getAiName(3), rAIButtons, true, COM1);
        addAiButton(getAiName(2), rAIButtons, true, COM1);
        addAiButton(getAiName(1), rAIButtons, true, COM1);
        addAiButton(getAiName(0), rAIButtons, true, COM1);

        // Strength buttons labelled 1 to 4 save the indices 0 to 3.
        BBButton lb1 = addAiButton("1", lValButtons, false, COM0_STRENGTH);
        setActorPosition(lb1, getWidthH() - width / 2, convertToUI(130), Align.bottomLeft);
        addAiButton("2", lValButtons, false, COM0_STRENGTH);
        addAiButton("3", lValButtons, false, COM0_STRENGTH);
        addAiButton("4", lValButtons, false, COM0_STRENGTH);

        BBButton rb1 = addAiButton("1", rValButtons, false, COM1_STRENGTH);
        // This row starts right of centre by half of the header width minus convertToUI(680).
        setActorPosition(rb1, getWidthH() + (width - convertToUI(680)) / 2, convertToUI(130), Align.bottomLeft);

        addAiButton("2", rValButtons, false, COM1_STRENGTH);
        addAiButton("3", rValButtons, false, COM1_STRENGTH);
        addAiButton("4", rValButtons, false, COM1_STRENGTH);

        final Actor ok = addTextButton(BBAssetManager.FONT_M, "OK");
        setSize(ok, width, convertToUI(67));
        setActorPosition(ok, getWidthH(), convertToUI(35), Align.bottom);
        // OK only closes the box, because each button click has already written its choice to the
        // preferences.
        ok.addListener(getFadeOutListener());

        //oben
        final Actor head = setActorPosition(addBoxImage(BBAssetManager.BOX_2, width, convertToUI(67)), getWidthH(),
                getHeight() - convertToUI(35), Align.top);

        final Actor com0 = addLabel(BBAssetManager.FONT_M, "Computer 1", Align.center);
        setSize(com0, convertToUI(340), convertToUI(67));
        // head.getY() is the header's bottom edge and the label is as tall as the header, so each
        // title sits over one outer end of the header bar.
        setActorPosition(com0, getWidthH() - width / 2, head.getY(), Align.bottomLeft);

        final Actor com1 = addLabel(BBAssetManager.FONT_M, "Computer 2", Align.center);
        setSize(com1, convertToUI(340), convertToUI(67));
        setActorPosition(com1, getWidthH() + width / 2, head.getY(), Align.bottomRight);
    }

    private String getAiName(int index) {
        return GameManager.getI().getTranslator().getText("ai" + index);
    }

    /**
     * Adds one toggle button to buttons and returns it; full gives the name width, otherwise a
     * quarter of it. The saved index is fixed when the button is created.
     */
    private BBButton addAiButton(final String txt, final LinkedList<BBButton> buttons, boolean full, final int buttonKey) {

        final float fullWidth = convertToUI(340f);
        final float buttonHeight = convertToUI(60f);

        float buttonWidth = full ? fullWidth : fullWidth / 4;
        // Full width for AI names, a quarter of it for strength values
        final BBButton bbButton = addButton(BBAssetManager.BUTTON_2, true);
        setSize(bbButton, buttonWidth, buttonHeight);
        bbButton.addLabel(BBAssetManager.FONT_M, Color.BLACK, txt);
        bbButton.setText(txt);
        bbButton.enableBWFlip();

        // Read before the button is added, so the first button gets 0, the second 1, and so on.
        final int indexKey = buttons.size();

        bbButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Radio behaviour: only the clicked button stays checked within its own group.
                for (BBButton button : buttons) {
                    if (button != bbButton) {
                        button.setChecked(false);
                    } else {
                        button.setChecked(true);
                    }
                }

                // COM0 has its own if, and the other three keys form one else-if chain; because
                // all four keys differ, at most one setter runs per click.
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
                BBLogger.i("index = " + indexKey);
            }
        });

        // Restores the saved choice; if the stored value matches no index in this group, no button
        // starts checked.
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

        // The first button of a group is skipped here because its list is still empty; the
        // constructor positions it instead.
        if (buttons.size() > 0)
            if (full) {
                alignOnLastActor(bbButton, 0f, Align.top, Align.bottom);
            } else {
                alignOnLastActor(bbButton, 0f, Align.right, Align.left);
            }

        buttons.add(bbButton);
        return bbButton;
    }
}
