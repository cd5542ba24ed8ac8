/*
 * Asks the user for a one to five star rating. Clicking a star fills it and every star before it
 * and records the count. The okay button's onYes then compares that count with the online server's
 * minimum rating. It either offers the platform store through the obligation yes/no box or shows a
 * thanks message.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;

import java.util.LinkedList;

public class RatingBox extends GenericBox {

    /**
     * Stays 0 until a star is clicked, so confirming without a choice takes the thanks path
     * whenever the minimum rating is above 0.
     */
    private int numStars = 0;
    private LinkedList<Image> stars;

    public RatingBox() {
        super(RATE_BOX);
        box = initBoxImage(BBAssetManager.BOX_0, 800, 400);
        addBackgroundDimmer();
        title = addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, GameManager.getI().getTranslator().getText("rateTitle"));
        setActorPosition(layoutLabelWidth(title, getWidth() - BBAssetManager.BOX_TOP_PAD * 2), getWidthH(), getHeight() - BBAssetManager.BOX_TOP_PAD, Align.top);

        addOkay(true);

        Table table = setSize(addTable(), getWidth(), 200);

        stars = new LinkedList<>();
        for (int i = 0; i < 5; i++) {
            // index is copied to a final local so each listener keeps its own star position.
            final int index = i;
            Image image = addImage("png/ui/star_empty");
            image.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Clicking the third star (index 2) fills stars 0 to 2, empties 3 and 4, and
                    // sets numStars to 3.
                    for (int a = 0; a < 5; a++) {
                        if (a <= index) {
                            stars.get(a).setDrawable(getDrawable("png/ui/star_full"));
                        } else {
                            stars.get(a).setDrawable(getDrawable("png/ui/star_empty"));
                        }
                        numStars = index + 1;
                    }
                }
            });
            stars.add(image);
            table.add(image).pad(5);
        }
        table.setY(120);

        setBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                // With a minimum of 4, three stars show thanksForFeedback, and four or five show
                // the store prompt.
                if (numStars >= GameManager.getI().getOnlineServer().getMinNumRating()) {
                    if (GameManager.getI().getOs() == GameManager.OS_ANDROID) {
                        GameManager.getI().getHomeScreen().getYesNoBoxObligation().fadeInMessageWithKey("", "goToStoreAndroid");
                    } else {
                        GameManager.getI().getHomeScreen().getYesNoBoxObligation().fadeInMessageWithKey("", "goToStoreIOS");
                    }
                    // The store link opens only if the user also confirms this second box.
                    GameManager.getI().getHomeScreen().getYesNoBoxObligation().setBbActorListener(new BBActorListener() {
                        @Override
                        public void onYes() {
                            GameManager.getI().openStoreLink();
                        }
                    });
                } else {
                    GameManager.getI().getHomeScreen().getMessageBox().fadeInMessageWithKey("", "thanksForFeedback");
                }
            }
        });
    }
}
