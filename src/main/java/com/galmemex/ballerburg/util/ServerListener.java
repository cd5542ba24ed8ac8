/*
 * Receives tagged JSON data; the default onDataReceive does nothing, so subclasses override it.
 */
package com.galmemex.ballerburg.util;

import org.json.JSONObject;

public class ServerListener {
    public void onDataReceive(String tag, JSONObject jsonObject) {}
}
