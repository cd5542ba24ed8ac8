// Stand-in for an AppWarp turn-based move; the project only names it as a parameter type.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class MoveEvent {
}
