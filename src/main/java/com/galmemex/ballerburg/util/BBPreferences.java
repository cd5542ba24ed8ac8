/*
 * Holds the player's settings, stats and physics tuning values in memory and mirrors them to the
 * libGDX Preferences store. The no-argument constructor fills defaults, and loadPreferences then
 * overrides each one from the stored keys. Loading also applies desktop overrides, bumps the
 * launch count and writes everything back. Each setter changes one field and then rewrites every
 * key through savePreferences, so the store matches memory after any change. getUserData and
 * getIdAndName export subsets as JSON.
 */
package com.galmemex.ballerburg.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.galmemex.ballerburg.core.Bullet;

import org.json.JSONObject;

public class BBPreferences {
	/**
	 * Store name, shared by both constructors so they read and write the same data.
	 */
	private static String reference = "BallerburgPreferences";
	private Preferences preferences;
	private String userName, playerLName, playerRName, scoreId, userId, inviteData;
	/**
	 * gravity, maxV, minV and maxWindV start from Bullet's constants as ints. Stored values
	 * replace them on load, so tuned limits outlive a restart.
	 */
	private int comLKey, maxRoundKey, comLStrength, comRKey, comRStrength, castleLKey, castleRKey, elo, credits, gameMode, 
	numRatingShow, numRatingTry, appOpen, gravity, maxV, minV, maxWindV, adIntervalAll, adIntervalMe, adFreeCredit;
	private boolean isRepair, isCapitulation, isSound, isAutoZoom, isVibration, isUserLocked, isGameInvite;
	
	/**
	 * Lightweight constructor. It opens the store, copies the physics limits and takes elo and
	 * credits, but neither loads nor saves. Every other field keeps Java defaults (0, false, null)
	 * until loadPreferences runs.
	 */
	public BBPreferences(int elo, int credits){
		this.preferences = Gdx.app.getPreferences(reference);
		// The cast truncates toward zero before the negation, so a gravity of -9.8 would become 9.
		gravity = -(int)Bullet.GRAVITY;
		maxV = (int)Bullet.MAX_V;
		minV = (int)Bullet.MIN_V;
		maxWindV = (int)Bullet.MAX_WIND_V;
		this.elo = elo;
		this.credits = credits;
	}
	
	/**
	 * Full constructor. It sets every default, using the device name as user name and a fresh
	 * random user id, then loads stored values over them, which also saves.
	 */
	public BBPreferences(){
		this.preferences = Gdx.app.getPreferences(reference);
		userName = GameManager.getI().getGameListener().getDeviceName();

		gravity = -(int)Bullet.GRAVITY;
		maxV = (int)Bullet.MAX_V;
		minV = (int)Bullet.MIN_V;
		maxWindV = (int)Bullet.MAX_WIND_V;

		gameMode = Server.ONLINE;
		
		comLKey = 0;
		comLStrength = 0;
		comRKey = 0;
		comRStrength = 0;
		
		castleLKey = 0;
		castleRKey = 0;
		
		playerLName = "Hugo";
		playerRName = "Emil";

		maxRoundKey = 0;
		
		isRepair = true;
		isCapitulation = true;
		isSound = true;

		credits = 1000;
		elo = 1000;

		isAutoZoom = true;
		isVibration = true;

		// Only a default: loadPreferences swaps in any stored id, so a new random id persists only
		// on a first launch.
		userId = GameManager.getI().getRandomId();
		scoreId = "";
		appOpen = 0;

		numRatingShow = 0;
		numRatingTry = 0;

		isUserLocked = false;

		adIntervalAll = 0;
		adIntervalMe = 0;

		adFreeCredit = 4000;

		inviteData = "";

		isGameInvite = true;

		// Must run after all defaults are set, because each stored key is read with the current
		// field as fallback.
		loadPreferences();
	}
	
