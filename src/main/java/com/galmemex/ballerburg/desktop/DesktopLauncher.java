/*
 * Starts the shared Game in a fixed 1280x640 LWJGL3 window and serves as its GameListener.
 * Game.create gives this listener to GameManager.init and then calls initCore, which sets the
 * purchase manager before the splash screen appears. Platform questions are answered from the JVM:
 * the user name, the default locale and the desktop OS constant.
 */
package com.galmemex.ballerburg.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.galmemex.ballerburg.Game;
import com.galmemex.ballerburg.util.GameListener;
import com.galmemex.ballerburg.util.GameManager;
import com.galmemex.ballerburg.util.NativeListener;

import java.util.HashMap;
import java.util.Locale;

/**
 * Starts the game in a desktop window. The crash log and analytics go to standard output; the ad
 * network and the share dialog have no desktop counterpart and only log.
 */
public class DesktopLauncher implements GameListener {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Ballerburg");
        // The world is 1920x960; the window shows it at two thirds of that size.
        config.setWindowedMode(1280, 640);
        // Keeping the size fixed holds the window at exactly two thirds of the world in both
        // directions.
        config.setResizable(false);
        // The LWJGL3 application runs its loop on this thread, so main returns only after the
        // window closes.
        new Lwjgl3Application(new Game(new DesktopLauncher()), config);
    }

    @Override
    public void initCore() {
        PurchaseSystem.setManager(new DesktopPurchaseManager());
    }

    @Override
    public void crashLogCrashlytics(String pre, String error) {
        System.out.println(pre + " " + error);
    }

    @Override
    public void logCrashlytics(String tag, String text) {
        System.out.println(tag + " " + text);
    }

    @Override
    public void logEvent(String action, HashMap<String, String> event) {
        System.out.println("event " + action + " " + event);
    }

    @Override
    public String getDeviceName() {
        // Falls back to "Player" when the user.name property is missing.
        return System.getProperty("user.name", "Player");
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public int getOS() {
        return GameManager.OS_DESKTOP;
    }

    @Override
    public void sendInvite() {
        // Reads the id from the preferences held by GameManager, so it needs GameManager.init to
        // have run.
        System.out.println("invite sent for userId " + GameManager.getI().getPref().getUserId());
    }

    @Override
    public void reloadRewardAd() {
        System.out.println("no reward ad to load on the desktop");
    }

    @Override
    public void reloadInterstitialAd() {
        System.out.println("no interstitial ad to load on the desktop");
    }

    @Override
    public void playRewardAd() {
        System.out.println("no reward ad on the desktop");
    }

    @Override
    public void playInterstitialAd() {
        System.out.println("no interstitial ad on the desktop");
    }

    @Override
    public void isRewardAdLoaded(NativeListener ad) {
        // Answers at once with false, so a caller waiting on the callback gets it before this
        // method returns.
        ad.isRewardAdLoaded(false);
    }
}
