// Stand-in for the AppWarp connection listener: answers to connect, disconnect and initUDP.
package com.shephertz.app42.gaming.multiplayer.client.listener;

import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;

public interface ConnectionRequestListener {

    void onConnectDone(ConnectEvent event);

    void onDisconnectDone(ConnectEvent event);

    void onInitUDPDone(byte result);
}
