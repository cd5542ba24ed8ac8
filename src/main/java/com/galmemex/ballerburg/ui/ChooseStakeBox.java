/*
 * Shows one button per configured stake and hands the chosen stake, plus the invited user's id if
 * any, to the castle selection box's onOnlineYes. Call fadeIn with the invited user, or null,
 * before each use, because it resets which buttons are enabled and stores the user that the click
 * handlers read.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.OnlineUserInfo;

import java.util.LinkedList;

public class ChooseStakeBox extends Box {
    /**
     * Kept in stake order, so index i here matches index i in the stakes list used by fadeIn.
     */
    private LinkedList<BBButton> buttons = new LinkedList<>();
    private String id;
    private OnlineUserInfo onlineUserInfo;
    private BBLabel title;
    private Table stakeTable;
    private boolean isPublic;

    public ChooseStakeBox() {
        super(CHOOSE_STAKE);

        initBoxImage(BBAssetManager.BOX_0, 800, 550f);

        title = addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_3, "");

        // Created before the buttons because addStake places each button into this table.
        stakeTable = setActorPosition(setSize(addTable(), getWidth(), 400), getWidthH(), 0f, Align.bottom);
        for (int i = 0; i < GameManager.getI().getStakes().size(); i++) {
            addStake(i);
        }

        addBackgroundFadeOutAndDimmer();
    }

    /**
     * @return the button
     */
    public BBButton addStake(final int key) {
        BBButton button = setSize(addTextButton(BBAssetManager.FONT_M, GameManager.getI().getStakes().get(key) + "\u00bd"), 284, 100);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int stake = GameManager.getI().getStakes().get(key);
                // Read at click time, so the user passed to the latest fadeIn decides whether the
                // click becomes an invite or a public match.
                String userKey = onlineUserInfo != null ? onlineUserInfo.getId() : null;
                GameManager.getI().getUIScreen().getCastleSelectBox().onOnlineYes(stake, userKey);
            }
        });
        buttons.add(button);
        stakeTable.add(button).width(button.getWidth()).height(button.getHeight()).pad(10);
        // Breaks the row after the second button, so the first two stakes share a row and all
        // later ones share the next.
        if (key == 1) {
            stakeTable.row();
        }
        return button;
    }

    /**
     * Shows the stake table and the title with the name of the user to invite
     */
    public void fadeIn(OnlineUserInfo onlineUserInfo) {
        this.onlineUserInfo = onlineUserInfo;
        // Re-enables every button first, since an earlier invite may have disabled some.
        for (int i = 0; i < GameManager.getI().getStakes().size(); i++) {
            buttons.get(i).enable();
        }
        if (onlineUserInfo != null) {
            this.isPublic = false;
            for (int i = 0; i < GameManager.getI().getStakes().size(); i++) {
                // Stakes the invited user cannot pay are disabled, e.g. with 300 credits a 500
                // stake is disabled while 100 stays usable.
                if (GameManager.getI().getStakes().get(i) > onlineUserInfo.getCredit()) {
                    buttons.get(i).disable();
                }
            }
            title.setText(GameManager.getI().getTranslator().getText("invitePlayer", onlineUserInfo.getName()));
        } else {
            this.isPublic = true;
            title.setText(GameManager.getI().getTranslator().getText("createGame"));
        }

        // Laid out before positioning so the size of the new text is known when it is aligned to
        // the top.
        layout(title);
        setActorPosition(title, getWidthH(), getHeight() - BBAssetManager.BOX_TOP_PAD, Align.top);

        super.fadeIn();
    }

    public boolean isPublic() {
        return isPublic;
    }
}
