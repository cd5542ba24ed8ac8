/*
 * Central logging. Every message is cut to maxLen characters and echoed to the libGDX console
 * unless the game is a release build. It is then tagged with its level and a timestamp and
 * forwarded to the game listener's crash log whenever a listener is set. event also sends
 * analytics carrying the user id, the user name and caller key/value pairs.
 */
package com.galmemex.ballerburg.util;

import com.badlogic.gdx.Gdx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class BBLogger {
	public static int INFO = 0;
	public static int ERROR = 1;
	public static int STRANGE = 2;
	public static int EVENT = 3;

	public static int maxLen = 1000;
	
	public static void i(String s){log(INFO, s, null);}
	public static void iStrange(String s){log(STRANGE, s, null);}
	public static void e(Exception e){log(ERROR, null, e);}
	public static void e(String s, Exception e){log(ERROR, s, e);}
	
	public static void log(int level, String s, Exception e){
		
		if(s != null){
			s = s.substring(0, Math.min(s.length(), maxLen));
		}

		String pre = "info";

		// An ERROR call without an exception skips this branch and is logged as plain info. With
		// an exception, s gains the exception's toString, so the crash log gets "message :
		// exception".
		if(level == ERROR && e != null){
			pre = "error";
			if(!GameManager.getI().isRelease()){
				if(s == null) Gdx.app.error(pre, e.getMessage());
				else Gdx.app.error(pre, s + " : " + e.getMessage());
			}
			s = (s == null ? "" : s + " : ") + e;
		}else if(level == STRANGE){
			pre = "strange";
			if(!GameManager.getI().isRelease()) Gdx.app.log(pre, s);
		}else if(level == EVENT){
			pre = "event";
			if(!GameManager.getI().isRelease()) Gdx.app.log(pre, s);
		}else{
			if(!GameManager.getI().isRelease()) Gdx.app.log(pre, s);
		}

		pre += " " + getCurrentTimeStamp();
		// log crashes
		if(GameManager.getI().getGameListener() != null) {
			GameManager.getI().getGameListener().crashLogCrashlytics(pre, s);
		}
	}
	
	public static void event(String action, String...keyValues){
		HashMap<String, String> event = new HashMap<String, String>();
		event.put("userId", GameManager.getI().getPref().getUserId());
		event.put("userName", GameManager.getI().getPref().getUserName());
		
		if(keyValues != null){
			// An odd-length list drops all pairs and logs a strange message, but the event is
			// still sent with just the two user fields.
			if(keyValues.length % 2 != 0){
				iStrange("keyValues wrong");
			}else{
				for(int i = 0; i < keyValues.length; i = i + 2){
					event.put(keyValues[i], keyValues[i + 1]);
				}
			}
		}
		
		log(EVENT, action, null);
		// Needs a game listener, since it is called here without a null check.
		GameManager.getI().getGameListener().logEvent(action, event);
	}

	public static String getCurrentTimeStamp() {
		String dateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
		// A new formatter is built on each call, giving millisecond precision in the local time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(new Date());
	}
}
