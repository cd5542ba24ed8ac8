/*
 * Wraps a scene2d Label, and optionally a box image behind it, in a BBActor whose size drives the
 * layout. On each size change the box fills the group, and the label is inset by the padding on
 * every side and centered. The setToPref methods work the other way, sizing the group from the
 * label's preferred size plus padding.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class BBLabel extends BBActor {
    /**
     * A shared, mutable default for the smaller padding that BBActor.getLabel applies.
     */
    public static float PAD_0 = 15f;
    private float padding = 30f;
    private Label label;
    private Image box;
    private String labelText;

    public BBLabel(String text, Label.LabelStyle labelStyle) {
        super();
        this.labelText = text;
        label = new Label(text, labelStyle);
        label.setWrap(true);
        // The overridden setColor also tints the inner label, so the label must exist before this
        // call and is therefore created first.
        setColor(Color.BLUE);
        addActor(label);
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public BBLabel setAlignment(int alignment) {
        label.setAlignment(alignment);
        return this;
    }

    public void setFontColor(Color color) {
        label.setColor(color);
    }

    /**
     * The box starts at 0 by 0 and is pushed behind the label; it takes the group's size only at
     * the next size change or updateLabelAndBox call.
     */
    public void addBox(int boxType) {
        box = addBoxImage(boxType, 0, 0);
        box.toBack();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        updateLabelAndBox();
    }

    public void updateLabelAndBox() {
        if (box != null) {
            box.setSize(getWidth(), getHeight());
        }
        // For 200 by 100 and padding 30 the label is 140 by 40, centered at (100, 50); a group
        // smaller than twice the padding gives the label a negative size.
        label.setSize(getWidth() - padding * 2, getHeight() - padding * 2);
        label.setPosition(getWidthH(), getHeightH(), Align.center);
    }

    public void setText(String labelText) {
        label.setText(labelText);
        this.labelText = labelText;
    }

    public void updatePadding(float padding) {
        this.padding = padding;
        updateLabelAndBox();
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        label.setColor(color);
    }

    /**
     * Measures at the label's current wrap width, so set the width first; a preferred height of 40
     * with padding 15 gives 70.
     */
    public BBLabel setToPrefHeight() {
        setHeight(label.getPrefHeight() + padding * 2);
        return this;
    }

    public BBLabel setToPrefWidth() {
        // Wrapping stays off afterwards, so the text no longer breaks across lines on later
        // resizes.
        label.setWrap(false);
        setWidth(label.getPrefWidth() + padding * 2);
        return this;
    }

    public BBLabel setToPrefWidthHeight() {
        label.setWrap(false);
        setToPrefWidth();
        setToPrefHeight();
        return this;
    }

    public Label getLabel() {
        return label;
    }

    public String getText() {
        return labelText;
    }
}
