// Stand-in for an AppWarp lobby answer; the project reads nothing from it.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class LobbyEvent {
}
