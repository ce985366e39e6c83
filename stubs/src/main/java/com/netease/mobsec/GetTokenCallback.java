package com.netease.mobsec;

/** Stand-in for the NetEase anti-cheat SDK's token callback. */
public interface GetTokenCallback {
    void onResult(int code, String message, String token);
}
