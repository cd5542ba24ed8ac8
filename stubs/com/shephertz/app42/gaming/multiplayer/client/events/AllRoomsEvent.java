// Stand-in for an AppWarp rooms answer; the project only names it as a parameter type.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class AllRoomsEvent {
}
