/*
 * Runs a castle's economy screen: a scene2d box with an inventory panel and a buy panel, backed by
 * maps keyed by item id that hold stock, capacity and price. After setCastle, initMarket loads
 * stock from the castle's data and sets tax to 20. Purchases, hits, powder use and the per-round
 * calcMarket each change the inventory and then call update. Update refreshes both panels, pushes
 * money, powder and bullet counts to the castle, and ends the game when the population reaches
 * zero. Purchase ids are logged to a JSON array so applyAction can replay them on another Market.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.core.Castle;
import com.galmemex.ballerburg.core.Target;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.Server;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

public class Market extends Box {
    /**
     * Item ids 0 to 8 are the keys shared by every map below and by castle.updateValue; MONEY and
     * PEOPLE are only displayed, and TAX and REPAIR have no inventory entry.
     */
    public static int MONEY = 0;
    public static int HEADFRAME = 1;
    public static int GUN = 2;
    public static int FLAG = 3;
    public static int GUNPOWDER = 4;
    public static int BULLET = 5;
    public static int PEOPLE = 6;
    public static int TAX = 7;
    public static int REPAIR = 8;
    /**
     * Money is stored in units 150 times finer than the castle shows, so update reports ceil(X /
     * 150); 301 stored money becomes 3.
     */
    private int moneyFactor = 150;
    /**
     * Gunpowder is counted the same way in 30-unit steps, which is why one powder purchase adds
     * 30.
     */
    private int powderFactor = 30;
    private int bulletFactor = 2;
    /**
     * Each list holds the name label at index 0 and the number label at index 1; updateMarket and
     * updateInventory rely on that order.
     */
    private HashMap<Integer, LinkedList<BBLabel>> inventoryLabels = new HashMap<>();
    private HashMap<Integer, LinkedList<BBLabel>> marketLabels = new HashMap<>();
    /**
     * X is the current amount and Y the capacity; only MONEY, GUNPOWDER and HEADFRAME get an
     * explicit capacity in initMarket.
     */
    private HashMap<Integer, Tuple<Integer>> inventory = new HashMap<>();
    private HashMap<Integer, Integer> prices = new HashMap<>();
    private HashMap<Integer, Integer> minPrices = new HashMap<>();
    private HashMap<Integer, Integer> maxPrices = new HashMap<>();
    private HashMap<Integer, Integer> varPrices = new HashMap<>();

    private HashMap<Integer, BBButton> marketButton = new HashMap<>();
    private int tax = 0;
    private Castle castle;
    private PlayerBox playerBox;
    private JSONArray marketActions = new JSONArray();
    private boolean layoutArrowButton = false;
    private BBButton leftArrowButton, rightArrowButton;
    private Random random;
    /**
     * Counts calls to getKingText, capped at the current round number.
     */
    private int askedKingNum;

    public Market() {
        super(Box.MARKET);

        // The box is built top-down: done button at the bottom, then the market panel and the
        // money panel, each placed against the previously added actor with a 40-unit gap.
        initBoxImage(BBAssetManager.BOX_0, convertToUI(1300), convertToUI(750));

        addBackgroundFadeOut();

        BBButton doneButton = addTextButton(BBAssetManager.FONT_M, GameManager.getI().getTranslator().getText("done"));
        setSize(doneButton, getWidth() - convertToUI(80), convertToUI(70));
        setActorPosition(doneButton, getWidthH(), convertToUI(40), Align.bottom);
        doneButton.addListener(getFadeOutListener());

        Image actorMarket = addBoxImage(BBAssetManager.BOX_2, doneButton.getWidth(), convertToUI(228));
        alignOnLastActor(actorMarket, convertToUI(40), Align.top, Align.bottom);

        Image actorMoney = addBoxImage(BBAssetManager.BOX_2, doneButton.getWidth(), convertToUI(285));
        alignOnLastActor(actorMoney, convertToUI(40), Align.top, Align.bottom);

        Table insideTable = addTableWithinActor(actorMoney);
        insideTable.add(getMarketLabel(GameManager.getI().getTranslator().getText("youHave"), Align.center)).width(actorMoney.getWidth()).height(insideTable.getHeight() / 5f).row();

        // The inventory panel has a heading plus four rows, so each row gets a fifth of its
        // height.
        addRow(insideTable, false, 5, GameManager.getI().getTranslator().getText("money"), MONEY, GameManager.getI().getTranslator().getText("shaftTower"), HEADFRAME);
        addRow(insideTable, false, 5, GameManager.getI().getTranslator().getText("cannon"), GUN, GameManager.getI().getTranslator().getText("windFlag"), FLAG);
        addRow(insideTable, false, 5, GameManager.getI().getTranslator().getText("powder"), GUNPOWDER, GameManager.getI().getTranslator().getText("bullets"), BULLET);
        addRow(insideTable, false, 5, GameManager.getI().getTranslator().getText("population"), PEOPLE, GameManager.getI().getTranslator().getText("taxes"), TAX);


        Table tableMarket = addTableWithinActor(actorMarket);

        tableMarket.add(getMarketLabel(GameManager.getI().getTranslator().getText("market:"), Align.center)).width(actorMarket.getWidth()).height(tableMarket.getHeight() / 4f).row();

        // The buy panel uses the same item ids as the inventory panel, but its labels go into
        // marketLabels, so the two panels never overwrite each other's entries.
        addRow(tableMarket, true, 4, GameManager.getI().getTranslator().getText("build"), REPAIR, GameManager.getI().getTranslator().getText("shaftTower"), HEADFRAME);
        addRow(tableMarket, true, 4, GameManager.getI().getTranslator().getText("cannon"), GUN, GameManager.getI().getTranslator().getText("windFlag"), FLAG);
        addRow(tableMarket, true, 4, GameManager.getI().getTranslator().getText("30powder"), GUNPOWDER, GameManager.getI().getTranslator().getText("2bullets"), BULLET);

        // Each arrow gets both a counter listener and a click listener, and both move tax by one
        // step; act positions the arrows later.
        leftArrowButton = setSize(addButton("png/ui/arrow_l"), convertToUiAtari(20), convertToUiAtari(20));
        leftArrowButton.setCounterListener(new CounterListener() {
            @Override
            public void onCount() {
                updateTaxLabel(-1);
            }
        });
        leftArrowButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                updateTaxLabel(-1);
            }
        });
        rightArrowButton = setSize(addButton("png/ui/arrow_r"), convertToUiAtari(20), convertToUiAtari(20));
        rightArrowButton.setCounterListener(new CounterListener() {
            @Override
            public void onCount() {
                updateTaxLabel(1);
            }
        });
        rightArrowButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                updateTaxLabel(1);
            }
        });

        addActor(insideTable);

        // Starting prices; calcMarket drifts each one by up to about half its varPrices step per
        // round, clamped to minPrices and maxPrices.
        prices.put(REPAIR, 200);
        prices.put(HEADFRAME, 500);
        prices.put(GUN, 400);
        prices.put(FLAG, 150);
        prices.put(GUNPOWDER, 50);
        prices.put(BULLET, 50);

        varPrices.put(REPAIR, 10);
        varPrices.put(HEADFRAME, 50);
        varPrices.put(GUN, 50);
        varPrices.put(FLAG, 20);
        varPrices.put(GUNPOWDER, 10);
        varPrices.put(BULLET, 10);

        minPrices.put(REPAIR, 98);
        minPrices.put(HEADFRAME, 347);
        minPrices.put(GUN, 302);
        minPrices.put(FLAG, 102);
        minPrices.put(GUNPOWDER, 30);
        minPrices.put(BULLET, 29);

        maxPrices.put(REPAIR, 302);
        maxPrices.put(HEADFRAME, 707);
        maxPrices.put(GUN, 498);
        maxPrices.put(FLAG, 200);
        maxPrices.put(GUNPOWDER, 89);
        maxPrices.put(BULLET, 91);

        random = new Random(System.currentTimeMillis());
    }

    public int getPoints() {
        // Scores the castle in money: stock counted in factor units is converted at the current
        // price, and each person counts 4.
        return inventory.get(Market.MONEY).getX() + getValueInMoney(Market.GUNPOWDER) + getValueInMoney(Market.BULLET)
                + getValueInMoney(Market.FLAG) + getValueInMoney(Market.GUN) + inventory.get(Market.PEOPLE).getX() * 4 + getValueInMoney(Market.HEADFRAME);
    }

    private int getValueInMoney(int id) {
        // Divides by the item's factor before multiplying by the price; 60 powder is 60 / 30 = 2
        // units at 50, giving 100.
        return (int) ((inventory.get(id).getX() / (float)getInventoryFactor(id)) * prices.get(id));
    }

    /**
     * Needs setCastle first, because every value here is read from the castle's data.
     */
    public void initMarket() {
        BBLogger.i("init market");

        inventory.put(MONEY, new Tuple<>(castle.getCastleData().getNumMoney(), castle.getCastleData().getMoneyCapacity().getProduct() * moneyFactor));
        inventory.put(GUN, new Tuple<>(castle.getCastleData().getGunPositions().size()));
        inventory.put(FLAG, new Tuple<>(1));
        inventory.put(GUNPOWDER, new Tuple<>(castle.getCastleData().getNumGunpowder(), castle.getCastleData().getGunpowderCapacity().getProduct() * powderFactor));
        inventory.put(BULLET, new Tuple<>(castle.getCastleData().getNumBullets()));
        inventory.put(PEOPLE, new Tuple<>(castle.getCastleData().getNumPeople()));
        // Shaft towers start at zero with room for five.
        inventory.put(HEADFRAME, new Tuple<>(0, 5));

        tax = 20;

        update();
    }

    /**
     * Shows each buyable item's price and disables its button when it cannot be bought.
     */
    private void updateMarket() {
        for (Map.Entry<Integer, LinkedList<BBLabel>> entry : marketLabels.entrySet()) {
            int itemId = entry.getKey();
            entry.getValue().get(1).setText("" + prices.get(itemId));
            // An item is grayed out if it costs more than the money on hand or its stock equals
            // its capacity. Repair is also grayed out when the repair preference is off and the
            // game is not online. Bullets are grayed out one below capacity, because a bullet
            // purchase adds two. The equals call compares the boxed values, whereas == would
            // compare object identity.
            if (prices.get(itemId) > inventory.get(MONEY).getX() || (inventory.get(itemId) != null && inventory.get(itemId).getX().equals(inventory.get(itemId).getY()))
                    || (itemId == REPAIR && !GameManager.getI().getPref().isRepair() && GameManager.getI().getServer().getKey() != Server.ONLINE)
                    || (itemId == BULLET && inventory.get(itemId).getX() + 1 == inventory.get(itemId).getY())) {
                // Gray labels and a disabled button both show the item cannot be bought and stop
                // clicks on it.
                entry.getValue().get(0).setColor(GameManager.getI().getGray());
                entry.getValue().get(1).setColor(GameManager.getI().getGray());
                marketButton.get(itemId).setTouchable(Touchable.disabled);
            } else {
                entry.getValue().get(0).setColor(Color.BLACK);
                entry.getValue().get(1).setColor(Color.BLACK);
                marketButton.get(itemId).setTouchable(Touchable.enabled);
            }
        }
    }

    private void updateInventory() {
        // TAX has no inventory entry, so its label is refreshed separately through
        // updateTaxLabel(0).
        for (Map.Entry<Integer, Tuple<Integer>> entry : inventory.entrySet()) {
            int itemId = entry.getKey();
            inventoryLabels.get(itemId).get(1).setText("" + entry.getValue().getX());
        }
        updateTaxLabel(0);
    }

    /**
     * Advances the economy one round: income, population change and price drift, all drawn from
     * the seeded random source.
     */
    public void calcMarket() {
        // Income is people times an effective rate, divided by a random 101 to 150. Tax above 65
        // is mirrored as 130 minus tax, so income peaks at 65. For example, 1000 people at tax 20
        // with a divisor of 125 earn 20000 / 125 = 160.
        int newMoney = inventory.get(MONEY).getX() + inventory.get(PEOPLE).getX() * (tax > 65 ? 130 - tax : tax) / (150 - getRandom() % 50);
        for (int i = 0; i < inventory.get(HEADFRAME).getX(); i++) {
            // Each shaft tower adds a random 40 to 70.
            newMoney += getRandom() % 31 + 40;
        }
        BBLogger.i("update money = " + newMoney);

        // New money is capped at the money capacity.
        int money = Math.min(inventory.get(MONEY).getY(), newMoney);
        // Population is scaled by 95 to 105 percent, then shifted by (21 - tax + 0..8) * (8..12) /
        // 20. With 1000 people, tax 20 and middle draws, that gives 1000 + 5 * 10 / 20 = 1002.
        // Taxes above about 29 always shrink the added term below zero.
        int people = inventory.get(PEOPLE).getX() * (getRandom() % 11 + 95) / 100 + (21 - tax + getRandom() % 9) * (getRandom() % 5 + 8) / 20;
        inventory.get(MONEY).setX(money);
        inventory.get(PEOPLE).setX(people);

        // let each price drift randomly within its bounds
        for (Map.Entry<Integer, Integer> entry : prices.entrySet()) {
            int price = entry.getValue();
            int itemId = entry.getKey();
            // The offset is var * (0..98) / 98 - var / 2, so a step of 50 moves the price by -25
            // to +25. A draw of 49 gives 25 - 25 = 0, leaving a gun at 400.
            int newPrice = Math.min(Math.max(price + (varPrices.get(itemId) * (getRandom() % 99) / 98 - varPrices.get(itemId) / 2), minPrices.get(itemId)), maxPrices.get(itemId));
            prices.put(itemId, newPrice);
        }

        update();
    }

    /**
     * Clamps tax to 0..100 and rewrites its label; a step of 0 only refreshes the label.
     */
    private void updateTaxLabel(int step) {
        tax += step;
        tax = Math.max(0, tax);
        tax = Math.min(100, tax);
        inventoryLabels.get(TAX).get(1).setText(tax + "");
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Runs once, on the first act call, so the arrows are placed by reading where the tax
        // number label actually sits.
        if (!layoutArrowButton) {
            layoutArrowButton = true;
            BBLabel label = inventoryLabels.get(TAX).get(1);
            // Takes the label's right edge at mid-height and converts it into this box's
            // coordinates.
            Vector2 linePos = stageToLocalCoordinates(label.localToStageCoordinates(new Vector2(label.getWidth(), label.getHeightH())));
            // The right arrow starts just past the label's right edge, and the left arrow's right
            // side sits 1.15 arrow widths left of that edge; both are lifted by a fifth of an
            // arrow width.
            setActorPosition(rightArrowButton, linePos.x + leftArrowButton.getWidth() * 0.1f, linePos.y + leftArrowButton.getWidth() * 0.2f, Align.left);
            setActorPosition(leftArrowButton, linePos.x - leftArrowButton.getWidth() * 1.15f, linePos.y + leftArrowButton.getWidth() * 0.2f, Align.right);
        }
    }

    private int getRandom() {
        // Returns a non-negative int below 100000, so every modulo taken of it in this class is
        // non-negative.
        return (int)(random.nextDouble() * 100000);
    }

    private void addRow(Table insideTable, boolean canPurchase, float rowNum, String textOne, int itemOne, String textTwo, int itemTwo) {
        // Row height is the table height minus 30, shared by rowNum rows.
        float height = (insideTable.getHeight() - convertToUI(30)) / rowNum;
        float width = insideTable.getWidth();

        float sign = convertToUI(80);
        float space = convertToUI(50);
        float number = convertToUI(200);
        // Each row has two sign margins of 80, a 50 gap and two 200-wide numbers; the remaining
        // width is split between the two name labels. A width of 1220 would leave (1220 - 160 - 50
        // - 400) / 2 = 305 for each name.
        float text = (insideTable.getWidth() - sign * 2 - space - number * 2) / 2;

        BBActor actorRow = new BBActor();
        actorRow.setSize(width, height);

        LinkedList<BBLabel> labelRowOne = new LinkedList<>();
        LinkedList<BBLabel> labelRowTwo = new LinkedList<>();

        BBActor actorOne = new BBActor();
        actorOne.setSize(text + number, height);
        labelRowOne.add(actorOne.addBBActor(setSize(getMarketLabel(textOne, Align.left), text, height)));
        BBLabel labelNumberOne = actorOne.addBBActor(setSize(getMarketLabel("0", Align.right), number, height));
        actorOne.alignOnLastActor(labelNumberOne, 0, Align.right, Align.left);
        labelRowOne.add(labelNumberOne);
        actorRow.setActorPosition(actorRow.addBBActor(actorOne), sign, 0, Align.bottomLeft);

        BBActor actorTwo = new BBActor();
        actorTwo.setSize(text + number, height);
        labelRowTwo.add(actorTwo.addBBActor(setSize(getMarketLabel(textTwo, Align.left), text, height)));
        BBLabel labelNumberTwo = actorTwo.addBBActor(setSize(getMarketLabel("0", Align.right), number, height));
        actorTwo.alignOnLastActor(labelNumberTwo, 0, Align.right, Align.left);
        labelRowTwo.add(labelNumberTwo);
        actorRow.alignOnLastActor(actorRow.addBBActor(actorTwo), space, Align.right, Align.left);

        // In the buy panel, each half of the row also gets a button that fills it and is pushed
        // behind the labels. Because the labels are not touchable, clicks reach the button.
        if (canPurchase) {
            marketLabels.put(itemOne, labelRowOne);
            marketLabels.put(itemTwo, labelRowTwo);

            BBButton buttonOne = addButton(BBAssetManager.BUTTON_1);
            buttonOne.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onClickMarketItem(itemOne);
                }
            });
            actorOne.setSizeFill(actorOne.addBBActor(buttonOne));
            buttonOne.toBack();

            BBButton buttonTwo = addButton(BBAssetManager.BUTTON_1);
            buttonTwo.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onClickMarketItem(itemTwo);
                }
            });
            actorTwo.setSizeFill(actorTwo.addBBActor(buttonTwo));
            buttonTwo.toBack();

            marketButton.put(itemOne, buttonOne);
            marketButton.put(itemTwo, buttonTwo);
        } else {
            inventoryLabels.put(itemOne, labelRowOne);
            inventoryLabels.put(itemTwo, labelRowTwo);
        }

        insideTable.add(actorRow).width(width).height(height).row();
    }

    /**
     * Gives the number of stored units that make one displayed unit: 150 for money, 30 for powder
     * and 1 for everything else.
     */
    private int getInventoryFactor(int item) {
            if (item == MONEY) {
                return moneyFactor;
            } else if (item == GUNPOWDER) {
                return powderFactor;
            }
        return 1;
    }

    /**
     * Replays purchase ids through onClickMarketItem, so the replayed clicks are appended to this
     * market's own action list too.
     */
    public void applyAction(JSONArray actions) {
        for (int i = 0; i < actions.length(); i++) {
            BBLogger.i("apply market action = " + actions.optInt(i));
            onClickMarketItem(actions.optInt(i));
        }
    }

    public JSONArray getMarketActions() {
        return marketActions;
    }

    public void onClickMarketItem(int item) {
        // The id is logged before the affordability check, so replays also include clicks that
        // bought nothing.
        marketActions.put(item);
        if (inventory.get(MONEY).getX() >= prices.get(item)) {
            // Repair has no inventory entry, so only the money check applies to it; any other item
            // also needs to be below capacity.
            if (item == REPAIR || inventory.get(item).getX() < inventory.get(item).getY()) {

                inventory.get(MONEY).setX(inventory.get(MONEY).getX() - prices.get(item));
                if (item == REPAIR) {
                    fadeOut();
                    // When the game is online, the repair is only forwarded if this is the game
                    // screen's own market.
                    if (GameManager.getI().getServer().getKey() != Server.ONLINE || GameManager.getI().getGameScreenActor().getMyMarket() == this) {
                        GameManager.getI().getGameScreenActor().clickedRepair(this);
                    }
                } else if (item == HEADFRAME) {
                    fadeOut();
                    castle.addHeadFrame();
                } else {
                    if (item == FLAG) {
                        playerBox.updateWind(castle.getWindAlpha(), true);
                    }
                    castle.restore(item);
                    // Bullets are restored and added twice, so one purchase gives two bullets for
                    // one price.
                    if (item == BULLET) {
                        castle.restore(item);
                    }
                }
                if (item != REPAIR) {
                    addInventoryOne(item);
                    if (item == BULLET) {
                        addInventoryOne(item);
                    }
                }

                update();
            }
        }
    }

    private void onRepairOne() {
    }

    /**
     * Adds one displayed unit, so a powder purchase adds 30 stored powder.
     */
    public void addInventoryOne(int item) {
        incrementInventory(item, 1, getInventoryFactor(item));
    }

    public void subInventoryOne(int item) {
        incrementInventory(item, -1, getInventoryFactor(item));
    }

    public void consumeGunPowder(float reduction) {
        // The float amount is subtracted, floored at 0, then truncated to int.
        inventory.get(GUNPOWDER).setX((int)Math.max(inventory.get(GUNPOWDER).getX() - reduction, 0));

        BBLogger.i("powder = " + inventory.get(GUNPOWDER).getX());
        update();
    }

    private BBLabel getMarketLabel(String text, int align) {
        BBLabel marketLabel = getLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_NONE, align, text);
        marketLabel.setTouchable(Touchable.disabled);
        return marketLabel;
    }

    public void addHit(int targetId) {
        // Both gun targets map to GUN; a target with no mapping gives -1.
        int inventoryId = convertTargetKeyToInventoryKey(targetId);
        // A hit removes one displayed unit, never going below zero; money at 200 drops to 50.
        inventory.get(inventoryId).setX(Math.max(inventory.get(inventoryId).getX() - getInventoryFactor(inventoryId), 0));
        BBLogger.i("hit = " + inventoryId + inventory.get(inventoryId));
        update();
    }

    /**
     * All changes to the inventory go through here, so the labels, button states and castle values
     * stay in step.
     */
    public void update() {
        updateInventory();
        updateMarket();

        // The castle receives money and powder rounded up to displayed units, and bullets as they
        // are.
        castle.updateValue(MONEY, (int) Math.ceil(inventory.get(MONEY).getX() / (float)moneyFactor));
        castle.updateValue(GUNPOWDER, (int) Math.ceil(inventory.get(GUNPOWDER).getX() / (float)powderFactor));
        castle.updateValue(BULLET, inventory.get(BULLET).getX());
        BBLogger.i("update value powder = " + (int) Math.ceil(inventory.get(GUNPOWDER).getX() / (float)powderFactor) + ", inventory.get(GUNPOWDER).getX() " + inventory.get(GUNPOWDER).getX());

        if (inventory.get(PEOPLE).getX() <= 0) {
            GameManager.getI().getGameScreenActor().gameOver(GameOverBox.PEOPLE, getCastle());
        }
    }

    public void incrementInventory(int key, int inc, int factor) {
        BBLogger.i("incrementInventory " + key + ", " + inc + ", " + factor);
        inventory.get(key).setX(inventory.get(key).getX() + inc * factor);
        update();
    }

    public float getInventoryRatio(int key) {
        // Returns the fraction of capacity filled, using float division so that 15 of 30 gives
        // 0.5.
        return inventory.get(key).getX() / (float)inventory.get(key).getY();
    }

    private int convertTargetKeyToInventoryKey(int targetId) {
        if (targetId == Target.MONEY) {
            return MONEY;
        }
        if (targetId == Target.HEADFRAME) {
            return HEADFRAME;
        }
        if (targetId == Target.GUN_LEFT || targetId == Target.GUN_RIGHT) {
            return GUN;
        }
        if (targetId == Target.FLAG) {
            return FLAG;
        }
        if (targetId == Target.GUNPOWDER) {
            return GUNPOWDER;
        }
        if (targetId == Target.BULLET) {
            return BULLET;
        }
        return -1;
    }

    public void setCastle(Castle castle) {
        this.castle = castle;
    }

    public Castle getCastle() {
        return castle;
    }

    public HashMap<Integer, Tuple<Integer>> getInventory() {
        return inventory;
    }

    public void setPlayerBox(PlayerBox playerBox) {
        this.playerBox = playerBox;
    }

    /**
     * With java.util.Random, the same seed and the same order of calls give the same draws in
     * calcMarket.
     */
    public void setSeed(long seed) {
        random.setSeed(seed);
    }

    public void applyTax(int tax) {
        BBLogger.i("apply market tax = " + tax);
        this.tax = tax;
    }

    public int getTax() {
        return tax;
    }

    public void clearMarketActions() {
        marketActions = new JSONArray();
    }

    private String getKingSaying(int index) {
        return GameManager.getI().getTranslator().getText("audienz" + index);
    }

    public String getKingText() {
        // The number of times the king has been asked never exceeds the round number, so the
        // ratios below stay between 0 and 1.
        askedKingNum = Math.min(askedKingNum + 1, GameManager.getI().getGameScreenActor().getRound());

        LinkedList<String> texts = new LinkedList<>();
        // Four sayings are always offered; the conditions below add more to the pool before one is
        // picked at random.
        texts.add(getKingSaying(0));
        texts.add(getKingSaying(6));
        texts.add(getKingSaying(10));
        texts.add(getKingSaying(12));
        if (inventory.get(Market.MONEY).getX() > prices.get(Market.HEADFRAME)) {
            texts.add(getKingSaying(5));
        }
        if ((tax > 40 && inventory.get(Market.PEOPLE).getX() < inventory.get(Market.PEOPLE).getY()) || tax > 70) {
            texts.add(getKingSaying(3));
        }
        if (inventory.get(Market.FLAG).getX() == 0) {
            texts.add(getKingSaying(9));
        }
        if (inventory.get(Market.MONEY).getX() > inventory.get(Market.MONEY).getY() && inventory.get(Market.PEOPLE).getX() > inventory.get(Market.PEOPLE).getY() && inventory.get(Market.GUN).getX() > 1) {
            texts.add(getKingSaying(1));
            texts.add(getKingSaying(2));
        }
        if (inventory.get(Market.GUN).getX() < 1 && inventory.get(Market.MONEY).getX() > prices.get(Market.GUN)) {
            texts.add(getKingSaying(4));
        }
        // If the king was asked in more than 80 percent of rounds, three more sayings are added;
        // asked 5 times in 5 rounds gives 1.0.
        if (askedKingNum / (float) GameManager.getI().getGameScreenActor().getRound() > 0.8f) {
            texts.add(getKingSaying(7));
            texts.add(getKingSaying(8));
            texts.add(getKingSaying(13));
        }
        if (askedKingNum / (float) GameManager.getI().getGameScreenActor().getRound() < 0.2f) {
            texts.add(getKingSaying(14));
        }
        if (GameManager.getI().getGameScreenActor().getRound() < 4) {
            texts.add(getKingSaying(11));
        }
        Collections.shuffle(texts);
        return texts.get(0);
    }
}
