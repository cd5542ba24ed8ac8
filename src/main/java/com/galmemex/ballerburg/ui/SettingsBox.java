/*
 * Builds the settings dialog: a translated title above a column of rows, each pairing a label with
 * an on/off switch for sound, repair, king capitulation, auto zoom or game invites. Each row reads
 * its starting state from the preferences object held by GameManager and writes back to it when
 * toggled, both chosen by the integer key passed to addOptionElement. A round-count helper builds
 * one toggle button per entry of the game's round list and sends clicks to updateRoundButton,
 * which checks only the clicked button.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;

import java.util.LinkedList;

public class SettingsBox extends Box {

    /**
     * Keys that addOptionElement uses to pick which preference a row reads and writes; the
     * constructor stacks rows in SOUND, REPAIR, KING_CAPITULATION, ZOOM, GAME_INVITE order, not in
     * numeric order.
     */
    public static int REPAIR = 0;
    public static int KING_CAPITULATION = 1;
    public static int SOUND = 2;
    public static int ZOOM = 3;
    public static int GAME_INVITE = 4;


    /**
     * Round buttons in creation order; a button's index here is the key its click passes to
     * updateRoundButton.
     */
    private LinkedList<BBButton> roundButtons;
    /**
     * Shared width of the title and of every row, inside the 1100 by 800 box.
     */
    private float elementWidth = 900;

    public SettingsBox() {
        super(OPTION_BOX);
        roundButtons = new LinkedList<BBButton>();
        initBoxImage(BBAssetManager.BOX_0, 1100, 800);
        addBackgroundFadeOutAndDimmer();
        BBLabel title = addLabel(BBAssetManager.FONT_L, BBAssetManager.BOX_3, GameManager.getI().getTranslator().getText("settingTitle"));
        setActorPosition(setSize(title, elementWidth, 120), getWidthH(), getHeight() - BBAssetManager.BOX_TOP_PAD, Align.top);

        BBActor temp = addBBActor(addOptionElement(SettingsBox.SOUND));
        // Each row is aligned against the previous actor with a gap of 20 for the first row and 15
        // after that, so the order of these calls is the order on screen.
        alignOnLastActor(temp, 20, Align.bottom, Align.top);
        temp = addBBActor(addOptionElement(SettingsBox.REPAIR));
        alignOnLastActor(temp, 15, Align.bottom, Align.top);
        temp = addBBActor(addOptionElement(SettingsBox.KING_CAPITULATION));
        alignOnLastActor(temp, 15, Align.bottom, Align.top);
        temp = addBBActor(addOptionElement(SettingsBox.ZOOM));
        alignOnLastActor(temp, 15, Align.bottom, Align.top);
        temp = addBBActor(addOptionElement(SettingsBox.GAME_INVITE));
        alignOnLastActor(temp, 15, Align.bottom, Align.top);
    }

    private BBActor getRoundElement()
    {
        // The element is 190 high; the button table fills its lower half raised by 10, and the
        // label is pinned 10 below the element's top.
        BBActor element = setSize(addActor(), elementWidth, 190);
        Table table = new Table();
        table.setSize(element.getWidth(), element.getHeightH());
        table.setY(10);

        element.initBoxImage(BBAssetManager.BOX_2, element.getWidth(), element.getHeight());
        BBLabel rounds = element.addLabel(BBAssetManager.FONT_M, GameManager.getI().getTranslator().getText("settingRounds"));
        layout(rounds);
        setActorPosition(rounds, element.getWidthH(), element.getHeight() - 10, Align.top);
        element.addActor(table);

        BBButton aButton;
        for (int i = 0; i < GameManager.getI().getNumRounds().size(); i++) {
            String text;
            float w;
            // The last round entry shows the translated unlimited text on a wider 300 button, and
            // every other entry shows its number on a 100 button; for a three-entry list such as
            // 3, 5, x this gives buttons "3", "5" and the unlimited text, and x itself is never
            // displayed.
            if (i == GameManager.getI().getNumRounds().size() - 1) {
                text = GameManager.getI().getTranslator().getText("settingUnlimitedRound");
                w = 300;
            } else {
                text = "" + GameManager.getI().getNumRounds().get(i);
                w = 100;
            }
            aButton = setSize(addButton(BBAssetManager.BUTTON_2, true), w, 80);

            aButton.addLabel(BBAssetManager.FONT_M, Color.BLACK, text);
            aButton.setText(text);
            aButton.enableBWFlip();
            // Read before the add below, so it equals this button's index in roundButtons.
            final int key = roundButtons.size();
            aButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    updateRoundButton(key);
                }
            });
            roundButtons.add(aButton);
            table.add(aButton).width(aButton.getWidth()).height(aButton.getHeight()).pad(20);
        }
        return element;
    }

    /**
     * Checks the button at key and unchecks all the others, then saves key as the max round
     * preference; a key outside 0 to size-1 leaves every button unchecked but is still saved.
     */
    public void updateRoundButton(int key) {
        for (int i = 0; i < roundButtons.size(); i++) {
            if (i != key) {
                roundButtons.get(i).setChecked(false);
            } else {
                roundButtons.get(i).setChecked(true);
            }
        }
        GameManager.getI().getPref().setMaxRoundKey(key);
    }

    public BBActor addOptionElement(final int key)
    {
        BBActor element = setSize(addActor(), elementWidth, 100);

        String title = "";
        boolean switched = false;
        // An unknown key leaves the title empty and the switch off.
        if (key == KING_CAPITULATION) {
            switched = GameManager.getI().getPref().isCapitulation();
            title = GameManager.getI().getTranslator().getText("settingCapitulation");

        } else if (key == REPAIR) {
            switched = GameManager.getI().getPref().isRepair();
            title = GameManager.getI().getTranslator().getText("settingRepair");

        } else if (key == SOUND) {
            switched = GameManager.getI().getPref().isSound();
            title = GameManager.getI().getTranslator().getText("settingSound");
        } else if (key == ZOOM) {
            switched = GameManager.getI().getPref().isAutoZoom();
            title = GameManager.getI().getTranslator().getText("settingZoom");
        } else if (key == GAME_INVITE) {
            switched = GameManager.getI().getPref().isGameInvite();
            title = GameManager.getI().getTranslator().getText("settingGameInvite");
        }

        BBLabel temp = element.addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, title);
        setSize(temp, element.getWidth(), element.getHeight()).setAlignment(Align.left);
        // The switch captures key, so a click writes the same preference the row read its starting
        // state from; with an unknown key, clicks change nothing.
        OnOffButton onOff = element.addBBActor(new OnOffButton(switched) {
            @Override
            public void onClicked(boolean on) {
                if (key == KING_CAPITULATION) {
                    GameManager.getI().getPref().setCapitulation(on);
                } else if (key == REPAIR) {
                    GameManager.getI().getPref().setRepair(on);
                } else if (key == SOUND) {
                    GameManager.getI().getPref().setSound(on);
                } else if (key == ZOOM) {
                    GameManager.getI().getPref().setAutoZoom(on);
                }else if (key == GAME_INVITE) {
                    GameManager.getI().getPref().setGameInvite(on);
                }
            }
        });
        // Switch sits 50 in from the row's right edge and is vertically centred.
        element.setActorPosition(onOff, element.getWidth() - 50, element.getHeightH(), Align.right);
        return element;
    }
}
