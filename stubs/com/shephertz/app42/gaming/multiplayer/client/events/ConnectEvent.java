// Stand-in for the AppWarp connection answer: 0 connected, 8 recovered, anything else failed.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class ConnectEvent {

    private final int result;

    public ConnectEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    /** There is no network in between, so there is never a further reason. */
    public int getReasonCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "ConnectEvent result " + result;
    }
}
