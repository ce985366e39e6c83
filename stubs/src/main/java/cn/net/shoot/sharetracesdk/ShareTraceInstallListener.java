package cn.net.shoot.sharetracesdk;

/** Stand-in for ShareTrace's install listener. */
public interface ShareTraceInstallListener {
    void onInstall(AppData appData);

    void onError(int code, String message);
}
