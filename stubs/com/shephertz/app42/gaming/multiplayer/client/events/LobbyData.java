// Stand-in for the AppWarp lobby description; the project only names it as a parameter type.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class LobbyData {
}