	/**
	 * Writes every field and flushes, so each setter costs a full write of all keys. The hash is
	 * rebuilt from the current userId, elo and credits, so it matches the values written alongside
	 * it.
	 */
	public void savePreferences(){
		BBLogger.i("save pref");
		preferences.putString("userId", userId);
		preferences.putString("userName", userName);
		
		preferences.putInteger("gameMode", gameMode);
		
		preferences.putInteger("comLKey", comLKey);
		preferences.putInteger("comLStrength", comLStrength);
		
		preferences.putInteger("comRKey", comRKey);
		preferences.putInteger("comRStrength", comRStrength);
		
		preferences.putInteger("castleLKey", castleLKey);
		preferences.putInteger("castleRKey", castleRKey);
		
		preferences.putString("playerLName", playerLName);
		preferences.putString("playerRName", playerRName);
		
		preferences.putInteger("maxRoundKey", maxRoundKey);
		
		preferences.putBoolean("isRepair", isRepair);
		preferences.putBoolean("isCapitulation", isCapitulation);
		preferences.putBoolean("isSound", isSound);

		preferences.putInteger("elo", elo);
		preferences.putInteger("credits", credits);

		preferences.putString("hash", generateHash());

		preferences.putBoolean("isAutoZoom", isAutoZoom);

		preferences.putBoolean("isVibration", isVibration);

		preferences.putString("scoreId", scoreId);
		preferences.putInteger("appOpen", appOpen);

		preferences.putInteger("numRatingShow", numRatingShow);
		preferences.putInteger("numRatingTry", numRatingTry);

		preferences.putBoolean("isUserLocked", isUserLocked);

		preferences.putInteger("gravity", gravity);
		preferences.putInteger("maxV", maxV);
		preferences.putInteger("minV", minV);
		preferences.putInteger("maxWindV", maxWindV);

		preferences.putInteger("adIntervalAll", adIntervalAll);
		preferences.putInteger("adIntervalMe", adIntervalMe);

		preferences.putInteger("adFreeCredit", adFreeCredit);

		preferences.putString("inviteData", inviteData);

		preferences.putBoolean("isGameInvite", isGameInvite);

		preferences.flush();
	}

	/**
	 * Plain concatenation with no digest. For id "a", elo 1000 and credits 1000 it is "a10001000"
	 * followed by the fixed suffix.
	 */
	private String generateHash(){
		return new String(userId + elo + credits + "HASH_SALT_PLACEHOLDER");
	}

	/**
	 * Reads the store, not the field, so a missing or empty stored userId marks a first run.
	 */
	private boolean isFirstAppOpen(){
		String userId = preferences.getString("userId", "");
		return userId.equals("");
	}
	
