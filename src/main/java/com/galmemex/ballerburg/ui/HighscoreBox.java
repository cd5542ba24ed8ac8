/*
 * Shows the online leaderboard as a scrolling list under a row that holds the player's own rank,
 * name and score. names and scores are parallel lists in which index 0 is the player's row and
 * indices 1 to NUM_SCORES are the leaderboard rows, in the order addScoreElement created them.
 * Each fadeIn asks the server for the leaderboard, and the listener registered in the constructor
 * fills the rows when the LEADERBOARD topic arrives.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.OnlineServer;
import com.galmemex.ballerburg.util.ServerListener;
import com.shephertz.app42.paas.sdk.java.MetaResponse;
import com.shephertz.app42.paas.sdk.java.game.Game;

import java.util.LinkedList;

import org.json.JSONObject;

public class HighscoreBox extends Box {

    private float boxWidth = convertToUI(800);
    private float elementHeight = convertToUI(70);
    private LinkedList<BBLabel> names = new LinkedList<>();
    private LinkedList<BBLabel> scores = new LinkedList<>();
    /**
     * Prefix for the player's name; it stays "-" until the server reports a rank.
     */
    private String myRank = "-";

    public HighscoreBox() {
        super(Box.SHOP_BOX);
        initBoxImage(BBAssetManager.BOX_0, convertToUI(1000), GameManager.getI().getDeviceWorldHeight());

        addBackgroundFadeOutAndDimmer();

        BBLabel boxTitle = addLabel(BBAssetManager.FONT_L, BBAssetManager.BOX_3, GameManager.getI().getTranslator().getText("scoreTitle"));

        setSize(boxTitle, boxWidth, convertToUI(90));
        setActorPosition(boxTitle, getWidthH(), getHeight() - convertToUI(BBAssetManager.BOX_TOP_PAD), Align.top);

        // Created before the table rows, so the player's row is index 0 in both lists.
        alignOnLastActor(addScoreElement(), convertToUI(30), Align.bottom, Align.top);

        Table scoreTable = new Table();

        for (int i = 0; i < OnlineServer.NUM_SCORES; i++) {
            // Each row is also appended to names and scores, taking indices 1 to NUM_SCORES.
            scoreTable.add(addScoreElement()).width(boxWidth).height(elementHeight).padBottom(convertToUI(6)).row();
        }

        BBActor pane = addScrollPane(scoreTable, BBAssetManager.BOX_NONE, boxWidth, getHeight() - 350);
        alignOnLastActor(pane, 20, Align.bottom, Align.top);

        scores.get(0).setText("-");
        updateMyName();

        // Registered once for the box's lifetime; data arriving on any other topic is ignored.
        GameManager.getI().getOnlineServer().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String topic, JSONObject data) {
                if (topic.equals(OnlineServer.LEADERBOARD)) {

                    Game leaderBoard = GameManager.getI().getOnlineServer().getLeaderBoard();
                    // index 0 holds the own score, the leaderboard entries start at 1
                    for (int i = 0; i < leaderBoard.getScoreList().size(); i++) {

                        // Entry i fills row i + 1, and rows past the received list keep their
                        // earlier text.
                        scores.get(i + 1).setText(leaderBoard.getScoreList().get(i).getValue().toString());
                        for (int j = 0; j < leaderBoard.getScoreList().get(i).getJsonDocList().size(); j++) {
                            try {
                                // With several documents per entry the last one parsed sets the
                                // name; a document that fails to parse is logged and does not
                                // change the row.
                                JSONObject json = new JSONObject(leaderBoard.getScoreList().get(i).getJsonDocList().get(j).getJsonDoc());


                                // The first entry shows as "1. " followed by the stored name.
                                names.get(i + 1).setText((i + 1) + ". " + json.optString("name"));

                            } catch (Exception e) {
                                BBLogger.e("leaderBoard get json doc", e);
                            }
                        }


                    }

                    Game myScore = GameManager.getI().getOnlineServer().getMyScore();

                    if (myScore != null && myScore.getScoreList().size() != 0) {
                        // A rank of 7 gives the prefix "7. "; a null rank keeps the previous
                        // prefix.
                        if (myScore.getScoreList().get(0).getRank() != null) {
                            myRank = myScore.getScoreList().get(0).getRank() + ". ";
                        }
                        scores.get(0).setText("" + myScore.getScoreList().get(0).getValue());
                        updateMyName();
                    }
                }
            }
        });
    }

    /**
     * Builds one row with a background image, a left-aligned name and a right-aligned score, each
     * sized to the row. The labels are not touchable, so touches reach the row and the scroll
     * pane. Because it appends to both lists, call order fixes each row's index.
     */
    public BBActor addScoreElement() {

        BBActor actor = setSize(addActor(), boxWidth, elementHeight);

        Image image = actor.addBoxImage(BBAssetManager.BOX_2, 0, 0);

        copySize(actor, image);

        BBLabel name = actor.addLabel(BBAssetManager.FONT_M, "-", Align.left);

        names.add(copySize(actor, name));

        BBLabel score = actor.addLabel(BBAssetManager.FONT_M, "-", Align.right);

        scores.add(copySize(actor, score));

        names.getLast().setTouchable(Touchable.disabled);
        scores.getLast().setTouchable(Touchable.disabled);

        return actor;
    }

    private void updateMyName() {
        // Rebuilt from the current rank and the stored user name, so a renamed player shows up
        // without waiting for the server.
        names.get(0).setText(myRank + GameManager.getI().getPref().getUserName());
    }

    @Override
    public void fadeIn() {
        super.fadeIn();
        // The load only starts a request; the rows change later in the server listener.
        GameManager.getI().getOnlineServer().loadLeaderBoard();
        updateMyName();
    }
}
