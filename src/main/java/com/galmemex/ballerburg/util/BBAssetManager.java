/*
 * Use follows a fixed order: the constructor builds the five fonts at once, and loadBoot loads the
 * splash texture and waits for it. loadAssets only queues the rest for the base AssetManager to
 * load over later calls. Any getter that reads a texture or sound, including the plain fills,
 * needs that queue finished, since AssetManager.get throws for an asset not yet loaded. Widgets
 * are new objects on each call and share only the loaded textures and the fonts.
 */
package com.galmemex.ballerburg.util;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.ui.BBButton;
import com.galmemex.ballerburg.ui.BBLabel;
import com.galmemex.ballerburg.ui.BBTextField;

import java.util.HashMap;

/**
 * Loads every image, texture and sound of the game and builds the boxes, buttons, labels and text
 * fields from them. Boxes and buttons are plain fills of the tinted png/ui/white texture, so they
 * stretch to any size; the fonts are libGDX's default font, scaled once per FONT_* key.
 */
public class BBAssetManager extends AssetManager {

    /**
     * Indexes into BOX_COLORS, so BOX_0..BOX_4 must stay 0..4; BOX_NONE only tells getLabel to add
     * no box.
     */
    public static int BOX_NONE = -1;
    public static int BOX_0 = 0;
    public static int BOX_1 = 1;
    public static int BOX_2 = 2;
    public static int BOX_3 = 3;
    public static int BOX_4 = 4;

    /**
     * Styles for getButton; any value other than BUTTON_1 or BUTTON_2 gets the BUTTON_0 greys.
     */
    public static int BUTTON_0 = 0;
    public static int BUTTON_1 = 1;
    public static int BUTTON_2 = 2;

    public static float BOX_TOP_PAD = 40;
    public static float BUTTON_HEIGHT_0 = 70;
    public static float BOX_HEIGHT_0 = 70;
    public static float BOX_HEIGHT_1 = 70;
    public static float PAD_0 = 10;

    /**
     * Keys of the fonts map, each filled once by the constructor.
     */
    public static String FONT_S = "font_s";
    public static String FONT_M = "font_m";
    public static String FONT_L = "font_l";
    public static String FONT_XL = "font_xl";
    public static String FONT_COUNTDOWN = "font_countdown";

    public static Color COLOR_0 = new Color(0f, 0f, 0f, 0.6f);

    private static final String SPLASH = "boot/splash.jpg";
    /**
     * The tint source of every box, button and cursor fill; it is listed in IMAGES, so loadAssets
     * loads it along with the other images.
     */
    private static final String WHITE = "png/ui/white";

    /**
     * Names without extension, served by getImage and getDrawable from png/ as name + ".png".
     */
    private static final String[] IMAGES = {
            WHITE, "png/ui/arrow_l", "png/ui/arrow_r", "png/ui/arrow_ll", "png/ui/arrow_rr",
            "png/ui/exit", "png/ui/check", "png/ui/dc_logo", "png/ui/star_empty",
            "png/ui/star_full", "png/ui/gun_wheel", "png/ui/man_large", "png/ui/gun_large",
            "png/game/gun_left", "png/game/gun_right", "png/game/king", "png/game/bullet",
            "png/game/money", "png/game/gunpowder", "png/game/headframe"};

    /**
     * Full paths, loaded as Sound and fetched by playSound with the same path.
     */
    private static final String[] SOUNDS = {
            "sounds/ding.wav", "sounds/shot.wav", "sounds/standard_hit.wav",
            "sounds/object_hit.wav", "sounds/king_hit.wav", "sounds/winsong.wav",
            "sounds/100hz.wav"};

    /**
     * Fill colour per box style, indexed by BOX_0..BOX_4.
     */
    private static final Color[] BOX_COLORS = {
            new Color(0.82f, 0.82f, 0.82f, 1f),
            new Color(0.72f, 0.80f, 0.88f, 1f),
            new Color(0.96f, 0.96f, 0.96f, 1f),
            new Color(0.70f, 0.73f, 0.78f, 1f),
            new Color(0.88f, 0.88f, 0.88f, 0.9f)};

    /**
     * Fonts are not AssetManager assets, so this map owns them and dispose frees them separately.
     */
    private HashMap<String, BitmapFont> fonts = new HashMap<>();

    public BBAssetManager() {
        super();
        // Line heights of 18 * scale: 25, 40, 54, 144 and 180.
        addFont(FONT_S, 1.4f);
        addFont(FONT_M, 2.2f);
        addFont(FONT_L, 3f);
        addFont(FONT_XL, 8f);
        addFont(FONT_COUNTDOWN, 10f);
    }

    /**
     * Each key gets its own BitmapFont, so the scale set here affects that key only; linear
     * filtering smooths the glyph texture when it is drawn at up to ten times its size.
     */
    private void addFont(String key, float scale) {
        BitmapFont font = new BitmapFont();
        font.getData().setScale(scale);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fonts.put(key, font);
    }

    public void loadBoot() {
        load(SPLASH, Texture.class);
        // Blocks until the splash texture is ready, so getTexture can return it straight away.
        finishLoadingAsset(SPLASH);
    }

