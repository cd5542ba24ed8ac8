/*
 * Static JSON helpers: objects are serialized with one shared libGDX Json instance, and org.json
 * values are built or checked, with failures logged and turned into default results instead of
 * thrown.
 */
package com.galmemex.ballerburg.util;

import com.badlogic.gdx.utils.Json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    public static Json json = new Json();

    public static String toJson(Object obj){
        return json.toJson(obj);
    }

    /**
     * putOpt adds nothing when name or value is null; any exception is logged, not rethrown.
     */
    public static void put(JSONObject json, String name, Object value){
        try {
            json.putOpt(name, value);
        }catch(Exception e){
            BBLogger.e("JSONUtil put", e);
        }
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array.
     */
    public static boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns an empty object when the text fails to parse.
     */
    public static JSONObject getJSON(String data){
        JSONObject result = new JSONObject();
        try{
            result = new JSONObject(data);
        }catch(Exception e){
            BBLogger.e(e);
        }
        return result;
    }

    /**
     * Decodes the bytes with the platform default charset, then parses like the String overload.
     */
    public static JSONObject getJSON(byte[] data){
        JSONObject result = new JSONObject();
        try{
            result = new JSONObject(new String(data));
        }catch(Exception e){
            BBLogger.e(e);
        }
        return result;
    }

}
