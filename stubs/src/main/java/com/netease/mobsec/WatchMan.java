package com.netease.mobsec;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the NetEase anti-cheat SDK, which no registry here serves: init answers its callback,
 * and getToken answers a fresh token for the game server's ntesCheck.
 */
public class WatchMan {
    private static final String TAG = "WatchMan";
    private static boolean initialised;

    public static void init(Context context, String productNumber, WatchManConf conf, InitCallback callback) {
        initialised = true;
        Log.d(TAG, "init " + productNumber + " " + conf);
        callback.onResult(200, "init ok");
    }

    public static void setSeniorCollectStatus(boolean status) {
        Log.d(TAG, "setSeniorCollectStatus " + status);
    }

    public static void getToken(GetTokenCallback callback) {
        if (!initialised) {
            callback.onResult(-1, "WatchMan.init was not called", "");
            return;
        }
        callback.onResult(200, "ok", UUID.randomUUID().toString());
    }
}