	public void loadPreferences(){
		// On a first run, clearing drops any leftover keys, so every field below keeps its
		// constructor default.
		if(isFirstAppOpen()) preferences.clear();

		// Each read uses the current field as fallback, so a key absent from the store leaves that
		// field's default untouched.
		userName = preferences.getString("userName", userName);
		
		gameMode = preferences.getInteger("gameMode", gameMode);
		
		comLKey = preferences.getInteger("comLKey", comLKey);
		comLStrength = preferences.getInteger("comLStrength", comLStrength);
		
		comRKey = preferences.getInteger("comRKey", comRKey);
		comRStrength = preferences.getInteger("comRStrength", comRStrength);
		
		castleLKey = preferences.getInteger("castleLKey", castleLKey);
		castleRKey = preferences.getInteger("castleRKey", castleRKey);
		
		playerLName = preferences.getString("playerLName", playerLName);
		playerRName = preferences.getString("playerRName", playerRName);
		
		maxRoundKey = preferences.getInteger("maxRoundKey", maxRoundKey);
		
		isRepair = preferences.getBoolean("isRepair", isRepair);
		isCapitulation = preferences.getBoolean("isCapitulation", isCapitulation);
		isSound = preferences.getBoolean("isSound", isSound);

		credits = preferences.getInteger("credits", credits);
		elo = preferences.getInteger("elo", elo);

		isAutoZoom = preferences.getBoolean("isAutoZoom", isAutoZoom);

		isVibration = preferences.getBoolean("isVibration", isVibration);

		userId = preferences.getString("userId", userId);
		scoreId = preferences.getString("scoreId", scoreId);
		appOpen = preferences.getInteger("appOpen", appOpen);
		
		numRatingShow = preferences.getInteger("numRatingShow", numRatingShow);
		numRatingTry = preferences.getInteger("numRatingTry", numRatingTry);

		isUserLocked = preferences.getBoolean("isUserLocked", isUserLocked);

		gravity = preferences.getInteger("gravity", gravity);
		maxV = preferences.getInteger("maxV", maxV);
		minV = preferences.getInteger("minV", minV);
		maxWindV = preferences.getInteger("maxWindV", maxWindV);

		adIntervalAll = preferences.getInteger("adIntervalAll", adIntervalAll);
		adIntervalMe = preferences.getInteger("adIntervalMe", adIntervalMe);

		adFreeCredit = preferences.getInteger("adFreeCredit", adFreeCredit);
		inviteData = preferences.getString("inviteData", inviteData);

		isGameInvite = preferences.getBoolean("isGameInvite", isGameInvite);

		// Read only for logging and the check below; the loaded values are kept whatever it holds.
		String hashIs = preferences.getString("hash");
		BBLogger.i("hash is = " + hashIs);
		// report a stored hash that doesn't match the loaded values
		if(isFirstAppOpen() && !generateHash().equals(hashIs)){
			BBLogger.iStrange("hash is not okay elo =  " + elo + ", credits = " + credits);
			BBLogger.iStrange("user name " + userName + ", userID " + userId + ", scoreId " + scoreId);
		}
		
		// On desktop the id is fixed and credits are reset to 1000 on every launch, and the save
		// below persists both.
		if(GameManager.getI().getOs() == GameManager.OS_DESKTOP){
			userId = "debug0";
			credits = 1000;
		}

		// update and save app open count
		appOpen += 1;
		// Also stores the fresh hash, and on a first run writes out all defaults.
		savePreferences();
		
		BBLogger.i("id = " + userId);
		BBLogger.i("userName = " + userName);
		BBLogger.i("appOpen = " + appOpen);
	}

	public int getGameMode() {
		return gameMode;
	}

	/**
	 * Like every setter here, it saves all fields at once; no batching exists.
	 */
	public void setGameMode(int gameMode) {
		this.gameMode = gameMode;
		savePreferences();
	}

	public boolean isGameInvite() {
		return isGameInvite;
	}

	public void setGameInvite(boolean gameInvite) {
		isGameInvite = gameInvite;
		savePreferences();
	}

	public int getAdIntervalAll() {
		return adIntervalAll;
	}

	public void setAdIntervalAll(int adIntervalAll) {
		this.adIntervalAll = adIntervalAll;
		savePreferences();
	}

	public int getAdFreeCredit() {
		return adFreeCredit;
	}

	public void setAdFreeCredit(int adFreeCredit) {
		this.adFreeCredit = adFreeCredit;
		savePreferences();
	}

	public int getAdIntervalMe() {
		return adIntervalMe;
	}

