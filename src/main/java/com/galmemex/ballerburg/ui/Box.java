/*
 * Provides the base dialog, which starts hidden, carries an integer key and offers builders for a
 * dimmed backdrop, a click-to-close backdrop and OK and Cancel buttons. Button clicks report to
 * the inherited bbActorListener through onYes or onNo and, unless turned off, then fade the box
 * out. Each builder returns early when its part already exists, so repeated calls add nothing.
 * onBack lets the back key act like Cancel or a click on the backdrop.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;

public class Box extends BBActor {

    /**
     * Dialog keys returned by getKey; CONNECTING_BOX and ONLINEGAME_BOX share 11, so the two
     * cannot be told apart by key.
     */
    public static int SHOP_BOX = 12;
    public static int GUN = 0;
    public static int PLAYER = 1;
    public static int GAME_OVER = 2;
    public static int MARKET = 3;
    public static int REPAIR = 4;
    public static int CASTLE_SELECT = 5;
    public static int AI_SELECT = 6;
    public static int NAME_BOX = 7;
    public static int RULE_BOX = 8;
    public static int OPTION_BOX = 9;
    public static int FULL_SCREEN_LOADING = 10;
    public static int CONNECTING_BOX = 11;
    public static int ONLINEGAME_BOX = 11;
    public static int MESSAGE_BOX = 13;
    public static int EXIT_APP = 14;
    public static int EXIT_GAME = 15;
    public static int CREDIT_CHANGE = 16;
    public static int YES_NO_BOX = 17;
    public static int KING_BOX = 18;
    public static int GAME_REQUEST = 19;
    public static int UPDATE_BOX = 20;
    public static int RATE_BOX = 21;
    public static int YES_NO_BOX_OBLIGATION = 22;
    public static int INFO_BOX = 23;
    public static int PARAM_SETTING = 24;
    public static int VOUCHER_BOX = 25;
    public static int LOADING_BOX = 26;
    public static int CHOOSE_STAKE = 27;
    public static int GAME_INVITE_LOADING = 28;

    /**
     * Layout padding; BallerburgInfoBox uses PAD_TOP_0 to inset its panel.
     */
    public static int PAD_TOP_0 = 50;
    public static int PAD_BOTTOM_0 = 170;

    protected Image bg;
    protected BBActor bgFadeOut;
    private int key;

    protected BBButton ok;
    protected BBButton cancel;

    public Box(int key) {
        this.key = key;
        // Calling fadeOut here makes every box start hidden until fadeIn is called.
        fadeOut();
    }

    @Override
    public void fadeIn() {
        super.fadeIn();
        // Bringing the box to the front on show lets it cover its sibling actors.
        toFront();
    }

    public void addBackgroundFadeOut() {
        if (bgFadeOut != null) {
            return;
        }

        // A world-width square sent behind the content, so clicks that miss the dialog land here,
        // play a sound and fade the box out.
        bgFadeOut = addActor();
        setSize(bgFadeOut, GameManager.getI().getWorldWidth(), GameManager.getI().getWorldWidth());
        setToCenter(bgFadeOut);
        bgFadeOut.toBack();
        bgFadeOut.addClickSound();
        bgFadeOut.addListener(getFadeOutListener());
    }

    public Image addBackgroundDimmer() {
        bg = addBackground(BBAssetManager.COLOR_0);
        bg.toBack();
        return bg;
    }

    public Image addBackground(Color color) {

        Image bg = addColorImage(color, true);
        setSize(bg, GameManager.getI().getWorldWidth(), GameManager.getI().getWorldWidth());
        setPositionCenter(bg);
        bg.toBack();
        return bg;

    }

    public void addBackgroundFadeOutAndDimmer() {
        // Both layers call toBack, and the dimmer goes last, so it sits behind the click layer and
        // the content sits above both.
        addBackgroundFadeOut();
        addBackgroundDimmer();
    }

    public BBButton addCancel(ClickListener listener) {
        if (cancel != null) {
            // Returns null instead of a second button when a cancel already exists.
            return null;
        }

        cancel = setSize(addTextButton(BBAssetManager.FONT_M,
                GameManager.getI().getTranslator().getText("cancel")),
                convertToUiAtari(70), convertToUiAtari(23));
        cancel = setActorPosition(cancel, getWidth() - 40, 40, Align.bottomRight);

        // The caller's listener is added before the fade-out listener, so it runs first on each
        // click.
        if (listener != null) {
            cancel.addListener(listener);
        }
        cancel.addListener(getFadeOutListener());

        return cancel;
    }

    public void addYesNo() {
        addYesNo(true);
    }

    public void addYesNo(boolean fadeOutOk) {
        addYesNo(fadeOutOk, true);
    }

    public void addYesNo(boolean fadeOutOk, boolean fadeOutCancel) {
        if (ok != null) {
            return;
        }

        // A separate container holds both buttons, so the pair can be positioned as one unit; its
        // width is the two button widths plus the gap.
        BBActor container = new BBActor();

        ok = container.addTextButton(BBAssetManager.FONT_M, GameManager.getI().getTranslator().getText("ok"));
        ok = setSize(ok, convertToUiAtari(70), convertToUiAtari(23));
        cancel = container.addTextButton(BBAssetManager.FONT_M, GameManager.getI().getTranslator().getText("cancel"));
        cancel = setSize(cancel, convertToUiAtari(70), convertToUiAtari(23));

        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (bbActorListener != null) {
                    bbActorListener.onYes();
                }
            }
        });
        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (bbActorListener != null) {
                    bbActorListener.onNo();
                }
            }
        });

        float pad = convertToUiAtari(12);

        container.setSize(ok.getWidth() + cancel.getWidth() + pad, ok.getHeight());
        alignToActor(cancel, ok, pad, Align.right, Align.left);

        container = addBBActor(container);

        container = setActorPosition(container, getWidth() - convertToUI(40), convertToUI(40), Align.bottomRight);

        // Fade-out listeners are added after the onYes and onNo listeners, so the callback runs
        // before the box starts hiding.
        if (fadeOutCancel) {
            cancel.addListener(getFadeOutListener());
        }
        if (fadeOutOk) {
            ok.addListener(getFadeOutListener());
        }
    }

    public BBButton addOkay() {
        return addOkay(true);
    }

    public BBButton addOkay(boolean fadeOut) {
        if (ok != null) {
            return null;
        }

        ok = addTextButton(BBAssetManager.FONT_M, GameManager.getI().getTranslator().getText("ok"));
        ok = setSize(ok, convertToUiAtari(70), convertToUiAtari(23));
        ok = setActorPosition(ok, getWidth() - 40, 40, Align.bottomRight);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (bbActorListener != null) {
                    bbActorListener.onYes();
                }
            }
        });
        if (fadeOut) {
            ok.addListener(getFadeOutListener());
        }

        return ok;
    }

    /**
     * Requires ok to exist, so addOkay or addYesNo must run first.
     */
    public void addOkayListener(ClickListener listener) {
        ok.addListener(listener);
    }

    /**
     * The listener also goes on the backdrop, so a click outside the dialog counts as a cancel;
     * removeCancelListener mirrors this.
     */
    public void addCancelListener(ClickListener listener) {
        if (cancel != null) {
            cancel.addListener(listener);
        }
        if (bgFadeOut != null) {
            bgFadeOut.addListener(listener);
        }
    }

    public void removeCancelListener(ClickListener listener) {
        if (cancel != null) {
            cancel.removeListener(listener);
        }
        if (bgFadeOut != null) {
            bgFadeOut.removeListener(listener);
        }
    }

    public void removeOkListener(ClickListener listener) {
        if (ok != null) {
            ok.removeListener(listener);
        }
    }

    /**
     * Only a visible box reacts, and Cancel takes priority over the backdrop. The method returns
     * true even when the target is not touchable, so the back press is consumed without closing
     * the box. It returns false when the box is hidden or has neither part.
     */
    public boolean onBack() {
        if (isVisible()) {
            if (cancel != null) {
                BBLogger.i("auto fade out " + key);
                if (cancel.isTouchable()) {
                    performClick(cancel);
                }
                return true;
            } else if (bgFadeOut != null) {
                BBLogger.i("auto fade out " + key);
                if (bgFadeOut.isTouchable()) {
                    performClick(bgFadeOut);
                }
                return true;
            }
        }
        return false;
    }

    public int getKey() {
        return key;
    }
}
