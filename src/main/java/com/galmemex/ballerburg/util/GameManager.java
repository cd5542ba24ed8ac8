/*
 * Holds the game's global state in one lazily created shared instance: world and screen geometry
 * computed once from the display size, menu choice lists, credit values for store products, ad and
 * service keys, and the current screen actor. The constructor only needs Gdx.graphics. init must
 * run afterward to create the sprite batch, asset manager, preferences and the four servers, which
 * getServer, isOnlineServer and dispose depend on. Screen-specific lookups cast the stored actor
 * according to the screen key, so setScreen and setScreenActor have to be updated together.
 */
package com.galmemex.ballerburg.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.galmemex.ballerburg.Game;
import com.galmemex.ballerburg.core.Castle;
import com.galmemex.ballerburg.core.GameScreenActor;
import com.galmemex.ballerburg.ui.BBActor;
import com.galmemex.ballerburg.ui.BBScreen;
import com.galmemex.ballerburg.ui.HomeScreenActor;
import com.galmemex.ballerburg.ui.UIScreen;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

public class GameManager {

    /**
     * Platform codes compared against the value the GameListener reports in init; OS_IOS has no
     * initializer, so it holds 0.
     */
    public static int OS_ANDROID = 1;
    public static int OS_IOS;
    public static int OS_DESKTOP = 2;

    public static int CLIENT_VERSION = 29;
    public static String VERSION_NAME = "1.29";

    public BBPreferences preferences;

    // Singleton: unique instance
    public static GameManager instance;

    private Game game;

    private Texture screenTexture;

    private LinkedList<Server> servers;

    private GameListener gameListener;

    private BBActor screenActor;

    private Translator translator;

    private int os;
    /**
     * Key of the current screen, compared with BBScreen constants to decide how screenActor may be
     * cast.
     */
    private int screen;

    private Color green = new Color(0.0f, 0.8f, 0.0f, 1.0f);
    private Color red = new Color(0.8f, 0.0f, 0.0f, 1.0f);
    private Color gray = new Color(0.5f, 0.5f, 0.5f, 1.0f);
    private Color darkGray = new Color(0.2f, 0.2f, 0.2f, 1.0f);
    private Color blackTransparent = new Color(0.0f, 0.0f, 0.0f, 0.5f);

    private boolean isRelease = true;

    /**
     * Fixed logical world size; the half values below are derived from it once at field
     * initialization, giving 960 and 480.
     */
    private float worldWidth = 1920f;
    private float worldHeight = 960;
    private float worldWidthH = worldWidth / 2;
    private float worldHeightH = worldHeight / 2;

    private float screenWidth;
    private float screenHeight;

    private float screenRatio;

    /**
     * Vertical padding above and below the world so its 1920 width fills the screen width. On a
     * 1920x1200 display, 1920/1920*1200 = 1200, minus 960, halved gives 120, and
     * worldExtendedHeight becomes 1200. On a display wider than 2:1, such as 2400x1080, padY is
     * -48 and the extended height shrinks to 864.
     */
    private float padY;
    private float worldExtendedHeight;

    /**
     * Scale from a 640-unit-wide coordinate space to the world width: 1920/640 = 3.
     */
    private float atariScaleFactor;
    /**
     * Choice lists filled in the constructor; numRounds ends with -1 instead of a count.
     */
    private LinkedList<Integer> numRounds;
    private LinkedList<Integer> stakes;
    private int numCastles;
    /**
     * Copied into the invite entry of iapData when the constructor runs, so later calls to
     * setInviteCredit do not change what getCredits returns for invite.
     */
    private int inviteCredit = 50;

    private LinkedList<IAPData> iapData = new LinkedList<IAPData>();

    private BBAssetManager assetManager;
    private SpriteBatch batch;

    private HomeScreenActor homeScreenActor;
    private OnlineServer onlineServer;

    public String androidStoreParameter = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    private String admobGameIdAndroid = "YOUR_ADMOB_APP_ID_ANDROID";
    private String admobRewardIdAndroid = "YOUR_ADMOB_REWARD_ID_ANDROID";
    private String admobInterstitialIdAndroid = "YOUR_ADMOB_INTERSTITIAL_ID_ANDROID";