	public void setAdIntervalMe(int adIntervalMe) {
		this.adIntervalMe = adIntervalMe;
		savePreferences();
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getComLKey() {
		return comLKey;
	}

	public void setComLKey(int comLKey) {
		this.comLKey = comLKey;
		savePreferences();
	}

	public int getComLStrength() {
		return comLStrength;
	}

	public void setComLStrength(int comLStrength) {
		this.comLStrength = comLStrength;
		savePreferences();
	}

	public int getComRKey() {
		return comRKey;
	}

	public void setComRKey(int comRKey) {
		this.comRKey = comRKey;
		savePreferences();
	}

	public int getComRStrength() {
		return comRStrength;
	}

	public void setComRStrength(int comRStrength) {
		this.comRStrength = comRStrength;
		savePreferences();
	}

	public int getCastleLKey() {
		return castleLKey;
	}

	public void setCastleLKey(int castleLKey) {
		this.castleLKey = castleLKey;
		savePreferences();
	}

	public int getCastleRKey() {
		return castleRKey;
	}

	public void setCastleRKey(int castleRKey) {
		this.castleRKey = castleRKey;
		savePreferences();
	}

	public Preferences getPreferences() {
		return preferences;
	}

	/**
	 * Swapping the store immediately writes all current fields into the new one.
	 */
	public void setPreferences(Preferences preferences) {
		this.preferences = preferences;
		savePreferences();
	}

	/**
	 * Keeps the payload only if it parses to JSON with "+is_first_session" true. Anything else,
	 * including text that does not parse, leaves the previous data in place.
	 */
	public void setInviteData(String data) {
		JSONObject json = JSONUtil.getJSON(data);
		if(json != null && json.optBoolean("+is_first_session", false)){
			this.inviteData = data;
			savePreferences();
		}
	}

	/**
	 * Resets to the same empty default the constructor uses.
	 */
	public void clearInviteData() {
		inviteData = "";
		savePreferences();
	}

	public void setUserId(String userId){
		this.userId = userId;
		savePreferences();
	}

	public void setUserName(String userName) {
		// Names pass through shortenString before saving; user ids do not.
		this.userName = shortenString(userName);
		savePreferences();
	}

	public String getPlayerLName() {
		return playerLName;
	}

	public void setPlayerLName(String playerLName) {
		this.playerLName = shortenString(playerLName);
		savePreferences();
	}

	public String getPlayerRName() {
		return playerRName;
	}

	public void setPlayerRName(String playerRName) {
		this.playerRName = shortenString(playerRName);
		savePreferences();
	}
	
	/**
	 * Keeps at most the first 15 characters: "Bartholomew the Great" becomes "Bartholomew the". s
	 * must not be null.
	 */
	public String shortenString(String s){
		if(s.length() < 15) return s;
		return s.substring(0, 15);
	}

	public void setMaxRoundKey(int maxRoundKey) {
		this.maxRoundKey = maxRoundKey;
		savePreferences();
	}

	public void setRepair(boolean isRepair) {
		this.isRepair = isRepair;
		savePreferences();
	}

	public void setCapitulation(boolean isCapitulation) {
		this.isCapitulation = isCapitulation;
		savePreferences();
	}

	public int getMaxRoundKey() {
		return maxRoundKey;
	}
	
	public boolean isRepair(){
		return isRepair;
	}

	public boolean isCapitulation() {
		return isCapitulation;
	}

	public boolean isSound() {
		return isSound;
	}

	public void setSound(boolean isSound) {
		this.isSound = isSound;
		savePreferences();
	}

	public int getElo() {
		return elo;
	}

	/**
	 * Clamped at 0, so any negative input stores 0.
	 */
	public void setElo(int elo) {
		this.elo = Math.max(elo, 0);
		savePreferences();
	}
	
	public int getCredits() {
		return credits;
	}

	/**
	 * Clamped at 0 like elo.
	 */
	public void setCredits(int credits) {
		this.credits = Math.max(credits, 0);
		savePreferences();
	}

	/**
	 * Applies a delta through setCredits, so the total never drops below 0: 30 plus -50 stores 0.
	 * It returns the requested delta, not the applied change or the new total.
	 */
	public int updateCredit(int credit) {
		setCredits(getCredits() + credit);
		return credit;
	}

	/**
	 * Same pattern as updateCredit: 20 plus -50 stores 0 and returns -50.
	 */
	public int updateElo(int elo) {
		setElo(getElo() + elo);
		return elo;
	}

	public boolean isAutoZoom() {
		return isAutoZoom;
	}

	public void setAutoZoom(boolean isAutoZoom) {
		this.isAutoZoom = isAutoZoom;
		savePreferences();
	}

	public boolean isVibration() {
		return isVibration;
	}

	public void setVibration(boolean isVibration) {
		this.isVibration = isVibration;
		savePreferences();
	}

	public String getScoreId() {
		return scoreId;
	}

	public void setScoreId(String scoreId) {
		this.scoreId = scoreId;
		savePreferences();
	}

	public int getAppOpen() {
		return appOpen;
	}

	public void setNumRatingShow(int numRatingShow){
		this.numRatingShow = numRatingShow;
		savePreferences();
	}

	public int getNumRatingShow(){
		return numRatingShow;
	}

	public int getNumRatingTry() {
		return numRatingTry;
	}

	public void setNumRatingTry(int numRatingTry) {
		this.numRatingTry = numRatingTry;
		savePreferences();
	}

	/**
	 * Minimal identity payload holding only id and name.
	 */
	public JSONObject getIdAndName(){
		JSONObject json = new JSONObject();
		JSONUtil.put(json, "id", userId);
		JSONUtil.put(json, "name", userName);
		return json;
	}

	/**
	 * Exports player state. The physics limits, ad counters, lock flag, invite fields and hash are
	 * left out.
	 */
	public JSONObject getUserData(){
		JSONObject json = new JSONObject();

		JSONUtil.put(json, "userId", userId);

		JSONUtil.put(json, "userName", userName);
		
		JSONUtil.put(json, "gameMode", gameMode);
		
		JSONUtil.put(json, "comLKey", comLKey);
		JSONUtil.put(json, "comLStrength", comLStrength);
		
		JSONUtil.put(json, "comRKey", comRKey);
		JSONUtil.put(json, "comRStrength", comRStrength);
		
		JSONUtil.put(json, "castleLKey", castleLKey);
		JSONUtil.put(json, "castleRKey", castleRKey);
		
		JSONUtil.put(json, "playerLName", playerLName);
		JSONUtil.put(json, "playerRName", playerRName);
		
		JSONUtil.put(json, "maxRoundKey", maxRoundKey);
		
		JSONUtil.put(json, "isRepair", isRepair);
		JSONUtil.put(json, "isCapitulation", isCapitulation);
		JSONUtil.put(json, "isSound", isSound);

		JSONUtil.put(json, "elo", elo);
		JSONUtil.put(json, "credits", credits);

		JSONUtil.put(json, "isAutoZoom", isAutoZoom);

		JSONUtil.put(json, "isVibration", isVibration);

		JSONUtil.put(json, "scoreId", scoreId);
		JSONUtil.put(json, "appOpen", appOpen);
		
		JSONUtil.put(json, "numRatingShow", numRatingShow);
		JSONUtil.put(json, "numRatingTry", numRatingTry);

		return json;
	}

	public boolean isUserLocked() {
		return isUserLocked;
	}

	public void setUserLocked(boolean isUserLocked) {
		this.isUserLocked = isUserLocked;
		savePreferences();
	}

	public int getGravity() {
		return gravity;
	}

	/**
	 * Stored at once and read on the next launch in place of Bullet's constant.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
		savePreferences();
	}

	public int getMaxV() {
		return maxV;
	}

	public void setMaxV(int maxV) {
		this.maxV = maxV;
		savePreferences();
	}

	public int getMinV() {
		return minV;
	}

	public void setMinV(int minV) {
		this.minV = minV;
		savePreferences();
	}

	public int getMaxWindV() {
		return maxWindV;
	}

	public void setMaxWindV(int maxWindV) {
		this.maxWindV = maxWindV;
		savePreferences();
	}

	public String getInviteData() {
		return inviteData;
	}
}
