// Stand-in for the App42 cloud entry point: builds the in-memory services of this process.
package com.shephertz.app42.paas.sdk.java;

import com.shephertz.app42.paas.sdk.java.game.ScoreBoardService;
import com.shephertz.app42.paas.sdk.java.log.LogService;
import com.shephertz.app42.paas.sdk.java.storage.StorageService;

public class App42API {

    /** The keys are not checked: there is no server to check them. */
    public static void initialize(String apiKey, String secretKey) {
    }

    /** Every storage call names its database, so the default is not needed. */
    public static void setDbName(String dbName) {
    }

    public static StorageService buildStorageService() {
        return new StorageService();
    }

    public static LogService buildLogService() {
        return new LogService();
    }

    public static ScoreBoardService buildScoreBoardService() {
        return new ScoreBoardService();
    }
}
