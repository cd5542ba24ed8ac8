/*
 * Builds the home screen: a white title band, a black bar holding three drop-down menus, and a set
 * of dialog boxes that the menu listener opens with fadeIn. The constructor also registers the
 * screen with GameManager and starts the server connection. It decides whether to show an
 * interstitial ad from the time since the last one and the player's credits, and schedules
 * repeating reconnect and online-user requests. A server listener calls showRating when server
 * data arrives, and showRating keeps its counters in preferences so they carry over between
 * screens.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.actions.RepeatAction;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.MenuElement;
import com.galmemex.ballerburg.util.OnlineServer;
import com.galmemex.ballerburg.util.Server;
import com.galmemex.ballerburg.util.ServerListener;

import java.util.LinkedList;

import org.json.JSONObject;

public class HomeScreenActor extends UIScreen {

    /**
     * Holds the three menus in creation order. The click listener walks it to close the other
     * menus, and addMenu reads its size to tell the first menu from later ones, so each addMenu
     * result must be added here before the next call.
     */
    private LinkedList<MenuElement> menuElements = new LinkedList<MenuElement>();
    private MenuElementListener menuElementListener;

    // Bar
    private Image bar;

    /**
     * Static, so it outlives each new home screen. Zero means no home screen has been built yet in
     * this process, which the constructor uses to do first-start work instead of considering an
     * ad.
     */
    private static long lastAdShowTime;

    private AISelectBoxNew aiSelectBoxNew;
    private AISelectBox aiSelectBox;
    private NameBox nameBox;
    private RuleBox ruleBox;
    private BallerburgInfoBox ballerburgInfoBox;
    private SettingsBox settingsBox;
    private HighscoreBox highscoreBox;
    private GenericBox exitApp;
    private RatingBox ratingBox;

    public HomeScreenActor() {
        super(ScreenActor.HOME);

        // Registered before anything else so that other code reaching this screen through
        // GameManager, for example for showReward, finds it.
        GameManager.getI().setHomeScreenActor(this);

        GameManager.getI().getOnlineServer().connectWithServer();

        initBackgroundColor(BBAssetManager.COLOR_0);

        String title = "BALLERBURG";
        Image backgroundItem = addColorImage(Color.WHITE);
        setSize(backgroundItem, getWidth(), getHeight() * 0.26f);
        // Top-left anchor at height plus padY puts the band's top edge padY above the screen top,
        // with the band taking 26% of the screen height.
        setActorPosition(backgroundItem, 0, getHeight() + GameManager.getI().getPadY(), Align.topLeft);
        BBLabel label = addLabel(BBAssetManager.FONT_XL, title);
        // The title label takes the band's bounds, so the text is laid out over the white band.
        copyPositionAndSize(backgroundItem, label);

        // background bar
        bar = addColorImage(Color.BLACK);
        setSize(bar, getWidth(), 140f);
        // Places the bar directly under the title band, giving the menus a fixed strip to attach
        // to in addMenu.
        alignOnLastActor(bar, 0, Align.bottom, Align.top);

        // bar menu
        menuElementListener = new MenuElementListener() {
            @Override
            public void clicked(MenuElement menuElement, int group, int type, String item) {
                BBLogger.i("click menu " + group + " - " + type + " : " + item);

                // Every other menu is closed on a click; group -1 also closes the clicked one, so
                // all menus end up closed.
                for (MenuElement el : menuElements) {
                    if (el != menuElement || group == -1)
                        el.disableMenu();
                }

                // Types 0 to 2 store the game mode in preferences before opening the castle
                // selection, so the mode is already set when that box is used.
                if (group == MenuElement.GAME) {
                    if (type == 0 && castleSelectBox != null) {
                        GameManager.getI().getPref().setGameMode(Server.ONLINE);
                        castleSelectBox.fadeIn();
                    }
                    if (type == 1) {
                        GameManager.getI().getPref().setGameMode(Server.PVC);
                        castleSelectBox.fadeIn();
                    }
                    if (type == 2) {
                        GameManager.getI().getPref().setGameMode(Server.PVP);
                        castleSelectBox.fadeIn();
                    }
                    if (type == 3)
                        highscoreBox.fadeIn();
                    if (type == 4)
                        shopBox.fadeIn();

                }

                if (group == MenuElement.DESK) {
                    if (type == 0)
                        ballerburgInfoBox.fadeIn();
                    if (type == 1)
                        ruleBox.fadeIn();
                    if (type == 2) {
                        // Opens the mail client with a subject carrying the version name and user
                        // id, so a report can be matched to a build and a player.
                        Gdx.net.openURI("mailto:bugs@mail.example?subject=Bug-Report-v:" + GameManager.VERSION_NAME + "-id:" + GameManager.getI().getPref().getUserId());
                    }
                }

                if (group == MenuElement.OPTIONS) {
                    if (type == 0)
                        nameBox.fadeIn();
                    if (type == 1)
                        aiSelectBoxNew.fadeIn();
                    if (type == 2)
                        settingsBox.fadeIn();
                }

            }
        };

        // Menus are created left to right as DESK, GAME, OPTIONS. The order of item texts sets the
        // type index the listener checks, e.g. "rules" is item 1, which opens ruleBox.
        menuElements.add(addMenu(MenuElement.DESK, GameManager.getI().getTranslator().getText("desk"),
                GameManager.getI().getTranslator().getText("info"),
                GameManager.getI().getTranslator().getText("rules"),
                GameManager.getI().getTranslator().getText("bugReport")));

        menuElements.add(addMenu(MenuElement.GAME, GameManager.getI().getTranslator().getText("game"),
                GameManager.getI().getTranslator().getText("mode2"),
                GameManager.getI().getTranslator().getText("mode0"),
                GameManager.getI().getTranslator().getText("mode1"),
                GameManager.getI().getTranslator().getText("scores"),
                GameManager.getI().getTranslator().getText("shop")));

        menuElements.add(addMenu(MenuElement.OPTIONS, GameManager.getI().getTranslator().getText("options"),
                GameManager.getI().getTranslator().getText("playerNames"),
                GameManager.getI().getTranslator().getText("selectComputer"),
                GameManager.getI().getTranslator().getText("options")));


        // The ai select box, centered on the screen
        aiSelectBox = addBBActor(new AISelectBox());
        setToCenter(aiSelectBox);

        aiSelectBoxNew = addBBActor(new AISelectBoxNew());
        setToCenter(aiSelectBoxNew);

        nameBox = addBBActor(new NameBox());
        // Unlike the centred boxes, the name box hangs from the top centre of the screen.
        setActorPosition(nameBox, getWidthH(), getHeight(), Align.top);

        ruleBox = addBBActor(new RuleBox());
        setToCenter(ruleBox);

        ballerburgInfoBox = addBBActor(new BallerburgInfoBox());
        setToCenter(ballerburgInfoBox);

        settingsBox = addBBActor(new SettingsBox());
        setToCenter(settingsBox);

        highscoreBox = addBBActor(new HighscoreBox());
        setToCenter(highscoreBox);

        exitApp = addBBActor(new GenericBox(Box.EXIT_APP));
        setToCenter(exitApp);

        ratingBox = addBBActor(new RatingBox());
        setToCenter(ratingBox);

        String versionText = GameManager.getI().getTranslator().getText("version", GameManager.VERSION_NAME, GameManager.getI().getPref().getUserId());
        BBLabel versionLabel = layout(addLabel(BBAssetManager.FONT_S, versionText));

        // The label's bottom-right corner is put 10 units past the right edge and padY plus 25
        // below the bottom.
        setActorPosition(versionLabel, getWidth() + 10, -GameManager.getI().getPadY() - 25, Align.bottomRight);

        versionLabel.setColor(GameManager.getI().getDarkGray());

        // On the first home screen of the run the timer only starts, user data is saved and the
        // friend invite is updated; no ad can show.
        if (lastAdShowTime == 0) {
            lastAdShowTime = System.currentTimeMillis();
            GameManager.getI().getOnlineServer().saveUserData();
            GameManager.getI().getOnlineServer().updateFriendInvite();
        } else {
            long now = System.currentTimeMillis();
            // Elapsed whole seconds: 95000 ms gives 95.
            long delta = (now - lastAdShowTime) / 1000;

            BBLogger.i("adTimeMe = " + GameManager.getI().getPref().getAdIntervalMe() + ", adTimeAll = " + GameManager.getI().getPref().getAdIntervalAll() + ", delta = " + delta +
                    ", myCredit " + GameManager.getI().getPref().getCredits() + ", addFreeCredit = " + GameManager.getI().getPref().getAdFreeCredit());
            // An ad needs credits below the ad-free threshold and a delta greater than both
            // intervals. With intervals of 60 and 120, a delta of 95 shows nothing and keeps the
            // timer running, because the timer is reset only when an ad plays.
            if (GameManager.getI().getPref().getCredits() < GameManager.getI().getPref().getAdFreeCredit() &&
                    delta > GameManager.getI().getPref().getAdIntervalAll() && delta > GameManager.getI().getPref().getAdIntervalMe()) {
                lastAdShowTime = now;
                GameManager.getI().getGameListener().playInterstitialAd();
            }
        }

        GameManager.getI().getOnlineServer().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String tag, JSONObject jsonObject) {
                if (tag.equals(OnlineServer.SERVER_DATA)) {
                    showRating();
                }
            }
        });

        // connect to server if not connected
        addAction(new RepeatAction(7) {
            @Override
            public void run() {
                GameManager.getI().getOnlineServer().reconnectWithServer();
            }
        });

        // Asks the server for online users on each repeat; Lobby refills its table when the
        // matching ONLINE_USER_RECEIVED data arrives.
        addAction(new RepeatAction(20) {
            @Override
            public void run() {
                GameManager.getI().getOnlineServer().sendOnlineUserRequest();
            }
        });
    }

    /**
     * The try counter is incremented on every call, but the comparison uses the value read before
     * the increment. With show 0, threshold 3 and a stored count of 3, the box opens, show becomes
     * 1 and tries become 4. The next prompt waits for the second server threshold. Once show
     * reaches 2, neither branch can hold.
     */
    private void showRating() {
        if (!GameManager.getI().isRatingEnabled())
            return;

        int show = GameManager.getI().getPref().getNumRatingShow();
        int numRatingTry = GameManager.getI().getPref().getNumRatingTry();
        GameManager.getI().getPref().setNumRatingTry(numRatingTry + 1);

        BBLogger.i("num rating show = " + show + ", numRatingTry = " + numRatingTry);

        boolean isShowRating = show == 0 && numRatingTry >= GameManager.getI().getOnlineServer().getShowRating0()
                || show == 1 && numRatingTry >= GameManager.getI().getOnlineServer().getShowRating1();
        if (isShowRating && ratingBox != null) {
            ratingBox.fadeIn();
            GameManager.getI().getPref().setNumRatingShow(show + 1);
        }
    }

    @Override
    public GenericBox getMessageBox() {
        return messageBox;
    }

    /**
     * The first menu is placed at x 60 with its top 10 units below the bar's top. Later menus are
     * aligned by alignOnLastActor instead, which lines them up in a row along the bar.
     */
    private MenuElement addMenu(int group, String name, String... item) {
        MenuElement menuElement = new MenuElement(group, menuElementListener, name, item);
        addActor(menuElement);
        if (menuElements.size() > 0)
            alignOnLastActor(menuElement, 0, Align.topRight, Align.topLeft);
        else {
            menuElement.setPosition(60, bar.getY() + bar.getHeight() - 10, Align.topLeft);
        }
        return menuElement;
    }

    /**
     * Back pressed at the root opens the exit confirmation box instead of leaving at once.
     */
    @Override
    public void onRootBack() {
        exitApp.fadeIn();
    }

    public void showReward() {
        BBLogger.i("showReward");
        // The amount shown is the credit value GameManager returns for the "reward" key.
        creditChangeBox.fadeInCreditChange(GameManager.getI().getCredits("reward"));
    }

    @Override
    public GenericBox getCreditChangeBox() {
        return creditChangeBox;
    }

    @Override
    public GenericBox getYesNoBox() {
        return yesNoBox;
    }

    @Override
    public ShopBox getShopBox() {
        return shopBox;
    }

}
