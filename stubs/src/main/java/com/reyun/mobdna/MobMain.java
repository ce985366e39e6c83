package com.reyun.mobdna;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * Stand-in for the Reyun MobDNA SDK, which no registry here serves: init answers the callback with
 * this device's id, its ANDROID_ID.
 */
public class MobMain {
    private static MobMain instance;

    public static MobMain getInstance() {
        if (instance == null) {
            instance = new MobMain();
        }
        return instance;
    }

    public void init(Context context, String channel, String oid, String appKey, RyInterface callback) {
        Log.d("MobMain", "init channel " + channel + " oid " + oid);
        callback.callback(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
