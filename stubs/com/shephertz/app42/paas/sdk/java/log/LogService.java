// Stand-in for the App42 log service: keeps nothing, in this process.
package com.shephertz.app42.paas.sdk.java.log;

public class LogService {

    public void debug(String message, String module) {
    }
}