    private String admobGameIdIos = "YOUR_ADMOB_APP_ID_IOS";
    private String admobRewardIdIos = "YOUR_ADMOB_REWARD_ID_IOS";
    private String admobInterstitialIdIos = "YOUR_ADMOB_INTERSTITIAL_ID_IOS";

    private boolean isZoomedInCastle = false;

    private boolean isRatingEnabled = false;

    private int countDownTime = 35;
    /**
     * Derived once from countDownTime at initialization: 35 + 10 = 45.
     */
    private int giveUpTime = countDownTime + 10;

    private String storeLinkAndroid = "market://details?id=com.galmemex.ballerburg";
    private String storeLinkIOS = "https://beta.itunes.apple.com";

    private String apiKeyApp42 = "YOUR_APP42_API_KEY";
    private String secretKeyApp42 = "YOUR_APP42_SECRET_KEY";

    private String apiKeyWarp = "YOUR_APPWARP_API_KEY";
    private String secretKeyWarp = "YOUR_APPWARP_SECRET_KEY";

    private float uiScale = 1.2f;

    private boolean isRepairCastle;

    /**
     * Creates the shared instance on first call; because the constructor reads Gdx.graphics, that
     * first call has to come after the libGDX graphics backend exists.
     */
    public static GameManager getI() {
        if (instance == null) {
            instance = new GameManager();
        }

        return instance;
    }

