/*
 * Platform bridge that the core game calls for native services. It covers crash and event logging,
 * device name, language and OS, invites, and loading and playing reward and interstitial ads.
 * BBLogger routes its crash log and events through it.
 */
package com.galmemex.ballerburg.util;

import java.util.HashMap;

public interface GameListener {

	void initCore();
	
	void crashLogCrashlytics(String pre, String error);
	void logCrashlytics(String tag, String text);
	void logEvent(String action, HashMap<String, String> event);

	String getDeviceName();
	String getLanguage();
	int getOS();
	void sendInvite();
	
	void reloadRewardAd();
	void reloadInterstitialAd();
	void playRewardAd();
	void playInterstitialAd();
	/**
	 * Returns nothing; the answer is passed back through the given NativeListener.
	 */
	void isRewardAdLoaded(NativeListener ad);

}
