// Stand-in for the AppWarp turn-based listener; the project makes no turn-based request.
package com.shephertz.app42.gaming.multiplayer.client.listener;

import com.shephertz.app42.gaming.multiplayer.client.events.MoveEvent;

public interface TurnBasedRoomListener {

    void onGetGameStatusDone(byte result, boolean isRunning);

    void onGetMoveHistoryDone(byte result, MoveEvent[] moveEvents);

    void onSendMoveDone(byte result);

    void onSetNextTurnDone(byte result);

    void onStartGameDone(byte result);

    void onStopGameDone(byte result);
}