    /**
     * Strips the dashes from a random UUID and keeps the first 8 hex characters, so an ID carries
     * at most 32 random bits.
     */
    public String getRandomId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0,8);
    }

    public GameManager() {
        // Screen size is read only here, so the geometry fields keep their construction-time
        // values even if the window is resized later.
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        // Pixels per world unit horizontally; a 2400-pixel-wide screen gives 1.25.
        screenRatio = screenWidth / worldWidth;

        padY = ((worldWidth / screenWidth * screenHeight) - worldHeight) / 2;
        worldExtendedHeight = worldHeight + padY * 2;

        atariScaleFactor = worldWidth / 640;

        numRounds = new LinkedList<Integer>(Arrays.asList(20, 50, 100, -1));
        stakes = new LinkedList<Integer>(Arrays.asList(20, 200, 1000, 5000));
        numCastles = 6;

        // Maps store product IDs to the credit amounts that getCredits looks up; the reward and
        // invite entries live here too.
        iapData.add(new IAPData("credit_package_m", 100, true));
        iapData.add(new IAPData("credit_package_l", 500, true));
        iapData.add(new IAPData("credit_package_xl", 1000, true));
        iapData.add(new IAPData("credit_package_xxl", 3000, true));
        iapData.add(new IAPData("reward", 2, false));
        iapData.add(new IAPData("invite", inviteCredit, false));
    }

    public void writeFiles() {
    }

    public void initCastles() {
    }

    /**
     * Same value as worldExtendedHeight, recomputed from padY on each call.
     */
    public float getDeviceWorldHeight() {
        return worldHeight + padY * 2;
    }

    public float getWorldHeight() {
        return worldHeight;
    }

    public float getWorldWidth() {
        return worldWidth;
    }

    public float getScreenHeight() {
        return screenHeight;
    }

    public float getScreenWidth() {
        return screenWidth;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public float getWorldHeightH() {
        return worldHeightH;
    }

    public float getWorldWidthH() {
        return worldWidthH;
    }

    public float getWorldExtendedHeight() {
        return worldExtendedHeight;
    }

    public float getScreenRatio() {
        return screenRatio;
    }

    public float getPadY() {
        return padY;
    }

    public void setAssetManager(BBAssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public void setBatch(SpriteBatch batch) {
        this.batch = batch;
    }

    public float getAtariScaleFactor() {
        return atariScaleFactor;
    }

    public BBAssetManager getAssetManager() {
        return assetManager;
    }

    public SpriteBatch getBatch() {
        return batch;
    }

    /**
     * Uses the stored game mode as a list index; init builds the list with index equal to server
     * key, so the mode must be 0 to 3 and init must have run.
     */
    public Server getServer() {
        return servers.get(preferences.getGameMode());
    }

    public LinkedList<Server> getAllServer() {
        return servers;
    }

    public Texture getScreenTexture() {
        return screenTexture;
    }

    public void initScreenTexture() {
        // The texture size is the screen size truncated to whole pixels.
        screenTexture = new Texture((int) screenWidth, (int) screenHeight, Pixmap.Format.RGBA8888);
    }

    public BBPreferences getPref() {
        return preferences;
    }

    public void setPreferences(BBPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Must run before servers or preferences are used; it replaces any asset manager, batch or
     * preferences set earlier through the setters.
     */
    public void init(Game game, GameListener gameListener) {

        PurchaseSystem.onAppRestarted();

        os = gameListener.getOS();

        this.game = game;
        this.gameListener = gameListener;

        translator = new Translator();

        batch = new SpriteBatch();
        assetManager = new BBAssetManager();
        preferences = new BBPreferences();

        servers = new LinkedList<Server>();
        // Builds four servers at indices 0 to 3: the slot matching Server.ONLINE gets the single
        // OnlineServer, also kept in onlineServer, and every other slot gets an OfflineServer
        // constructed with its own index.
        for (int i = 0; i <= 3; i++) {
            if (i == Server.ONLINE) {
                onlineServer = new OnlineServer();
                servers.add(onlineServer);
            } else {
                servers.add(new OfflineServer(i));
            }
        }
    }

    /**
     * Does nothing unless an asset manager exists; when one does, it also disposes the batch and
     * every server, so those must exist as well, as they do after init.
     */
    public void dispose() {
        BBLogger.i("Dispose GameManager");
        if (assetManager != null) {
            assetManager.dispose();
            PurchaseSystem.dispose();
            batch.dispose();
            for (Server server : servers) {
                server.dispose();
            }
        }
    }

    /**
     * Flags each castle to dispose its children, then frees the castle's actor tree through
     * BBScreen.recursivelyDispose.
     */
    private void disposeCastles(LinkedList<Castle> castles) {
        for (Castle castle : castles) {
            castle.setChildDispose(true);
            BBScreen.recursivelyDispose(castle);
        }
    }

    public GameListener getGameListener() {
        return gameListener;
    }

    public int getOs() {
        return os;
    }

    public Color getGray() {
        return gray;
    }

    public int getScreenKey() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public Translator getTranslator() {
        return translator;
    }

    public LinkedList<Integer> getNumRounds() {
        return numRounds;
    }

    public int getNumCastles() {
        return numCastles;
    }

    public LinkedList<Integer> getStakes() {
        return stakes;
    }

    public HomeScreenActor getHomeScreenActor() {
        return homeScreenActor;
    }

    public void setHomeScreenActor(HomeScreenActor homeScreenActor) {
        this.homeScreenActor = homeScreenActor;
    }

    /**
     * Compares the current server's key, so it has the same requirements as getServer.
     */
    public boolean isOnlineServer() {
        return getServer().getKey() == Server.ONLINE;
    }

    public Color getBlackTransparent() {
        return blackTransparent;
    }

    public String getAndroidStoreParameter() {
        return androidStoreParameter;
    }

    public String getAdmobGameIdAndroid() {
        return admobGameIdAndroid;
    }

    public String getAdmobRewardIdAndroid() {
        return admobRewardIdAndroid;
    }

    public String getAdmobInterstitialIdAndroid() {
        return admobInterstitialIdAndroid;
    }

    public String getAdmobGameIdIos() {
        return admobGameIdIos;
    }

    public String getAdmobRewardIdIos() {
        return admobRewardIdIos;
    }

    public String getAdmobInterstitialIdIos() {
        return admobInterstitialIdIos;
    }

    public void setScreenActor(BBActor screenActor) {
        this.screenActor = screenActor;
    }

    /**
     * Returns null unless the screen key says home; the cast assumes screenActor was switched to
     * the home actor along with the key.
     */
    public HomeScreenActor getHomeScreen() {
        if (getScreenKey() == BBScreen.HOME_SCREEN) {
            return (HomeScreenActor) screenActor;
        }
        return null;
    }

    /**
     * Same pairing rule as getHomeScreen, for the game screen.
     */
    public GameScreenActor getGameScreenActor() {
        if (getScreenKey() == BBScreen.GAME_SCREEN) {
            return (GameScreenActor) screenActor;
        }
        return null;
    }

    /**
     * Does nothing on any other screen.
     */
    public void rewardUser() {
        if(getScreenKey()==BBScreen.HOME_SCREEN) {
            ((HomeScreenActor) screenActor).showReward();
        }
    }

    public Color getGreen(){
        return green;
    }

    public Color getRed(){
        return red;
    }

    /**
     * Linear search for the first entry whose ID equals productId; null or unknown IDs give 0, and
     * for example credit_package_l gives 500.
     */
    public int getCredits(String productId){

        if(productId == null){
            return 0;
        }

        for(IAPData data : iapData){
            if(data.getId().equals(productId)){
                return data.getValue();
            }
        }
        return 0;
    }

    /**
     * Unlike the key-based lookups, this checks the actor's actual type and returns null when it
     * is not a UIScreen.
     */
    public UIScreen getUIScreen(){
        if(screenActor instanceof UIScreen){
            return (UIScreen) screenActor;
        }
        return null;
    }

    /**
     * Sum of the computer opponent's key, one and its strength: key 2 with strength 1 gives 4.
     */
    public int getAiCreditValue(){
        BBLogger.i(" "+getPref().getComRKey()+", "+getPref().getComRStrength());
        return getPref().getComRKey() + 1 + getPref().getComRStrength();
    }

    /**
     * Elo-style update with factor 10: the expected score 1/(1+10^(diff/400)) is subtracted from 1
     * for a win or 0 for a loss. Equal ratings give +5 or -5; a winner 400 points below the
     * opponent gets 1 - 1/11 = 0.909, so +9, and a loser 400 points above gets round(-9.09) = -9.
     */
    public int getEloChange(boolean isWinner, int ownRating, int opponentRating){

        float diff = opponentRating - ownRating;
        float change = (isWinner ? 1f : 0) - (1f / (1f + (float) Math.pow(10f, diff / 400f)));

        return Math.round(change * 10);
    }


    public boolean isZoomedInCastle() {
        return isZoomedInCastle;
    }

    public void setZoomedInCastle(boolean zoomedInCastle) {
        isZoomedInCastle = zoomedInCastle;
    }

    public boolean isRelease() {
        return isRelease;
    }

    public int getCountDownTime() {
        return countDownTime;
    }

    public int getGiveUpTime() {
        return giveUpTime;
    }

    public LinkedList<IAPData> getIapData(){
        return iapData;
    }

    public boolean isRepairCastle() {
        return isRepairCastle;
    }

    public void setRepairCastle(boolean repairCastle) {
        isRepairCastle = repairCastle;
    }

    public String getStoreLinkAndroid() {
        return storeLinkAndroid;
    }

    public String getStoreLinkIOS() {
        return storeLinkIOS;
    }

    /**
     * Any platform other than Android, desktop included, opens the iOS link.
     */
    public void openStoreLink(){
        if(getI().getOs() == GameManager.OS_ANDROID){
            Gdx.net.openURI(getI().getStoreLinkAndroid());
        }else{
            Gdx.net.openURI(getI().getStoreLinkIOS());
        }
    }

    public boolean isRatingEnabled() {
        return isRatingEnabled;
    }

    public String getComputerName(){
        // Translated text for the key "ai" plus the key number, followed by strength plus one, so
        // strength 0 shows as 1.
        return getI().getTranslator().getText("ai"+getI().getPref().getComRKey()) + " " + (getI().getPref().getComRStrength()+1);
    }

    public String getApiKeyApp42() {
        return apiKeyApp42;
    }

    public String getSecretKeyApp42() {
        return secretKeyApp42;
    }

    public String getApiKeyWarp() {
        return apiKeyWarp;
    }

    public String getSecretKeyWarp() {
        return secretKeyWarp;
    }

    public OnlineServer getOnlineServer() {
        return onlineServer;
    }

    public float getUiScale() {
        return uiScale;
    }

    public void setUiScale(float uiScale) {
        this.uiScale = uiScale;
    }

    public int getInviteCredit() {
        return inviteCredit;
    }

    public void setInviteCredit(int inviteCredit) {
        this.inviteCredit = inviteCredit;
    }

    public Color getDarkGray() {
        return darkGray;
    }
}
