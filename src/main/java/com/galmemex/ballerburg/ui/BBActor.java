/*
 * Provides a scene2d Group base for the game's UI, whose helpers build, size and place child
 * actors relative to this group. Most add and init helpers fetch an Image, label, button, box or
 * text field from the asset manager reached through GameManager.getI(). They attach it as a child
 * and return it, so callers can keep configuring it in a chain. Layout helpers read this group's
 * width and height, so callers usually size the group first, directly or via
 * initImage/initBoxImage, before centering or padding children. Visibility is toggled through
 * fadeOut/fadeIn, an optional BBActorListener is told on each fadeOut, and the temp variants
 * remember whether they hid the group.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;

public class BBActor extends Group {
    /**
     * Set only when fadeOutTemp actually hid a visible group, so fadeInTemp restores visibility
     * only in that case and leaves a group hidden by other means alone.
     */
    private boolean isTempFadeOut = false;
    private boolean isChildDispose = true;
    /**
     * Optional; fadeOut checks it for null before calling onFadeOut, and subclasses may read it
     * directly since it is protected.
     */
    protected BBActorListener bbActorListener;

    public BBActor() {
        super();
        // Without transform the group does not push its own rotation and scale matrix when
        // drawing, so children are drawn with only the group's position offset; rotating or
        // scaling this group would not affect them.
        setTransform(false);
    }

    public float getWidthMultiply(float mul) {
        return getWidth() * mul;
    }

    public float getHeightMultiply(float mul) {
        return getHeight() * mul;
    }

    /**
     * Half the width, used as the horizontal center in this group's local coordinates; for
     * example, width 300 gives 150.
     */
    public float getWidthH() {
        return getWidthMultiply(0.5f);
    }

    public float getHeightH() {
        return getHeightMultiply(0.5f);
    }

    /**
     * Sets this group to the world size and adds a tinted white image that is world-wide and padY
     * taller at top and bottom, centered on the group. For world height 600 and padY 20 the image
     * is 640 tall and centered at y 300, so it spans -20 to 620 and covers the bands outside the
     * world. The group must be resized before centering, because getWidthH/getHeightH read the new
     * size.
     */
    public Image initBackgroundColor(Color color) {
        Image background = addImage("png/ui/white");
        background.setSize(GameManager.getI().getWorldWidth(), GameManager.getI().getWorldHeight() + GameManager.getI().getPadY() * 2);
        background.setColor(color);
        setSize(GameManager.getI().getWorldWidth(), GameManager.getI().getWorldHeight());
        background.setPosition(getWidthH(), getHeightH(), Align.center);
        return background;
    }

    public Image addImage(String png) {
        return addImage(png, 0, 0, Align.bottomLeft);
    }

    /**
     * With transparency false the image is made untouchable, so input passes to actors beneath it;
     * with true it keeps its default touchability and can receive hits.
     */
    public Image addColorImage(Color color, boolean transparency) {
        Image image = addImage("png/ui/white", 0, 0, Align.bottomLeft);
        image.setColor(color);
        if (!transparency) {
            image.setTouchable(Touchable.disabled);
        }
        return image;
    }

    public Image addColorImage(Color color) {
        return addColorImage(color, false);
    }

    /**
     * The position is applied with the given alignment anchor before the image joins this group,
     * so x and y are in this group's local coordinates.
     */
    public Image addImage(String png, float x, float y, int align) {
        Image image = GameManager.getI().getAssetManager().getImage(png);
        image.setPosition(x, y, align);
        addActor(image);
        return image;
    }

    public Image addBoxImage(int boxType, float width, float height) {
        Image image = GameManager.getI().getAssetManager().getBox(width, height, boxType);
        addActor(image);
        return image;
    }

    /**
     * Unlike addImage, this also makes the group take the image's size; see initImage(Image).
     */
    public Image initImage(String png) {
        Image image = GameManager.getI().getAssetManager().getImage(png);
        initImage(image);
        return image;
    }

    public Image initBoxImage(int boxType, float width, float height) {
        Image image = GameManager.getI().getAssetManager().getBox(width, height, boxType);
        initImage(image);
        return image;
    }

    /**
     * Resizes this group to the image's current size and adds the image at its existing position,
     * letting the image define the group's bounds.
     */
    public Image initImage(Image image) {
        setSize(image.getWidth(), image.getHeight());
        addActor(image);
        return image;
    }

    /**
     * Multiplies by the shared Atari scale factor, and convertToAtari divides by the same factor,
     * so the two undo each other; with factor 2.5, 40 becomes 100 and back to 40.
     */
    public float convertFromAtari(float value) {
        return value * GameManager.getI().getAtariScaleFactor();
    }

    public float convertToAtari(float value) {
        return value / GameManager.getI().getAtariScaleFactor();
    }

    /**
     * The position is in this group's local coordinates, so the actor ends up centered when it is,
     * or will become, a child here.
     */
    public <T extends Actor> T setPositionCenter(T actor) {
        actor.setPosition(getWidthH(), getHeightH(), Align.center);
        return actor;
    }

    /**
     * Creates a default-style, non-transparent button via addButton() and then puts the image on
     * it, so the button is already attached to this group.
     */
    public BBButton addButton(String png) {
        BBButton button = addButton();
        button.addImage(png);
        return button;
    }

    public BBButton addButton() {
        return addButton(BBAssetManager.BUTTON_0);
    }

    public BBButton addButton(int buttonStyle) {
        return addButton(buttonStyle, false);
    }

    public BBButton addButton(int buttonStyle, boolean transparency) {
        BBButton button = GameManager.getI().getAssetManager().getButton(buttonStyle, transparency);
        addActor(button);
        return button;
    }

    /**
     * The cell takes the actor's size at call time; later resizing of the actor does not update
     * the cell size.
     */
    public Table addTableWithSize(Table table, Actor actor) {
        table.add(actor).size(actor.getWidth(), actor.getHeight());
        return table;
    }

    /**
     * No alignment is applied, because this path passes -1 down to addLabel(String, int, String,
     * int).
     */
    public BBLabel addLabel(String fontType, String text) {
        return addLabel(fontType, BBAssetManager.BOX_NONE, text);
    }

    public BBLabel addLabel(String fontType, String text, int align) {
        BBLabel bbLabel = addLabel(fontType, BBAssetManager.BOX_NONE, text);
        return alignLabel(bbLabel, align);
    }

    /**
     * Creates a child BBActor of the given size holding a vertically scrolling pane. A box type
     * other than BOX_NONE also draws a box and insets the pane by 10 per side, so 200 by 100 with
     * a box gives a 180 by 80 pane centered inside. Horizontal scrolling is turned off. Callers
     * position the returned holder, not the pane.
     */
    public BBActor addScrollPane(Actor actor, int boxType, float width, float height) {
        BBActor bbActor = setSize(addActor(), width, height);
        ScrollPane scrollPane = new ScrollPane(actor);
        float padding = 0;
        if (boxType != BBAssetManager.BOX_NONE) {
            bbActor.initBoxImage(boxType, width, height);
            padding = 10;
        }
        scrollPane.setSize(width - padding * 2, height - padding * 2);
        bbActor.addActor(scrollPane);
        bbActor.setToCenter(scrollPane);
        scrollPane.setScrollingDisabled(true, false);
        return bbActor;
    }

    /**
     * The label copies the target's x, y, width and height as they are, so the target should share
     * this group's coordinate space for the overlay to line up.
     */
    public BBLabel overlayLabel(Actor targetActor, String text, int align) {
        BBLabel bbLabel = GameManager.getI().getAssetManager().getLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_NONE, Color.BLACK, text);
        copyPositionAndSize(targetActor, bbLabel);
        bbLabel.setAlignment(align);
        addActor(bbLabel);
        return bbLabel;
    }

    /**
     * The copied position is applied as the bottom-left corner, matching getX/getY of the source.
     */
    public <T extends Actor> T copyPositionAndSize(T actor1, T actor2) {
        actor2.setSize(actor1.getWidth(), actor1.getHeight());
        actor2.setPosition(actor1.getX(), actor1.getY());
        return actor2;
    }

    public <T extends Actor> T copySize(Actor sourceActor, T targetActor) {
        targetActor.setSize(sourceActor.getWidth(), sourceActor.getHeight());
        return targetActor;
    }

    /**
     * Builds a black label with the given alignment and the smaller PAD_0 padding without adding
     * it anywhere; addLabel(String, int, int, String) adds the result to this group.
     */
    public BBLabel getLabel(String labelFont, int boxType, int align, String text) {
        BBLabel bbLabel = GameManager.getI().getAssetManager().getLabel(labelFont, boxType, Color.BLACK, text);
        bbLabel.setAlignment(align);
        bbLabel.updatePadding(BBLabel.PAD_0);
        return bbLabel;
    }

    public BBLabel addLabel(String labelFont, int boxType, int align, String text) {
        BBLabel bbLabel = getLabel(labelFont, boxType, align, text);
        addActor(bbLabel);
        return bbLabel;
    }

    /**
     * An align of -1 leaves the label's alignment untouched; the two-string overloads reach this
     * method with -1. Unlike the overload whose align comes before the text, this one does not
     * call updatePadding.
     */
    public BBLabel addLabel(String labelFont, int box, String text, int align) {
        BBLabel bbLabel = GameManager.getI().getAssetManager().getLabel(labelFont, box, Color.BLACK, text);
        if (align != -1) {
            bbLabel.setAlignment(align);
        }
        addActor(bbLabel);
        return bbLabel;
    }

    public BBLabel addLabel(String labelFont, int box, String text) {
        return addLabel(labelFont, box, text, -1);
    }

    public BBButton addTextButton(String fontType, String text) {
        BBButton textButton = GameManager.getI().getAssetManager().getTextButton(fontType, Color.BLACK, text);
        addActor(textButton);
        return textButton;
    }

    /**
     * The text is treated as a key and looked up through the translator before the button is
     * built, whereas addTextButton uses the text as given.
     */
    public BBButton addTextButtonTextKey(String fontType, String text) {
        BBButton textButton = GameManager.getI().getAssetManager().getTextButton(fontType, Color.BLACK, GameManager.getI().getTranslator().getText(text));
        addActor(textButton);
        return textButton;
    }

    /**
     * Each call adds another listener, so calling it twice plays the sound twice per click.
     */
    public void addClickSound() {
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameManager.getI().getAssetManager().playSound("sounds/ding.wav");
            }
        });
    }

    /**
     * Returns a fresh empty BBActor child with zero size at (0, 0), for grouping further children.
     */
    public BBActor addActor() {
        BBActor bbActor = new BBActor();
        addActor(bbActor);
        return bbActor;
    }

    public <T extends Actor> T setWidth(T actor, float width) {
        actor.setWidth(width);
        return actor;
    }

    public BBLabel setToPrefHeight(BBLabel label) {
        label.setToPrefHeight();
        return label;
    }

    /**
     * Fixes the width first so the label wraps at it, then takes the height that the wrapped text
     * needs.
     */
    public BBLabel layoutLabelWidth(BBLabel label, float width) {
        label.setWidth(width);
        label.setToPrefHeight();
        return label;
    }

    /**
     * setToPrefWidth turns wrapping off, so the label becomes a single line as wide as its text
     * needs.
     */
    public BBLabel layoutLabelHeight(BBLabel label, float height) {
        label.setHeight(height);
        label.setToPrefWidth();
        return label;
    }

    public BBLabel layout(BBLabel label) {
        label.setToPrefWidthHeight();
        return label;
    }

    public <T extends Actor> T setSize(T actor, float width, float height) {
        actor.setSize(width, height);
        return actor;
    }

    /**
     * Uses this group's size at call time; the actor does not follow later size changes.
     */
    public <T extends Actor> T setSizeFill(T actor) {
        actor.setSize(getWidth(), getHeight());
        return actor;
    }

    public <T extends Actor> T setActorPosition(T actor, float x, float y, int align, float width, float height) {
        actor.setSize(width, height);
        actor.setPosition(x, y, align);
        return actor;
    }

    public <T extends Actor> T setActorPosition(T actor, float x, float y, int align) {
        actor.setPosition(x, y, align);
        return actor;
    }

    public BBLabel alignLabel(BBLabel label, int align) {
        label.setAlignment(align);
        return label;
    }

    public BBLabel colorLabel(BBLabel label, Color color) {
        label.setColor(color);
        return label;
    }

    /**
     * Only hides the group and notifies the listener; no alpha animation runs, and the listener is
     * called on every call even if the group was already hidden.
     */
    public void fadeOut() {
        setVisible(false);
        if (bbActorListener != null) {
            bbActorListener.onFadeOut();
        }
    }

    public void fadeIn() {
        setVisible(true);
    }

    /**
     * Adds an invisible square child, buffer wide, centered on this group to carry the listener,
     * giving a hit area that can be larger than the visible content. With buffer 80 on a 40 by 40
     * group the child spans -20 to 60 on both axes. Because it is added last, hits reach it before
     * the children already present.
     */
    public BBActor addExtendedEventListener(float buffer, EventListener eventListener) {
        BBActor bbActor = new BBActor();
        bbActor.setSize(buffer, buffer);
        setPositionCenter(bbActor);
        bbActor.addListener(eventListener);
        addActor(bbActor);
        return bbActor;
    }

    /**
     * Grows the group by the padding and re-anchors every child. Align.bottom adds padding left,
     * right and top and pins children to bottom center; Align.center adds it on all sides and
     * centers them. A 100 by 50 group padded 10 at center becomes 120 by 70 with children centered
     * at (60, 35). Any other align changes nothing.
     */
    public void addPadding(float padding, int align) {
        if (align == Align.bottom) {
            setSize(getWidth() + padding * 2, getHeight() + padding);
        } else if (align == Align.center) {
            setSize(getWidth() + padding * 2, getHeight() + padding * 2);
        }
        Array<Actor> actors = getChildren();
        for (Actor actor1 : actors) {
            if (align == Align.bottom) {
                actor1.setPosition(getWidthH(), 0, Align.bottom);
            } else if (align == Align.center) {
                actor1.setPosition(getWidthH(), getHeightH(), Align.center);
            }
        }
    }

    public <T extends Actor> T addBBActor(T actor) {
        super.addActor(actor);
        return actor;
    }

    /**
     * Aligns against getActor(1), the child before the newest; if that actor is already the newest
     * child, this is the child added just before it.
     */
    public <T extends Actor> T alignOnLastActor(T that, float space, int thisLoc, int targetLoc) {
        return alignToActor(that, getActor(1), space, thisLoc, targetLoc);
    }

    /**
     * The table covers the actor's bounds in this group's coordinates, so the actor should be a
     * child of this group for the two to overlap.
     */
    public Table addTableWithinActor(Actor actor) {
        Table table = new Table();
        table.setSize(actor.getWidth(), actor.getHeight());
        table.setPosition(actor.getX(), actor.getY());
        addActor(table);
        return table;
    }

    /**
     * Places `that` by putting its targetLoc anchor on a point of the target's edge, offset by
     * space. Only the listed thisLoc/targetLoc pairs are handled, and any other pair leaves the
     * position as it was. For example, top/bottom with a target at (0, 0) sized 100 by 50 and
     * space 5 puts that's bottom center at (50, 55), just above the target. Coordinates come from
     * the target's getX/getY, so both actors should share a parent.
     */
    public <T extends Actor> T alignToActor(T that, Actor target, float space, int thisLoc, int targetLoc) {
        if (thisLoc == Align.topRight && targetLoc == Align.bottomRight) {
            that.setPosition(target.getX() + target.getWidth(), target.getY() + target.getHeight() + space, targetLoc);
        } else if (thisLoc == Align.topLeft && targetLoc == Align.topRight) {
            that.setPosition(target.getX() - space, target.getY() + target.getHeight(), targetLoc);
        } else if (thisLoc == Align.top && targetLoc == Align.bottom) {
            that.setPosition(target.getX() + target.getWidth() / 2, target.getY() + target.getHeight() + space, targetLoc);
        } else if (thisLoc == Align.bottom && targetLoc == Align.top) {
            that.setPosition(target.getX() + target.getWidth() / 2, target.getY() - space, targetLoc);
        } else if (thisLoc == Align.topLeft && targetLoc == Align.bottomLeft) {
            that.setPosition(target.getX(), target.getY() + target.getHeight() + space, targetLoc);
        } else if (thisLoc == Align.bottom && targetLoc == Align.bottom) {
            that.setPosition(target.getX() + target.getWidth() / 2, target.getY() + space, targetLoc);
        } else if (thisLoc == Align.right && targetLoc == Align.left) {
            that.setPosition(target.getX() + target.getWidth() + space, target.getY() + target.getHeight() / 2, targetLoc);
        } else if (thisLoc == Align.topRight && targetLoc == Align.bottomLeft) {
            that.setPosition(target.getX() + target.getWidth() + space, target.getY() + target.getHeight() + space, targetLoc);
        } else if (thisLoc == Align.topLeft && targetLoc == Align.bottomRight) {
            that.setPosition(target.getX() - space, target.getY() + target.getHeight() + space, targetLoc);
        } else if (thisLoc == Align.topRight && targetLoc == Align.topLeft) {
            that.setPosition(target.getX() + target.getWidth() + space, target.getY() + target.getHeight(), targetLoc);
        } else if (thisLoc == Align.bottomRight && targetLoc == Align.topRight) {
            that.setPosition(target.getX() + target.getWidth(), target.getY() - space, targetLoc);
        } else if (thisLoc == Align.left && targetLoc == Align.right) {
            that.setPosition(target.getX() - space, target.getY() + target.getHeight() / 2, targetLoc);
        } else if (thisLoc == Align.top && targetLoc == Align.top) {
            that.setPosition(target.getX() + target.getWidth() / 2, target.getY() + target.getHeight() - space, targetLoc);
        }
        return that;
    }

    public <T extends Actor> T setToCenter(T actorToCenter) {
        return setToCenter(actorToCenter, this);
    }

    /**
     * Uses only the parent's size, not its position, so the result is centered in the parent's
     * local coordinates and is correct when actorToCenter is a child of parent.
     */
    public <T extends Actor> T setToCenter(T actorToCenter, Actor parent) {
        actorToCenter.setPosition(parent.getWidth() / 2, parent.getHeight() / 2, Align.center);
        return actorToCenter;
    }

    /**
     * Each call returns a new listener; adding it to a button hides this group when the button is
     * clicked.
     */
    public ClickListener getFadeOutListener() {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                fadeOut();
            }
        };
    }

    public ClickListener getFadeInListener() {
        return new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                fadeIn();
            }
        };
    }

    /**
     * Converts this group's local midpoint to stage coordinates, including every ancestor's
     * offset; getCenterPosition returns the same point in local coordinates.
     */
    public Vector2 getStageCoordinateCenter() {
        return localToStageCoordinates(new Vector2(getWidthH(), getHeightH()));
    }

    /**
     * Indexes children from the newest: 0 is the last added and 1 the one before it. An index
     * outside 0 to childCount-1 makes the array lookup throw.
     */
    public Actor getActor(int index) {
        return getChildren().get(getChildren().size - 1 - index);
    }

    /**
     * Returns getActor(1), the second newest child, not the newest.
     */
    public Actor getLastActor() {
        return getActor(1);
    }

    public Drawable getDrawable(String drawableName) {
        return GameManager.getI().getAssetManager().getDrawable(drawableName);
    }

    /**
     * Works only once the group is on a stage whose viewport uses an OrthographicCamera; otherwise
     * the stage lookup or the cast fails.
     */
    public OrthographicCamera getCamera() {
        return (OrthographicCamera) getStage().getViewport().getCamera();
    }

    /**
     * Only topLeft and topRight are supported, and any other align returns null; the point is in
     * the parent's coordinates because it starts from getX/getY.
     */
    public Vector2 getAlignPosition(int align) {
        if (align == Align.topLeft) {
            return new Vector2(getX(), getY() + getHeight());
        } else if (align == Align.topRight) {
            return new Vector2(getX() + getWidth(), getY() + getHeight());
        }
        return null;
    }

    /**
     * Does nothing when the group is already hidden, so the flag stays false and a later
     * fadeInTemp will not show it.
     */
    public void fadeOutTemp() {
        if (isVisible()) {
            fadeOut();
            isTempFadeOut = true;
        }
    }

    /**
     * Clears the flag after showing, so each fadeOutTemp is matched by at most one restore.
     */
    public void fadeInTemp() {
        if (isTempFadeOut) {
            fadeIn();
            isTempFadeOut = false;
        }
    }

    public Vector2 getCenterPosition() {
        return new Vector2(getWidthH(), getHeightH());
    }

    public BBTextField addTextField(String text) {
        return addBBActor(GameManager.getI().getAssetManager().getTextField(text, BBAssetManager.BOX_NONE));
    }

    public BBTextField addTextField(String text, int box) {
        return addBBActor(GameManager.getI().getAssetManager().getTextField(text, box));
    }

    public boolean isChildDispose() {
        return isChildDispose;
    }

    public void setChildDispose(boolean childDispose) {
        this.isChildDispose = childDispose;
    }

    /**
     * Calls clicked directly on each ClickListener of the actor with a null event and (0, 0),
     * bypassing touch handling; the actor's touchable state is not checked.
     */
    public void performClick(Actor button) {
        Array<EventListener> listener = button.getListeners();
        for (int i = 0; i < listener.size; i++) {
            if (listener.get(i) instanceof ClickListener) {
                ((ClickListener) listener.get(i)).clicked(null, 0, 0);
            }
        }
    }

    public Table addTable() {
        return addBBActor(new Table());
    }

    /**
     * The click catcher takes this group's size at call time and sits at (0, 0), covering the
     * group; as the newest child it gets hits before the children added earlier.
     */
    public BBActor addClickActor(final ClickListener clickListener) {
        BBActor bbActor = new BBActor();
        bbActor.addListener(clickListener);
        return copySize(this, addBBActor(bbActor));
    }

    public BBActorListener getBbActorListener() {
        return bbActorListener;
    }

    public void setBbActorListener(BBActorListener bbActorListener) {
        this.bbActorListener = bbActorListener;
    }

    public float convertToUI(float factor) {
        return GameManager.getI().getUiScale() * factor;
    }

    public float getUiScale() {
        return GameManager.getI().getUiScale();
    }

    /**
     * Applies the UI scale and then the Atari scale; for example, UI scale 2, factor 10 and Atari
     * scale 1.5 give 30.
     */
    public float convertToUiAtari(float factor) {
        return (GameManager.getI().getUiScale() * factor) * GameManager.getI().getAtariScaleFactor();
    }

    public void dispose() {
        // Override me
    }
}
