/*
 * Shows a searchable list of online players: a search field on top and a scroll pane below whose
 * table is rebuilt from OnlineServer's user list. It is rebuilt on every key typed and whenever
 * the server reports ONLINE_USER_RECEIVED. Rows come from a fixed pool of 50 LobbyScrollElements
 * reused in order, so at most 50 players appear. addSpaceToTable then pads the table with an empty
 * actor sized to the pane's remaining height.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.OnlineServer;
import com.galmemex.ballerburg.util.OnlineUserInfo;
import com.galmemex.ballerburg.util.ServerListener;

import java.util.LinkedList;

import org.json.JSONObject;

public class Lobby extends BBActor {

    private LinkedList<LobbyScrollElement> lobbyScrollElements;
    private BBTextField textField;
    private Table table;
    private float scrollPaneHeight;

    public Lobby() {
        setSize(convertToUiAtari(200), 585);

        lobbyScrollElements = new LinkedList<>();

        textField = addTextField("", BBAssetManager.BOX_2);
        setActorPosition(setSize(textField, getWidth(), 100), getWidthH(), getHeight(), Align.top);
        textField.getTextField().setMessageText(GameManager.getI().getTranslator().getText("searchPlayer"));
        textField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                Lobby.this.updateTable();
            }
        });

        table = new Table();

        // The row pool is built once; updateTable refills these rows in place instead of creating
        // new ones.
        for (int i = 0; i < 50; i++) {
            lobbyScrollElements.add(new LobbyScrollElement());
        }


        // The field sits top-aligned at 585 with height 100, so its y is 485 and the pane is 475
        // high, stopping 10 below the field.
        scrollPaneHeight = textField.getY() - 10;
        addScrollPane(table, BBAssetManager.BOX_NONE, getWidth(), scrollPaneHeight);

        GameManager.getI().getOnlineServer().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String tag, JSONObject jsonObject) {
                if (tag.equals(OnlineServer.ONLINE_USER_RECEIVED)) {
                    updateTable();
                }
            }
        });
    }

    /**
     * Matching is a case-insensitive substring test, so "ann" finds "Joanne"; a null or empty
     * filter lists every user.
     */
    public void updateTable() {
        String name = textField.getText();

        // Removes the old rows and the old spacer cell, so repeated updates do not stack up.
        table.clearChildren();


        int counter = 0;
        for (OnlineUserInfo user : GameManager.getI().getOnlineServer().getOnlineUserList()) {

            if (name != null && !name.equals("")) {
                if (user.getName().toLowerCase().contains(name.toLowerCase())) {
                    lobbyScrollElements.get(counter).update(user);
                    table.add(lobbyScrollElements.get(counter)).padBottom(10).row();
                    counter++;
                    // Stops at the pool size, because get(counter) has no element past index 49.
                    if (counter == lobbyScrollElements.size()) break;
                }
            } else {
                lobbyScrollElements.get(counter).update(user);
                table.add(lobbyScrollElements.get(counter)).padBottom(10).row();
                counter++;
                if (counter == lobbyScrollElements.size()) break;
            }

        }
        addSpaceToTable();
    }

    /**
     * Layout runs first so cell pads and actor heights are current. Three rows of 100 with 10
     * bottom padding give a fill of 330, leaving a 145-high spacer in a 475 pane.
     */
    public void addSpaceToTable() {
        table.layout();
        float fill = 0;
        for (Cell cell : table.getCells()) {
            fill += cell.getPadTop() + cell.getPadBottom() + cell.getActorHeight();
        }

        Actor space = new Actor();
        space.setSize(getWidth(), scrollPaneHeight - fill);
        table.add(space);
    }

}
