/*
 * End-of-match dialog that names the winner, explains why the loser lost and, in online matches,
 * writes the new credits and elo to the preferences. fadeIn picks names by which side lost, maps
 * the reason code to a message key and plays the win song. A full-screen click target stops that
 * song and returns to the home screen.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.OnlineServer;
import com.galmemex.ballerburg.util.Server;

public class GameOverBox extends Box {

    private BBLabel winLabel;
    private BBLabel looserLabel;
    /**
     * Reason codes for fadeIn; each selects the message key loose followed by the same number.
     */
    public static int CAPITULATION = 1;
    public static int KING = 0;
    public static int PEOPLE = 2;
    public static int ROUND = 3;
    public static int LEFT_ROOM = 4;
    private Sound sound;

    public GameOverBox() {
        super(Box.GAME_OVER);

        initBoxImage(BBAssetManager.BOX_0, 1600f, 600f);

        // The winner text sits 180 below the top edge, and the loser message is aligned just below
        // it.
        winLabel = setActorPosition(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, ""), 1200f, 80f), getWidthH(), getHeight() - 180f, Align.top);

        looserLabel = alignOnLastActor(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, ""), 1200f, 145f), 20f, Align.bottom, Align.top);

        // A world-width square centred on the box catches clicks anywhere, so any tap closes the
        // dialog.
        setPositionCenter(setSize(addActor(), GameManager.getI().getWorldWidth(), GameManager.getI().getWorldWidth())).addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stopSound();
                GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.HOME_SCREEN));
            }
        });
    }

    /**
     * sound is only assigned in fadeIn, so this expects fadeIn to have run first.
     */
    public void stopSound() {
        sound.stop();
    }

    /**
     *  @param reason this is a reason for game over. 0 king-down 1 capitulation 2 people-down 3 round 4 left room
     * @param isLeftLoose true if the left castle lost
     * @param isMyLeft     true if the local player plays the left castle
     */
    public void fadeIn(int reason, boolean isLeftLoose, boolean isMyLeft) {
        super.fadeIn();

        BBLogger.i("fadeIn GameOver isLeftLoose = " + isLeftLoose + ", isMyLeft = " + isMyLeft);
        sound = GameManager.getI().getAssetManager().playSound("sounds/winsong.wav", false, 1);
        // The local player wins when their side differs from the losing side; playing left with
        // the left side lost gives true != true, which is a loss.
        boolean isMyWin = isMyLeft != isLeftLoose;
        String winnerName = "";
        String looserName = "";
        String message = "";
        if (isLeftLoose) {
            looserName = GameManager.getI().getServer().getlName();
            winnerName = GameManager.getI().getServer().getrName();
        } else {
            winnerName = GameManager.getI().getServer().getlName();
            looserName = GameManager.getI().getServer().getrName();
        }

        // A reason outside 0 to 4 leaves the message empty.
        if (reason == KING) {
            message = GameManager.getI().getTranslator().getText("loose0", looserName);
        } else if (reason == CAPITULATION) {
            message = GameManager.getI().getTranslator().getText("loose1", looserName);
        } else if (reason == PEOPLE) {
            message = GameManager.getI().getTranslator().getText("loose2", looserName);
        } else if (reason == ROUND) {
            message = GameManager.getI().getTranslator().getText("loose3", looserName);
        } else if (reason == LEFT_ROOM) {
            message = GameManager.getI().getTranslator().getText("loose4", looserName);
        }

        if (GameManager.getI().getServer().getKey() == Server.ONLINE) {
            // The online server supplies the new credit and elo values for this outcome. They are
            // saved to the preferences and then reported back with updateGameScore.
            GameManager.getI().getOnlineServer().unsubscribe();
            OnlineServer onlineServer = GameManager.getI().getOnlineServer();
            BBLogger.i("winnerName " + winnerName);
            BBLogger.i("looserName " + looserName);
            BBLogger.i("weiuhreiuw stake " + GameManager.getI().getServer().getStake());
            GameManager.getI().getPref().setCredits(onlineServer.getCredit(isMyWin));
            GameManager.getI().getPref().setElo(onlineServer.getElo(isMyWin));
            GameManager.getI().getOnlineServer().updateGameScore();

            // The elo change is the new rating minus the rating before the match, and only its
            // size is shown, e.g. 1200 to 1185 shows 15.
            int eloChange = onlineServer.getElo(isMyWin) - onlineServer.getEloBefore();
            winnerName = GameManager.getI().getTranslator().getText("winOnline", winnerName, "" + GameManager.getI().getServer().getStake(), "" + Math.abs(eloChange));
        } else {//offline
            // Credits are added only when the local player beats the computer; every other offline
            // result shows winOffline1 with the winner's name.
            int creditValue = GameManager.getI().getAiCreditValue();
            if (isMyWin && GameManager.getI().getServer().getKey() == Server.PVC) {
                GameManager.getI().getPref().setCredits(GameManager.getI().getPref().getCredits() + creditValue);
                winnerName = GameManager.getI().getTranslator().getText("winOffline0", "" + creditValue);
            } else {
                winnerName = GameManager.getI().getTranslator().getText("winOffline1", winnerName);
            }
        }

        winLabel.setText(winnerName);
        looserLabel.setText(message);
    }
}
