/*
 * Runs games on one device without a network: in PVP mode it does nothing on turn events, and in
 * the other modes it plays the computer's turns. start, clickNextMe, clickNextYou and shotDone
 * each decide from the mode key whether to queue an AI turn through runAi. The AI buys stock
 * through aiMarket, picks one of its own intact guns and a target in targetCastle, then computes a
 * launch velocity into vx and vy before firing. setTargetCastle and setAiCastleAndMarket must be
 * called before the first AI turn, because runAi reads those fields without checks.
 */
package com.galmemex.ballerburg.util;

import com.badlogic.gdx.math.Vector2;
import com.galmemex.ballerburg.actions.RunAction;
import com.galmemex.ballerburg.core.Bullet;
import com.galmemex.ballerburg.core.Castle;
import com.galmemex.ballerburg.core.Target;
import com.galmemex.ballerburg.ui.AISelectBox;
import com.galmemex.ballerburg.ui.Market;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class OfflineServer extends Server {

    /**
     * Horizontal launch speed of the last AI shot; set to -1 at the start of each AI turn and left
     * there when the AI cannot shoot.
     */
    private float vx;
    private float vy;
    /**
     * Enemy castle whose parts the AI aims at.
     */
    private Castle targetCastle;
    /**
     * Castle the AI plays for; its side selects which computer preferences apply.
     */
    private Castle aiCastle;
    /**
     * Market the AI buys into; it belongs with aiCastle and is set together with it.
     */
    private Market aiMarket;

    public OfflineServer(int key) {
        super(key);
    }

    @Override
    public Castle getTargetCastle() {
        return targetCastle;
    }

    @Override
    public void setTargetCastle(Castle targetCastle) {
        this.targetCastle = targetCastle;
    }

    @Override
    public Castle getAiCastle() {
        return aiCastle;
    }

    @Override
    public void setAiCastleAndMarket(Castle aiCastle, Market aiMarket) {
        this.aiCastle = aiCastle;
        this.aiMarket = aiMarket;
    }

    /**
     * Hands off to the base class, whose addServerListener is empty, so offline play keeps no
     * listeners.
     */
    @Override
    public void addServerListener(ServerListener serverListener) {
        super.addServerListener(serverListener);
    }

    @Override
    public JSONObject getJsonObject(byte[] da) {
        return super.getJsonObject(da);
    }

    @Override
    public void logJson(JSONObject jsonMessage) {
        super.logJson(jsonMessage);
    }

    @Override
    public void sendGameUpdateAsServer(JSONObject jsonObject) {
        super.sendGameUpdateAsServer(jsonObject);
    }

    @Override
    public void sendGameUpdate(JSONObject jsonObject) {
        super.sendGameUpdate(jsonObject);
    }

    @Override
    public void sendGameUpdate(String tag, JSONObject jsonObject) {
        super.sendGameUpdate(tag, jsonObject);
    }

    /**
     * The opponent's turn is computer-driven only outside PVP and PVC, for example in CVC where
     * both sides are AI.
     */
    @Override
    public void clickNextYou() {
        if (key == PVP || key == PVC) {
            return;
        }

        runAi();
    }

    @Override
    public void clickNextMe() {
        if (key == PVP) {
            return;
        }

        runAi();
    }

    @Override
    public void start() {
        if (key == PVP) {
            return;
        }

        runAi();
    }

    @Override
    public void shotDone(boolean positiveShot) {
        super.shotDone(positiveShot);

        if (key == PVP) {
            return;
        }
        if (key == PVC && positiveShot) {
            return;
        }

        runAi();
    }

    /**
     * Queues one AI turn as a RunAction on the actor shared from Server, so the turn runs when
     * that actor processes its actions rather than during this call.
     */
    private void runAi() {
        actor.addAction(new RunAction(1) {
            @Override
            public void run() {
                int comKey;
                float macht;
                // Strength and personality come from the left or right computer preferences,
                // depending on which side aiCastle is on.
                if(aiCastle.isLeft()) {
                    comKey = GameManager.getI().getPref().getComLKey();
                    macht = GameManager.getI().getPref().getComLStrength();
                }else {
                    comKey = GameManager.getI().getPref().getComRKey();
                    macht = GameManager.getI().getPref().getComRStrength();
                }

                // With no usable gun the AI first tries to replace one; if the ratio is still zero
                // afterwards, the turn ends through clickNext below.
                if (aiMarket.getInventoryRatio(Market.GUN) == 0){
                    buyOneGun();
                }

                if (aiMarket.getInventoryRatio(Market.GUN) != 0) {
                    // has at least one gun of the 4
                    boolean noLoad = aiMarket.getInventoryRatio(Market.GUN) == 0;

                    // buy bullets
                    if(aiMarket.getInventoryRatio(Market.BULLET) < 0.5 && !noLoad) {
                        aiMarket.onClickMarketItem(Market.BULLET);
                    }

                    // buy gunpowder
                    if(aiMarket.getInventoryRatio(Market.GUNPOWDER) < 0.5 && !noLoad) {
                        aiMarket.onClickMarketItem(Market.GUNPOWDER);
                    }

                    // buy flag
                    if(aiCastle.getFlag().isHit() && !noLoad) {
                        aiMarket.onClickMarketItem(Market.FLAG);
                    }

                    // buy gun
                    if (aiMarket.getInventoryRatio(Market.GUN) < 0.5){
                        buyOneGun();
                    }

                    // buy headframe
                    if(!noLoad && (comKey ==AISelectBox.WUSEL || comKey== AISelectBox.BROESEL || comKey== AISelectBox.TOFFEL || comKey== AISelectBox.RUEPEL)) {
                        aiMarket.onClickMarketItem(Market.HEADFRAME);
                    }


                    // -1 marks that no shot has been computed for this turn yet.
                    vx = -1;
                    vy = -1;
                    // get random gun
                    Target targetGun;
                    LinkedList<Target> guns = new LinkedList<>();
                    Target currentGun=null;
                    // currentGun ends up as the last intact gun, which is replaced below by a
                    // random pick when at least one exists.
                    for( Target g : aiCastle.getGuns()) {
                        if (!g.isHit()) {
                            guns.add(g);
                            currentGun = g;
                        }
                    }

                    if (guns.size()>0) {
                        // Math.random() is in [0, 1), so the index is always between 0 and size -
                        // 1; with three guns, a roll of 0.9 gives index 2.
                        currentGun = guns.get((int) (guns.size() * Math.random()));
                    }

                    targetGun = currentGun;


                    // shoot
                    boolean randomizeTarget = true;
                    if (aiCastle.canShoot()) {

                        Vector2 startPos = targetGun.getShotPosition();
                        LinkedList<Target> targetList = new LinkedList<>();
                        // Each personality builds its own candidate list; only BRUBBEL and WUSEL
                        // shuffle it, and the others try their targets in the listed order.
                        if (comKey == AISelectBox.TOELPEL) {
                            // only castle
                            randomizeTarget = false;
                            targetList.add(targetCastle);
                        } else if (comKey ==AISelectBox.DUMMEL) {
                            // money, gunpowder, bullets, king
                            randomizeTarget = false;
                            targetList.addAll(targetCastle.getMoney().getTargets());
                            targetList.addAll(targetCastle.getGunpowder().getTargets());
                            targetList.addAll(targetCastle.getBullets().getTargets());
                            targetList.add(targetCastle.getKing());
                        } else if (comKey == AISelectBox.BRUBBEL) {
                            // money, guns, king
                            targetList.addAll(targetCastle.getMoney().getTargets());
                            targetList.addAll(targetCastle.getGuns());
                            targetList.add(targetCastle.getKing());
                        } else if (comKey == AISelectBox.WUSEL) {
                            // king and stuff
                            targetList.addAll(targetCastle.getMoney().getTargets());
                            targetList.addAll(targetCastle.getGunpowder().getTargets());
                            targetList.addAll(targetCastle.getBullets().getTargets());
                            targetList.addAll(targetCastle.getGuns());
                            targetList.addAll(targetCastle.getHeadFrames());
                            targetList.add(targetCastle.getKing());
                        } else {
                            randomizeTarget = false;
                            if (comKey == AISelectBox.BROESEL) {
                                targetList.addAll(targetCastle.getGuns());
                                targetList.add(targetCastle.getKing());
                            } else if (comKey == AISelectBox.TOFFEL) {
                                targetList.addAll(targetCastle.getHeadFrames());
                                targetList.addAll(targetCastle.getGuns());
                                targetList.add(targetCastle.getKing());
                            } else if (comKey == AISelectBox.RUEPEL) {
                                targetList.add(targetCastle.getKing());
                            }
                        }

                        // findTarget returns the first candidate that yields an AI target, so the
                        // list order decides priority.
                        Target target = findTarget(targetList, randomizeTarget);

                        // Lower strength widens the scatter. With macht 3, dx is 0 and sx equals
                        // the width; with macht 0, dx is twice the width and sx is three widths.
                        float dx = target.getWidth()*2*((3-macht)/3); // %of widht
                        float sx = dx+target.getWidth();
                        Vector2 targetPoint = target.localToStageCoordinates(target.getCenterPosition());
                        // The aim point is uniform across sx around the target's centre; for a
                        // width of 20 and macht 0, x varies from 30 left to 30 right of the
                        // centre.
                        targetPoint.x = targetPoint.x -sx/2 + ((float) Math.random()) * sx;



                        // a hit flag hides the real wind, so guess it
                        float windForce;
                        if (aiCastle.getFlag().isHit()) {
                            // The guess is in [0, 1) and never negative, so a hit flag leaves the
                            // AI assuming wind that blows only one way.
                            windForce = ((float) Math.random());
                        } else {
                            windForce = aiCastle.getWindForce();
                        }
                        windForce *= Bullet.MAX_WIND_V;

                        float g = -Bullet.GRAVITY;
                        // The apex height is randomised to between 1000 and 1200 so consecutive
                        // shots follow different arcs.
                        float h = 1000+((float) Math.random()) * 200;

                        // This vertical speed makes the shot peak at height h: v = sqrt(2 * g * (h
                        // - startY)).
                        vy = (float) Math.sqrt((h-startPos.y)*2*g);
                        // This solves startY + vy*t - g*t*t/2 = targetY for the later, descending
                        // root. With g 10, startY 200 and h 1000, vy is about 126.5, and for
                        // targetY 200, t is about 25.3.
                        float t = ((float) Math.sqrt(startPos.y*(2*g) - (2*g)*targetPoint.y + vy*vy) + vy ) / g;
                        // The horizontal speed covers the distance in time t, minus the scaled
                        // wind. In the example above, a distance of 500 gives about 19.8 before
                        // the wind is subtracted.
                        vx = (targetPoint.x - startPos.x) / t - windForce;

                        GameManager.getI().getGameScreenActor().fireGun(targetGun);

                    } else {
                        // If the AI cannot shoot, it passes the turn instead.
                        GameManager.getI().getGameScreenActor().clickNext();
                    }

                }else {
                    // no money for guns
                    GameManager.getI().getGameScreenActor().clickNext();
                }



            }
        });
    }

    /**
     * Clicks one GUN purchase only if at least one gun is hit; with every gun intact nothing is
     * bought.
     */
    private void buyOneGun() {
        for( Target g : aiCastle.getGuns()) {
            if (g.isHit()) {
                aiMarket.onClickMarketItem(Market.GUN);
                break;
            }
        }
    }

    /**
     * Shuffles the caller's list in place when randomize is set, then returns the AI target of the
     * first element that has one, or null if none does.
     */
    private Target findTarget(List<Target> list, boolean randomize){
        if(randomize)
            Collections.shuffle(list);

        for(Target t : list){
            Target r = t.getAITarget();
            if(r != null)
                return r;
        }
        return null;
    }

    @Override
    public void setRandomGameStart() {
        isMyLeft = true;
        seed = System.currentTimeMillis();
    }


    @Override
    public int getLeftCastleId() {
        return GameManager.getI().getPref().getCastleLKey();
    }

    @Override
    public int getRightCastleId() {
        return GameManager.getI().getPref().getCastleRKey();
    }

    public float getVx() {
        return vx;
    }

    public float getVy() {
        return vy;
    }

    @Override
    public String getlName() {
        return GameManager.getI().getPref().getUserName();
    }

    @Override
    public String getrName() {
        if (key == PVC) {
            return GameManager.getI().getComputerName();
        } else {
            return GameManager.getI().getPref().getPlayerRName();
        }
    }
}
