/*
 * Builds the info dialog as a 1100 by 950 box with a dimmer and a backdrop that fades it out when
 * clicked. An inner panel is inset 50 at the sides and top and 50 from the bottom, which gives
 * 1000 by 850. A table copied over the panel stacks the title, the translated tribute, a logo and
 * the translated info line with the version name, each label laid out at 950 wide.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;

public class BallerburgInfoBox extends Box {

    public BallerburgInfoBox() {
        super(INFO_BOX);

        initBoxImage(BBAssetManager.BOX_0, 1100, 950);

        addBackgroundFadeOutAndDimmer();

        Image panel = addBoxImage(BBAssetManager.BOX_2, getWidth() - PAD_TOP_0 * 2, getHeight() - PAD_TOP_0 - 50);
        panel = setActorPosition(panel, getWidthH(), 50, Align.bottom);

        Table table = addTable();

        copyPositionAndSize(panel, table);

        table.add(layoutLabelWidth(
                addLabel(BBAssetManager.FONT_L, "BALLERBURG"), 950)).row();
        table.add(layoutLabelWidth(
                addLabel(BBAssetManager.FONT_M, GameManager.getI().getTranslator().getText("tribute")), 950)).row();
        addTableWithSize(table, addImage("png/ui/dc_logo")).pad(20).row();
        table.add(layoutLabelWidth(
                addLabel(BBAssetManager.FONT_M, GameManager.getI().getTranslator().getText("infoDC", GameManager.VERSION_NAME)), 950)).row();

    }
}
