/*
 * Implements one dialog class whose constructor picks a layout and behaviour from an integer key:
 * loading screens, messages, yes/no prompts, exit confirmations, a credit counter, the king box,
 * an update prompt and online game requests. Several variants register online-server listeners so
 * that incoming events fade the box in or out. Callers set text through fadeInMessage,
 * fadeInMessageWithKey or fadeInError, which fill the title and body labels and then call fadeIn.
 * When the labels were created by initTextAndBody, fadeIn schedules layoutBox, which sizes the box
 * from the wrapped text. Adding buttons sets a flag that makes layoutBox reserve space for them.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.galmemex.ballerburg.actions.RunAction;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.OnlineServer;
import com.galmemex.ballerburg.util.Server;
import com.galmemex.ballerburg.util.ServerListener;

import org.json.JSONObject;

public class GenericBox extends Box {

    /**
     * Kept so that fadeIn and the exit listener can branch on the variant after construction.
     */
    private int key;
    //Box image, resized in layoutBox
    protected Image box;

    protected BBLabel title;
    private BBLabel body;
    /**
     * Set only by initTextAndBody; tells fadeIn to schedule layoutBox.
     */
    private boolean isLayoutFadeIn = false;
    /**
     * Set by enableButtonLayout; layoutBox then adds 150 converted units to the height and raises
     * the body by the same amount.
     */
    private boolean isButton = false;
    /**
     * Created only in the CREDIT_CHANGE branch, and fadeInCreditChange needs it.
     */
    private ValueCounter valueCounter;

    public GenericBox(int key){
        super(key);
        this.key = key;

        // Uses the raw 600 by 400 size without convertToUI, fixed loading text, no title and a
        // white background.
        if(key == FULL_SCREEN_LOADING){
            initBoxImage(BBAssetManager.BOX_0, 600f, 400f);
            body = setToCenter(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, GameManager.getI().getTranslator().getText("loadingGame")), convertToUI(300f), convertToUI(130f)));
            addBackground(Color.WHITE);

        }else if(key == MESSAGE_BOX || key == LOADING_BOX || key == CONNECTING_BOX || key == GAME_INVITE_LOADING){
            // The 400 height is only the initial value, because initEmptyTitleAndBody enables
            // layoutBox, which replaces it on every fadeIn.
            box = initBoxImage(BBAssetManager.BOX_0, convertToUI(800f), convertToUI(400f));
            initEmptyTitleAndBody();
            addBackgroundFadeOutAndDimmer();

            // CONNECTING_BOX opens itself when the server reports an accepted invite, and
            // GAME_INVITE_LOADING closes itself on a decline.
            if(key == CONNECTING_BOX) {
                GameManager.getI().getOnlineServer().addServerListener(new ServerListener() {
                    @Override
                    public void onDataReceive(String event, JSONObject data) {
                        if (event.equals(OnlineServer.GAME_INVITE_ACCEPTED)) {
                            fadeIn();

                        }
                    }
                });
            }
            if(key == GAME_INVITE_LOADING) {
                GameManager.getI().getOnlineServer().addServerListener(new ServerListener() {
                    @Override
                    public void onDataReceive(String event, JSONObject data) {
                        if (event.equals(OnlineServer.GAME_INVITE_DECLINE)) {
                            fadeOut();

                        }
                    }
                });
            }

        }else if(key == GAME_REQUEST){
            box = initBoxImage(BBAssetManager.BOX_0, convertToUI(800f), convertToUI(400f));
            addBackgroundDimmer();
            addYesNo(false);
            initEmptyTitleAndBody();

            // One listener handles three events: a game invite fills and shows the request, and a
            // decline or a cancelled free room closes it.
            GameManager.getI().getOnlineServer().addServerListener(new ServerListener() {
                @Override
                public void onDataReceive(String event, JSONObject data) {
                    if (event.equals(OnlineServer.GAME_INVITE)) {
                        BBLogger.i("data " + data.optJSONObject("customData"));
                        final int stake = data.optInt("stake", 0);
                        final boolean isPrivate = data.optBoolean("isPrivate", false);

                        JSONObject customData = data.optJSONObject("customData");
                        // A missing customData becomes an empty object, so the name falls back to
                        // "Unknown" and the score to 0.
                        if(customData == null){
                            customData = new JSONObject();
                        }

                        String userName = customData.optString("userName", "Unknown");
                        int score = customData.optInt("elo", 0);

                        if(isPrivate){
                            fadeInMessage(GameManager.getI().getTranslator().getText("gameRequestPrivateTitle"),
                                    GameManager.getI().getTranslator().getText("gameRequestBodyPrivate", userName, score + "", stake + ""));

                        }else{
                            fadeInMessage(GameManager.getI().getTranslator().getText("gameRequestPublicTitle"),
                                    GameManager.getI().getTranslator().getText("gameRequestBodyPublic", stake + ""));
                        }

                        // The listener is replaced on every invite, so the yes and no handlers act
                        // on the stake and privacy of the most recent invite.
                        setBbActorListener(new BBActorListener(){
                            @Override
                            public void onYes() {
                                BBLogger.event("GAME_REQUEST_YES");

                                // A public request clears the room-id check and passes the stake
                                // to castle selection, while a private one connects and shows the
                                // connecting box.
                                if(!isPrivate) {
                                    //public game
                                    GameManager.getI().getOnlineServer().setCheckRoomIdNull();
                                    GameManager.getI().getUIScreen().castleSelectBox.onOnlineYes(stake, null);

                                }else{
                                    //start private game
                                    GameManager.getI().getOnlineServer().connectWithUserPrivate(stake);
                                    GameManager.getI().getUIScreen().getConnectingBox().fadeInMessageWithKey("loadingConnectionRoom", "pleaseWait");
                                }
                            }

                            @Override
                            public void onNo() {
                                // The base handler runs first, then the decline is logged and
                                // reported.
                                super.onNo();
                                BBLogger.event("GAME_REQUEST_NO");

                                if(!isPrivate) {
                                    // A public decline records the current time and clears the
                                    // room-id check, while a private decline is sent back to the
                                    // server.
                                    GameManager.getI().getOnlineServer().setLastDeclinedHome(System.currentTimeMillis());
                                    GameManager.getI().getOnlineServer().setCheckRoomIdNull();

                                }else{
                                    GameManager.getI().getOnlineServer().sendGameInviteDecline();
                                }
                            }
                        });
                    }
                    // Shows who declined in the message box (empty if "name" is absent), then
                    // closes this request box.
                    if (event.equals(OnlineServer.GAME_INVITE_DECLINE)){
                        GameManager.getI().getUIScreen().getMessageBox().fadeInMessage(
                                GameManager.getI().getTranslator().getText("gameInviteDeclineTitle"),
                                GameManager.getI().getTranslator().getText("gameInviteDeclineBody", data.optString("name","")));

                        fadeOut();
                    }
                    if (event.equals(OnlineServer.CANCEL_FREE_ROOM)){
                        fadeOut();
                    }

                }
            });

        }else if(key == YES_NO_BOX || key == YES_NO_BOX_OBLIGATION){
            // A height of 10 is a placeholder that layoutBox replaces from the text.
            box = initBoxImage(BBAssetManager.BOX_0, convertToUI(800f), 10f);
            initEmptyTitleAndBody();
            // The obligation variant adds only the dimmer, not the fade-out background that the
            // plain yes/no box gets.
            if(key == YES_NO_BOX_OBLIGATION){
                addBackgroundDimmer();
            }else {
                addBackgroundFadeOutAndDimmer();
            }

            addYesNo(true);

        }else if(key == EXIT_APP || key == EXIT_GAME){
            initBoxImage(BBAssetManager.BOX_0, convertToUI(800f), convertToUI(400f));
            String text;
            if(key == EXIT_APP){
                text = GameManager.getI().getTranslator().getText("exitApp");
            }else{
                text = GameManager.getI().getTranslator().getText("exitGame");
            }

            // These boxes never call initTextAndBody, so fadeIn does not run layoutBox. The body
            // is placed once, 40 converted units below the top.
            body = setActorPosition(setSize(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, text), convertToUI(600f), convertToUI(200f)),
                    getWidthH(), getHeight()-convertToUI(40), Align.top);

            addYesNo();
            setBbActorListener(new BBActorListener(){
                @Override
                public void onYes() {
                    // EXIT_APP quits the application. EXIT_GAME updates the score only when the
                    // active server is ONLINE, then unsubscribes and switches to the home screen.
                    if(key == EXIT_APP){
                        Gdx.app.exit();
                    }
                    else {
                        //EXIT GAME
                        if(GameManager.getI().getServer().getKey() == Server.ONLINE){
                            GameManager.getI().getOnlineServer().updateGameScore();
                        }

                        GameManager.getI().getOnlineServer().unsubscribe();
                        GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.HOME_SCREEN));
                    }
                }
            });

        }else if(key == CREDIT_CHANGE){
            box = initBoxImage(BBAssetManager.BOX_0, convertToUI(700f), convertToUI(250f));
            addBackgroundFadeOutAndDimmer();

            title = layoutLabelWidth(addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, GameManager.getI()
                    .getTranslator().getText("creditChange")), getWidth()-BBAssetManager.BOX_TOP_PAD*2f);
            title.setPosition(getWidthH(), getHeight()-BBAssetManager.BOX_TOP_PAD, Align.top);

            // The counter is as wide as the title and anchored to the bottom padding.
            valueCounter = setActorPosition(addBBActor(new ValueCounter(title.getWidth())), getWidthH(),
                    BBAssetManager.BOX_TOP_PAD, Align.bottom);

        }else if(key == KING_BOX){
            box = initBoxImage(BBAssetManager.BOX_0, convertToUI(800f), convertToUI(10f));
            initEmptyTitleAndBody();
            // The button here comes from addTextButton, which does not set the flag, so it is set
            // directly to make layoutBox reserve room for it.
            enableButtonLayout();

            addBackgroundFadeOut();
            title.setAlignment(Align.left);

            BBButton buttonView = addTextButton(BBAssetManager.FONT_M, GameManager.getI().getTranslator().
                    getText("audienzButton"));
            // The width leaves the top padding on both sides. The button fades the box out when
            // clicked.
            setSize(buttonView, getWidth()-BBAssetManager.BOX_TOP_PAD*2f, convertToUI(58));
            buttonView.addListener(getFadeOutListener());
            setActorPosition(buttonView, getWidthH(), BBAssetManager.BOX_TOP_PAD, Align.bottom);

        }else if(key == UPDATE_BOX){
            box = initBoxImage(BBAssetManager.BOX_0, convertToUI(800f), convertToUI(250f));
            addBackgroundDimmer();
            initTextAndBodyWithKey("updateTitle", "updateBox");

            addOkay(false);
            setBbActorListener(new BBActorListener() {
                @Override
                public void onYes() {
                    GameManager.getI().openStoreLink();
                }
            });

            // Shows the update prompt when the server data names a minimum version above
            // CLIENT_VERSION, for example a minimum of 12 against a client of 10.
            GameManager.getI().getOnlineServer().addServerListener(new ServerListener() {
                @Override
                public void onDataReceive(String event, JSONObject data) {
                    if (event.equals(OnlineServer.SERVER_DATA)) {

                        // Stays 0 on an operating system that is neither Android nor iOS, so the
                        // prompt appears only if CLIENT_VERSION is below 0.
                        int onlineServerVersion = 0;
                        if(GameManager.getI().getOs() == GameManager.OS_ANDROID) {
                            onlineServerVersion = GameManager.getI().getOnlineServer().getMinVersionAndroid();
                        }else if(GameManager.getI().getOs() == GameManager.OS_IOS){
                            onlineServerVersion = GameManager.getI().getOnlineServer().getMinVersionIOS();
                        }

                        if(GameManager.CLIENT_VERSION < onlineServerVersion){
                            BBLogger.i("version is to low " + onlineServerVersion + ", vs " + GameManager.CLIENT_VERSION);
                            fadeIn();
                        }
                    }
                }
            });
        }
    }


    /**
     * Creates new labels rather than reusing existing ones, and turns on layout at fadeIn.
     */
    public void initTextAndBody(String title, String text){
        this.title = addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, title);
        this.body = addLabel(BBAssetManager.FONT_M, BBAssetManager.BOX_2, text);
        this.isLayoutFadeIn = true;
    }

    public void initTextAndBodyWithKey(String titleKey, String bodyKey){
        initTextAndBody(GameManager.getI().getTranslator().getText(titleKey), GameManager.getI().getTranslator().getText(bodyKey));
    }

    public void initEmptyTitleAndBody(){
        initTextAndBody("", "");
    }

    /**
     * Example: 100 stored credits and a value of 50 make the counter run from 100 to 150, and 150
     * is saved before the fade-in. A negative value counts down.
     */
    public void fadeInCreditChange(int value){
        int oldCredit = GameManager.getI().getPref().getCredits();
        // The counter receives the old and new totals, with " Credits" as its suffix.
        valueCounter.applyValue(oldCredit, oldCredit + value, " Credits");

        GameManager.getI().getPref().setCredits(oldCredit + value);
        fadeIn();
    }

    /**
     * Only the title is translated, so the text passed in is shown as given.
     */
    public void fadeInError(String text){
        title.setText(GameManager.getI().getTranslator().getText("error"));
        body.setText(text);
        fadeIn();
    }

    public void fadeInMessage(String title, String body) {
        BBLogger.i(title + ", " + body);
        // A null title or body is logged and replaced by an empty string before the labels are
        // set. An empty title also drops the title height in layoutBox.
        if(title == null) {
            BBLogger.i("no title for body " + body);
            title = "";
        }
        if(body == null) {
            BBLogger.i("no body for title " + title);
            body = "";
        }

        this.title.setText(title);
        this.body.setText(body);
        fadeIn();
    }

    @Override
    public void fadeIn() {
        super.fadeIn();

        // The layout is queued with postRunnable to run on a later frame, not run inline.
        if(isLayoutFadeIn){
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    layoutBox();
                }
            });
        }

        // For loading boxes the fade-out background ignores touches until the RunAction built with
        // 4 fires and enables it again.
        if(key == LOADING_BOX || key == GAME_INVITE_LOADING || key == CONNECTING_BOX) {
            bgFadeOut.setTouchable(Touchable.disabled);

            addAction(new RunAction(4) {
                @Override
                public void run() {
                    bgFadeOut.setTouchable(Touchable.enabled);
                }
            });
        }
    }

    public void fadeInMessageWithKey(String titleKey, String bodyKey) {
        fadeInMessage(GameManager.getI().getTranslator().getText(titleKey), GameManager.getI().getTranslator().getText(bodyKey));
    }

    /**
     * Height is titleHeight + bodyHeight + 2·pad, plus pad/2 when the title has text, plus 150
     * with buttons. Example with convertToUI unchanged and a pad of 30: a title of 40 and body of
     * 100 give 40+100+60+15 = 215, or 365 with buttons, and the body bottom sits at 30+150 = 180.
     */
    public void layoutBox() {
        float titleHeight = layoutLabelWidth(title, getWidth() -convertToUI(BBAssetManager.BOX_TOP_PAD*2f)).getHeight();
        // A label with no text can still measure a line height, so an empty title is counted as 0.
        if(title.getText().equals("")){ //if title has no text set it to zero
            titleHeight = 0;
        }
        float height = titleHeight + layoutLabelWidth(body, getWidth() -convertToUI(BBAssetManager.BOX_TOP_PAD*2f)).getHeight() +
                convertToUI(BBAssetManager.BOX_TOP_PAD*2f);
        float bottom = convertToUI(BBAssetManager.BOX_TOP_PAD);

        if(titleHeight != 0){
            height += convertToUI(BBAssetManager.BOX_TOP_PAD/2f);
        }

        if(isButton){
            height += convertToUI(150f);
            bottom += convertToUI(150f);
        }

        // The box image gets the same height so the frame matches the content.
        setHeight(height);
        box.setHeight(height);

        // The title is placed with the unconverted BOX_TOP_PAD, while the widths and height use
        // the converted one.
        title.setPosition(getWidthH(), getHeight()-BBAssetManager.BOX_TOP_PAD, Align.top);
        body.setPosition(getWidthH(), bottom, Align.bottom);

        // The backgrounds exist only in some variants, hence the null checks before recentring
        // them.
        if(bg != null){
            setToCenter(bg);
        }
        if (bgFadeOut != null) {
            setToCenter(bgFadeOut);
        }
        // The box is recentred in its parent because its height changed.
        setToCenter(this, this.getParent());
    }

    @Override
    public void addYesNo() {
        super.addYesNo();
        // Every button variant sets the flag, so layoutBox reserves space for the buttons.
        enableButtonLayout();
    }

    @Override
    public void addYesNo(boolean fadeOutOnClick) {
        super.addYesNo(fadeOutOnClick);
        enableButtonLayout();
    }

    @Override
    public BBButton addOkay(boolean fadeOutOnClick) {
        // The flag is set before delegating to the base class, which only matters if the base call
        // throws.
        enableButtonLayout();
        return super.addOkay(fadeOutOnClick);
    }

    private void enableButtonLayout(){
        this.isButton = true;
    }
}