    /**
     * Only queues the assets: with n castles that is 3n castle textures, the 2 patterns, 20 images
     * and 7 sounds. GameManager must already know the castle count.
     */
    public void loadAssets() {
        // Textures whose pixels are read back by BBPixelImage keep a real alpha channel.
        TextureLoader.TextureParameter rgba = new TextureLoader.TextureParameter();
        rgba.format = Pixmap.Format.RGBA8888;
        for (int i = 0; i < GameManager.getI().getNumCastles(); i++) {
            // Castle i has three images: castle_i keeps RGBA for pixel reads, while l_i and r_i
            // use the default format.
            load("castles/castle_" + i + ".png", Texture.class, rgba);
            load("png/castles/l_" + i + ".png", Texture.class);
            load("png/castles/r_" + i + ".png", Texture.class);
        }
        load("patterns/brick.png", Texture.class, rgba);
        load("patterns/roof.png", Texture.class, rgba);
        for (String name : IMAGES) {
            load(name + ".png", Texture.class);
        }
        for (String sound : SOUNDS) {
            load(sound, Sound.class);
        }
    }

    public void unloadBoot() {
        // The guard makes a second call, or one before loadBoot, do nothing, since unload throws
        // for an asset that is not loaded.
        if (isLoaded(SPLASH)) {
            unload(SPLASH);
        }
    }

    public Texture getTexture(String path) {
        return get(path, Texture.class);
    }

    public Image getImage(String name) {
        return new Image(getTexture(name + ".png"));
    }

    public Drawable getDrawable(String name) {
        return new TextureRegionDrawable(getTexture(name + ".png"));
    }

    /**
     * A plain fill of the box colour. It has no minimum size, so it can be drawn at 0x0.
     */
    public Image getBox(float width, float height, int boxType) {
        // Throws for a boxType outside 0..4, since BOX_COLORS has five entries.
        Image box = new Image(getColorDrawable(BOX_COLORS[boxType]));
        box.setSize(width, height);
        return box;
    }

    /**
     * BUTTON_2 is a toggle: light when up, dark when checked or pressed. transparency lets the
     * background show through the up state.
     */
    public BBButton getButton(int buttonStyle, boolean transparency) {
        Color up;
        Color down;
        Color checked = null;
        if (buttonStyle == BUTTON_1) {
            up = new Color(0.94f, 0.94f, 0.94f, 1f);
            down = new Color(0.70f, 0.70f, 0.70f, 1f);
        } else if (buttonStyle == BUTTON_2) {
            up = new Color(0.92f, 0.92f, 0.92f, 1f);
            down = new Color(0.20f, 0.20f, 0.20f, 1f);
            // Sharing the down colour makes a checked toggle look the same as a pressed one.
            checked = down;
        } else {
            up = new Color(0.75f, 0.75f, 0.75f, 1f);
            down = new Color(0.55f, 0.55f, 0.55f, 1f);
        }
        // Each branch makes fresh Color objects, so lowering the alpha of up changes no other
        // button.
        if (transparency) {
            up.a = 0.5f;
        }
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = getColorDrawable(up);
        style.down = getColorDrawable(down);
        if (checked != null) {
            style.checked = getColorDrawable(checked);
        }
        return new BBButton(style);
    }

    public BBLabel getLabel(String font, int boxType, Color color, String text) {
        // The style colour is white so that the actor colour set below alone decides the text
        // colour, as Label multiplies the two.
        BBLabel label = new BBLabel(text, new Label.LabelStyle(fonts.get(font), Color.WHITE));
        if (boxType != BOX_NONE) {
            label.addBox(boxType);
        }
        label.setColor(color);
        return label;
    }

    /**
     * Only BBButton uses this, for the label that fills the button, so the text is centred.
     */
    public BBLabel getLabel(String font, Color color, String text) {
        BBLabel label = getLabel(font, BOX_NONE, color, text);
        label.setAlignment(Align.center);
        return label;
    }

    public BBButton getTextButton(String font, Color color, String text) {
        BBButton button = getButton(BUTTON_0, false);
        button.addLabel(font, color, text);
        return button;
    }

    public BBTextField getTextField(String text, int boxType) {
        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.font = fonts.get(FONT_M);
        style.fontColor = Color.BLACK;
        // Hint text uses the same FONT_M font, in grey.
        style.messageFont = style.font;
        style.messageFontColor = Color.GRAY;
        // TextField draws the cursor at the drawable's minimum width.
        Drawable cursor = getColorDrawable(Color.BLACK);
        // getColorDrawable zeroes the minimum width, so it is set back to 3 here; at 0 the cursor
        // would not show.
        cursor.setMinWidth(3);
        style.cursor = cursor;
        style.selection = getColorDrawable(new Color(0.5f, 0.7f, 1f, 1f));
        return new BBTextField(text, boxType, style);
    }

    public Sound playSound(String path) {
        Sound sound = get(path, Sound.class);
        // The preference is read on each call, so turning sound off takes effect at the next play.
        if (GameManager.getI().getPref().isSound()) {
            sound.play();
        }
        return sound;
    }

    /**
     * Returns the sound even when sound is off, so callers can always stop it.
     */
    public Sound playSound(String path, boolean loop, float volume) {
        Sound sound = get(path, Sound.class);
        if (GameManager.getI().getPref().isSound()) {
            if (loop) {
                sound.loop(volume);
            } else {
                sound.play(volume);
            }
        }
        return sound;
    }

    private Drawable getColorDrawable(Color color) {
        // tint returns a new drawable, so each fill gets its own colour while all of them share
        // the white texture.
        Drawable drawable = new TextureRegionDrawable(new TextureRegion(getTexture(WHITE + ".png"))).tint(color);
        // Without zeroing, the texture's own size would be the minimum and boxes could not shrink
        // below it.
        drawable.setMinWidth(0);
        drawable.setMinHeight(0);
        return drawable;
    }

    @Override
    public void dispose() {
        // The base dispose unloads every loaded texture and sound; clearing the map after
        // disposing the fonts keeps a second dispose from freeing them twice.
        super.dispose();
        for (BitmapFont font : fonts.values()) {
            font.dispose();
        }
        fonts.clear();
    }
}
