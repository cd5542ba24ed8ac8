/*
 * Empty callback for native events, currently only reward ad loading.
 */
package com.galmemex.ballerburg.util;

public class NativeListener {

    public NativeListener() {
    }

    public void isRewardAdLoaded(boolean isLoaded){
    }

}
