package com.netease.mobsec;

/** Stand-in for the NetEase anti-cheat SDK's collection settings. */
public class WatchManConf {
    private boolean collectApk;
    private boolean collectSensor;

    public void setCollectApk(boolean collectApk) {
        this.collectApk = collectApk;
    }

    public void setCollectSensor(boolean collectSensor) {
        this.collectSensor = collectSensor;
    }

    @Override
    public String toString() {
        return "WatchManConf{collectApk=" + collectApk + ", collectSensor=" + collectSensor + "}";
    }
}
