/*
 * One reusable lobby row: a full-size button under a left-aligned name and a right-aligned Elo
 * label. update loads a player into the row, and a click opens the choose-stake box for the player
 * stored last.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.OnlineUserInfo;

public class LobbyScrollElement extends BBActor {

    private BBButton bbButton;
    private BBLabel name;
    private BBLabel elo;
    private BBLabel credits;

    private OnlineUserInfo onlineUserInfo;

    public LobbyScrollElement() {
        setSize(convertToUiAtari(200), 100);

        bbButton = setSize(addButton(), convertToUiAtari(200), 100);
        bbButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Reads the field at click time, so a reused row always offers the player from its
                // latest update call.
                GameManager.getI().getUIScreen().getChooseStakeBox().fadeIn(onlineUserInfo);

            }
        });

        name = setSize(addLabel(BBAssetManager.FONT_M, "name"), getWidth(), getHeight());
        name.setAlignment(Align.left);

        elo = setSize(addLabel(BBAssetManager.FONT_M, "1234"), getWidth(), getHeight());
        elo.setAlignment(Align.right);

        // The labels ignore touches so clicks pass through to the button underneath.
        name.setTouchable(Touchable.disabled);
        elo.setTouchable(Touchable.disabled);
    }

    public void update(OnlineUserInfo info) {
        onlineUserInfo = info;

        name.setText(info.getName());
        elo.setText("Elo:" + info.getElo());

        // An Elo of -1 hides the label, while any other value shows it again, since rows are
        // reused for different players.
        if (info.getElo() == -1)
            elo.setVisible(false);
        else
            elo.setVisible(true);
    }

}
