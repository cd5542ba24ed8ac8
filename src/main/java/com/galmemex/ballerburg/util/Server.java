/*
 * Holds the game mode key, the side and random seed, the castle choices, the names, the stake and
 * the ratings shared by all game modes. Nearly every network and turn hook is an empty default
 * that subclasses override. The base class itself only stores and returns these values. It also
 * creates one Actor on which subclasses can queue timed actions.
 */
package com.galmemex.ballerburg.util;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.galmemex.ballerburg.core.Bullet;
import com.galmemex.ballerburg.core.Castle;
import com.galmemex.ballerburg.ui.Market;

import org.json.JSONArray;
import org.json.JSONObject;

public class Server {

    /**
     * Mode keys compared against key: PVP is two local players, PVC a player against the computer,
     * CVC computer against computer, and ONLINE a networked game.
     */
    public static int PVP = 1;
    public static int ONLINE = 2;
    public static int CVC = 3;
    public static int PVC = 0;

    protected int key;
    /**
     * True when the local player controls the left castle; the Elo getters use it to map left and
     * right to me and you.
     */
    protected boolean isMyLeft;
    protected long seed;
    protected int leftCastleId;
    protected int rightCastleId;
    protected String lName;
    protected String rName;
    protected int stake;
    protected int lElo;
    protected int rElo;
    protected Actor actor;

    public Server(int key){
        this.key = key;
        // Created once per server, so actions queued on it stay with this server instance.
        actor = new Actor();
    }
    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public Actor getActor() {
        return actor;
    }


    public boolean isMyLeft() {
        return isMyLeft;
    }

    public void initWarpClient() {}

    public void clearServerListeners() {}

    public void addServerListener(ServerListener serverListener) {}

    public void sendGameStartStep0() {}

    public void sendGameStartStep1() {}

    public void setRandomGameStart(){}

    public long getSeed() {
        return seed;
    }

    public void dispose() {}

    public int getLeftCastleId() {
        return leftCastleId;
    }

    public int getRightCastleId() {
        return rightCastleId;
    }

    public void setBullet(Bullet bullet) {
    }

    /**
     * The base class has no AI, so it reports no target or AI castle.
     */
    public Castle getTargetCastle() {
        return null;
    }

    public void setTargetCastle(Castle targetCastle) {
    }

    public Castle getAiCastle() {
        return null;
    }

    public void setAiCastleAndMarket(Castle aiCastle, Market aiMarket) {
    }

    public JSONObject getJsonObject(byte[] da) {
        return null;
    }

    public void logJson(JSONObject jsonMessage) {}

    public void sendShot(float vx, float vy, int gunKey, JSONArray gunMod, int gunId, JSONArray shotTargetId) {
    }

    public void sendGameUpdate(JSONObject jsonObject) {}

    public void sendGameUpdate(String tag, JSONObject jsonObject) {}

    public void clickNextMe() {
    }

    public void clickNextYou() {}

    public void sendGameUpdateAsServer(JSONObject jsonObject) {}

    public void start() {
    }

    public void shotDone(boolean positiveShot) {
    }

    public String getlName() {
        return lName;
    }

    public String getrName() {
        return rName;
    }

    public int getStake() {
        return stake;
    }

    public int getMyElo() {
        // Returns the left rating when the local player is on the left, otherwise the right one;
        // getYourElo returns the other rating.
        if(isMyLeft) {
            return lElo;
        }else {
            return rElo;
        }
    }

    public int getYourElo() {
        if (isMyLeft) {
            return rElo;
        } else {
            return lElo;
        }
    }

    public void loadLeaderBoard() {
    }
}
