/*
 * Builds the castle selection dialog where each side picks a castle before a match. In online mode
 * it swaps the right-hand picker for a lobby, an online info panel and a new game button. The
 * constructor loads both castle lists, builds the pickers through addSelectBox, then stacks info
 * elements whose sizes copy the right picker, so the pickers must exist first. leftIndex and
 * rightIndex hold the picker state, and showCastle writes it back to the preferences on each
 * change. Server listeners registered here handle user counts and match start messages, and the
 * stake dialog calls onOnlineYes.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.actions.RepeatAction;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.OnlineServer;
import com.galmemex.ballerburg.util.Server;
import com.galmemex.ballerburg.util.ServerListener;

import java.util.LinkedList;

import org.json.JSONObject;

public class CastleSelectBox extends Box {
    /**
     * Ids passed to getPlayerInfoElement to decide which field keeps the value label; they only
     * need to differ from each other.
     */
    private static int CREDIT = 1;
    private static int ELO = 0;
    private static int ONLINE_USER = 2;
    /**
     * l = left
     */
    private LinkedList<Image> leftCastles = new LinkedList<>();
    /**
     * r = right
     */
    private LinkedList<Image> rightCastles = new LinkedList<>();
    /**
     * Read once when the box is built; showCastle wraps both indices by this count, so it has to
     * match the size of the castle lists loaded in the constructor.
     */
    private int numCastles = GameManager.getI().getNumCastles();
    /**
     * Unbounded running counters rather than list positions; the castle shown is the counter
     * modulo numCastles.
     */
    private int leftIndex;
    private int rightIndex;
    private BBLabel labelL;
    private BBLabel labelR;
    private BBActor rightCastleSelect;
    private BBActor leftCastleSelect;
    private BBButton newGameButton;
    private BBLabel title;
    private BBLabel elo;
    private BBLabel credit;
    private BBActor onlineField;
    private Lobby lobby;
    private ClickListener cancelListener;
    private BBLabel userOnline;

    public CastleSelectBox() {
        super(CASTLE_SELECT);
        initBoxImage(BBAssetManager.BOX_0, convertToUiAtari(450f), convertToUiAtari(250f));

        addBackgroundFadeOutAndDimmer();

        // Must run before addSelectBox, which reads these fields to place and toggle the castle
        // images.
        leftCastles = getCastles("l");
        rightCastles = getCastles("r");

        // Both pickers sit at the same height, one anchored from the left edge and one mirrored
        // from the right edge.
        leftCastleSelect = setActorPosition(addSelectBox(true), convertToUiAtari(17), convertToUiAtari(44f), Align.bottomLeft);
        rightCastleSelect = setActorPosition(addSelectBox(false), getWidth() - convertToUiAtari(17), convertToUiAtari(44f), Align.bottomRight);

        // The okay button leads straight to the game screen; fadeIn only makes it visible in
        // offline play.
        addOkay(false);
        setBbActorListener(new BBActorListener() {
            @Override
            public void onYes() {
                GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.GAME_SCREEN));
            }
        });

        newGameButton = setActorPosition(setSize(addTextButtonTextKey(BBAssetManager.FONT_M, "newGame"), 400, convertToUiAtari(23)), getWidth() - 40, 40, Align.bottomRight);
        newGameButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the stake dialog with no invited user, so the stake chosen there starts a
                // public match through onOnlineYes.
                GameManager.getI().getUIScreen().getChooseStakeBox().fadeIn(null);
            }
        });

        title = setActorPosition(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_3, GameManager.getI().getTranslator().getText("chooseCastle")), convertToUiAtari(355), convertToUiAtari(23)), getWidthH(), getHeight() - convertToUiAtari(11), Align.top);

        // Invisible container laid exactly over the right picker; its children are stacked
        // downward from its top edge, each aligned below the previous one.
        onlineField = setActorPosition(setSize(addActor(), rightCastleSelect.getWidth(), rightCastleSelect.getHeight()), rightCastleSelect.getX(), rightCastleSelect.getY(), Align.bottomLeft);

        setActorPosition(setSize(onlineField.addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_3, GameManager.getI().getTranslator().getText("onlineTitle")), onlineField.getWidth(), convertToUiAtari(22)), onlineField.getWidthH(), onlineField.getHeight(), Align.top);

        BBActor actor = onlineField.addBBActor(getRoundElement());
        onlineField.alignOnLastActor(actor, convertToUiAtari(5), Align.bottom, Align.top);

        // Each info element hands its value label back through the id, so fadeIn and the user
        // count listener can update the text later.
        actor = onlineField.addBBActor(getPlayerInfoElement(GameManager.getI().getTranslator().getText("onlineCredits"), "" + GameManager.getI().getPref().getCredits(), CREDIT));
        onlineField.alignOnLastActor(actor, 13, Align.bottom, Align.top);

        actor = onlineField.addBBActor(getPlayerInfoElement(GameManager.getI().getTranslator().getText("onlineElo"), "" + GameManager.getI().getPref().getElo(), ELO));
        onlineField.alignOnLastActor(actor, 13, Align.bottom, Align.top);


        actor = onlineField.addBBActor(getPlayerInfoElement(GameManager.getI().getTranslator().getText("onlineUser"), "0", ONLINE_USER));
        onlineField.alignOnLastActor(actor, 13, Align.bottom, Align.top);

        // userOnline is read when the message arrives, so this relies on the ONLINE_USER element
        // above having already filled it.
        GameManager.getI().getOnlineServer().addServerListener(new ServerListener() {
            @Override
            public void onDataReceive(String tag, JSONObject jsonObject) {
                if (tag.equals(OnlineServer.USER_COUNT)) {
                    userOnline.setText("" + GameManager.getI().getOnlineServer().getOnlineUserCount());
                }
            }
        });

        // Repeatedly asks the server for the current online user count; the answer arrives through
        // the USER_COUNT listener above.
        addAction(new RepeatAction(20) {
            @Override
            public void run() {
                GameManager.getI().getOnlineServer().sendOnlineUserCount();
            }
        });

        // Placed on the same spot as the right picker; fadeIn shows either the lobby or that
        // picker depending on the server key.
        lobby = setActorPosition(addBBActor(new Lobby()), getWidth() - convertToUiAtari(17), convertToUiAtari(44), Align.bottomRight);

        // Hidden from the start; the offline branch of fadeIn also fades it out.
        onlineField.setVisible(false);

        GameManager.getI().getOnlineServer().addServerListener(new ServerListener() {

            @Override
            public void onDataReceive(String tag, JSONObject jsonObject) {
                // On MATCH only the client playing the left side sends step 0, so the handshake is
                // started from one side.
                if (tag.equals(OnlineServer.MATCH)) {
                    GameManager.getI().getUIScreen().getConnectingBox().fadeInMessageWithKey("loadingConnectionPlayer", "pleaseWait");
                    if (GameManager.getI().getServer().isMyLeft()) {
                        GameManager.getI().getServer().sendGameStartStep0();
                    }
                } else if (tag.equals(OnlineServer.GAMESTART_1)) {
                    // The screen switch is posted to the libGDX render thread instead of running
                    // inside the listener callback.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameManager.getI().getPref().setGameMode(Server.ONLINE);
                            GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.GAME_SCREEN));
                        }
                    });
                } else if (tag.equals(OnlineServer.CONNECTION_ERROR)) {
                    // On a connection error the waiting message is removed before the error box
                    // appears.
                    GameManager.getI().getUIScreen().getConnectingBox().fadeOut();
                    GameManager.getI().getUIScreen().getErrorBox().fadeInError(GameManager.getI().getTranslator().getText("connectionProblem"));
                } else if (tag.equals(OnlineServer.CREATE_ROOM)) {
                    GameManager.getI().getUIScreen().getConnectingBox().fadeInMessageWithKey("loadingConnectionRoom", "pleaseWait");
                }
            }
        });
    }

    /**
     * Builds a 190 high stake panel with a box background and a title near its top edge; the table
     * created here gets half the panel height and a y offset of 20 but no cells.
     */
    private BBActor getRoundElement() {
        BBActor actor = setSize(addActor(), rightCastleSelect.getWidth(), 190);

        Table table = new Table();
        table.setSize(actor.getWidth(), actor.getHeightH());
        table.setY(20f);

        actor.initBoxImage(BBAssetManager.BOX_2, actor.getWidth(), actor.getHeight());

        setActorPosition(layout(actor.addLabel(BBAssetManager.FONT_M, GameManager.getI().getTranslator().getText("onlineStake"))), actor.getWidthH(), actor.getHeight() - 10f, Align.top);

        actor.addActor(table);
        return actor;
    }

    /**
     * Builds an 80 high row with the title label left-aligned and the value label right-aligned
     * over the same full size, so both share one line. Only ELO, CREDIT and ONLINE_USER keep a
     * reference to the value label; any other id leaves all three fields unchanged, and calling
     * again with the same id replaces the earlier reference.
     */
    public BBActor getPlayerInfoElement(String title, String value, int id) {
        BBActor actor = setSize(addActor(), rightCastleSelect.getWidth(), 80);

        actor.initBoxImage(BBAssetManager.BOX_2, actor.getWidth(), actor.getHeight());

        actor.copySize(actor, actor.addLabel(BBAssetManager.FONT_M, title)).setAlignment(Align.left);
        BBLabel textValue = actor.copySize(actor, actor.addLabel(BBAssetManager.FONT_M, value)).setAlignment(Align.right);
        if (id == ELO) {
            elo = textValue;
        } else if (id == CREDIT) {
            credit = textValue;
        } else if (id == ONLINE_USER) {
            userOnline = textValue;
        }
        return actor;
    }

    /**
     * Builds one picker: two arrow buttons at the bottom, a framed image area above them and a
     * name label on top, with every castle image of that side stacked in the frame. The arrows
     * step the selection by minus or plus one through showCastle, and the init call at the end
     * shows the castle saved in the preferences.
     */
    private BBActor addSelectBox(final boolean isLeft) {
        BBActor actor = new BBActor();
        actor.setWidth(convertToUiAtari(200));
        float margin = convertToUiAtari(5);
        BBButton left = actor.addButton("png/ui/arrow_l");
        // Each arrow is half the width minus half the margin, so both arrows plus the margin
        // between them fill the full width, e.g. 200 wide with a 5 margin gives two 97.5 wide
        // buttons.
        left = setSize(left, actor.getWidthH() - margin / 2, convertToUiAtari(21));
        BBButton right = setSize(actor.addButton("png/ui/arrow_r"), actor.getWidthH() - margin / 2, convertToUiAtari(21));
        alignToActor(right, left, margin, Align.right, Align.left);

        final LinkedList<Image> castles;
        if (isLeft) {
            castles = leftCastles;
        } else {
            castles = rightCastles;
        }
        final Image image = setActorPosition(actor.addBoxImage(BBAssetManager.BOX_2, actor.getWidth(), convertToUiAtari(110)), actor.getWidthH(), right.getY() + right.getHeight() + margin, Align.bottom);
        BBLabel label = actor.alignOnLastActor(setSize(actor.addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_3, ""), actor.getWidth(), convertToUiAtari(22)), margin, Align.top, Align.bottom);
        // The actor height ends at the top of the label, so the picker's bounds cover buttons,
        // frame and label.
        actor.setHeight(label.getY() + label.getHeight());
        if (isLeft) {
            labelL = label;
        } else {
            labelR = label;
        }

        // Left castles anchor at the frame's bottom-left corner and right castles at its
        // bottom-right, both 7 units inside, so the two sides mirror each other.
        for (Image castle : castles) {
            if (isLeft) {
                castle.setPosition(image.getX() + 7, image.getY() + 7);
            } else {
                castle.setPosition(image.getX() + image.getWidth() - 7, image.getY() + 7, Align.bottomRight);
            }

            actor.addActor(castle);
        }
        left.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showCastle(castles, isLeft, -1, false);
            }
        });

        right.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showCastle(castles, isLeft, 1, false);
            }
        });

        addActor(actor);

        showCastle(castles, isLeft, 0, true);

        return actor;
    }

    /**
     * Moves one side's index by direction, or on init reloads it from the saved key, then shows
     * only the castle at that index modulo numCastles and saves it back. With 5 castles and a
     * saved key of 2, init gives 50002, which shows castle 2; clicking left then gives 50001 and
     * castle 1. The large offset keeps the counter positive for many clicks, and Math.max clamps
     * it to zero if it ever goes below.
     */
    private void showCastle(LinkedList<Image> castles, boolean isLeft, int direction, boolean init) {
        int currentIndex;
        if (!isLeft) {
            if (!init) {
                rightIndex += direction;
            } else {
                rightIndex = GameManager.getI().getPref().getCastleRKey() + numCastles * 10000;//Attention this is just for to get a positive remained onNum
            }
            currentIndex = Math.max(rightIndex, 0) % numCastles;
            GameManager.getI().getPref().setCastleRKey(currentIndex);
        } else {
            if (!init) {
                leftIndex += direction;
            } else {
                leftIndex = GameManager.getI().getPref().getCastleLKey() + numCastles * 10000;
            }
            currentIndex = Math.max(leftIndex, 0) % numCastles;
            GameManager.getI().getPref().setCastleLKey(currentIndex);
        }

        // Afterwards exactly one image is visible, provided currentIndex is below the list size.
        for (int i = 0; i < castles.size(); i++) {
            if (i == currentIndex) {
                BBLogger.i("show castle " + i + ", isLeft = " + isLeft);
                castles.get(i).setVisible(true);
            } else {
                castles.get(i).setVisible(false);
            }
        }
    }

    @Override
    public void fadeOut() {
        super.fadeOut();
        // Stops the online user list updates that the online branch of fadeIn turned on.
        GameManager.getI().getOnlineServer().setWatchOnlineUserList(false);
    }

    /**
     * Each time the box opens it refreshes the elo and credit values and the title with the
     * current game mode, then sets up online or offline play by the server key.
     */
    @Override
    public void fadeIn() {
        super.fadeIn();

        elo.setText("" + GameManager.getI().getPref().getElo());
        credit.setText("" + GameManager.getI().getPref().getCredits());

        String gameMode = GameManager.getI().getTranslator().getText("mode" + GameManager.getI().getPref().getGameMode());
        title.setText(GameManager.getI().getTranslator().getText("chooseCastle", gameMode));
        if (GameManager.getI().getServer().getKey() == Server.ONLINE) {
            rightCastleSelect.fadeOut();
            lobby.fadeIn();
            labelL.setText(GameManager.getI().getPref().getUserName());
            GameManager.getI().getOnlineServer().setWatchOnlineUserList(true);
            GameManager.getI().getOnlineServer().sendGetAllOnlineUser();
            lobby.setVisible(true);
            // Online play goes through the new game button and the stake dialog, so the okay
            // button is hidden.
            ok.setVisible(false);
            newGameButton.setVisible(true);
        } else {//offline
            String playerLeftName;
            String playerRightName;
            // Against the computer the right label shows the computer name; otherwise it shows the
            // saved name of the second local player.
            if (GameManager.getI().getServer().getKey() == Server.PVC) {
                playerLeftName = GameManager.getI().getPref().getUserName();
                String aiName  = GameManager.getI().getTranslator().getText("ai" + GameManager.getI().getPref().getComRKey());
                BBLogger.i("ieuhruiw " + GameManager.getI().getPref().getComRKey() + ", " + aiName);
                playerRightName = GameManager.getI().getComputerName();
            } else {
                playerLeftName = GameManager.getI().getPref().getUserName();
                playerRightName = GameManager.getI().getPref().getPlayerRName();
            }
            labelL.setText(playerLeftName);
            labelR.setText(playerRightName);
            rightCastleSelect.fadeIn();

            onlineField.fadeOut();
            lobby.setVisible(false);
            ok.setVisible(true);
            newGameButton.setVisible(false);
        }
    }

    /**
     * @param side "l" or "r"
     * @return a list with the castle.
     */
    private LinkedList<Image> getCastles(String side) {
        // Loads one image per castle index with asset keys built from the side letter and the
        // index, so position i in the list is castle i.
        LinkedList<Image> images = new LinkedList<>();
        for (int i = 0; i < GameManager.getI().getNumCastles(); i++) {
            images.add(GameManager.getI().getAssetManager().getImage("png/castles/" + side + "_" + i));
        }

        return images;
    }

    /**
     * This function handle the stake yes (the user wants to play a match with the parm as stake).
     * Its from the choose strake box.
     *  @param stake play match with this stake
     * @param userKey online unique key from user to invite or null if public  room
     */
    public void onOnlineYes(int stake, String userKey) {
        BBLogger.i("on online yes " + stake);
        BBLogger.event("TRY_CONNECT", "userOnline", "" + userOnline);
        // The credit check only applies when the saved game mode is online, while the branch below
        // checks the server key. A stake above the current credits, e.g. 100 with 50 credits,
        // opens a dialog whose yes leads to the shop, and nothing is sent.
        if (GameManager.getI().getPref().getCredits() < stake && GameManager.getI().getPref().getGameMode() == Server.ONLINE) {
            GameManager.getI().getUIScreen().getYesNoBox().fadeInMessage(GameManager.getI().getTranslator().getText("notEnoughCreditTitle"), GameManager.getI().getTranslator().getText("notEnoughCreditBody"));
            GameManager.getI().getUIScreen().getYesNoBox().setBbActorListener(new BBActorListener() {
                @Override
                public void onYes() {
                    GameManager.getI().getUIScreen().getShopBox().fadeIn();
                }
            });
        } else {
            // A user key sends a private invite and waits in the invite box; without one the
            // server key decides between requesting a public match and starting a local game.
            if (userKey != null) {
                GameManager.getI().getOnlineServer().sendGameInvite(stake, userKey);
                GameManager.getI().getUIScreen().getGameInviteLoadingBox().fadeInMessageWithKey("sendInviteTitle", "pleaseWait");
            } else {
                if (GameManager.getI().getServer().getKey() == Server.ONLINE) {//Here we send request for a match
                    GameManager.getI().getUIScreen().getConnectingBox().fadeInMessageWithKey("loadingConnectionServer", "pleaseWait");
                    GameManager.getI().getOnlineServer().connectWitUser(stake);
                } else {
                    BBLogger.i("fade in loading box");
                    // Offline the stake is not used, and the game screen is opened on the render
                    // thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.GAME_SCREEN));
                        }
                    });
                }
            }
        }
    }
}
