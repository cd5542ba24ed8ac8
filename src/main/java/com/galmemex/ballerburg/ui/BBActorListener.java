package com.galmemex.ballerburg.ui;

/**
 * Callbacks with no-op defaults; subclasses override only what they need.
 */
public class BBActorListener {
    public void onYes(){
        // Override me
    }
    public void onNo(){
        // Override me
    }
    public void onFadeOut(){
        // Override me
    }
}
