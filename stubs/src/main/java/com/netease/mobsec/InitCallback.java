package com.netease.mobsec;

/** Stand-in for the NetEase anti-cheat SDK's init callback. */
public interface InitCallback {
    void onResult(int code, String message);
}
