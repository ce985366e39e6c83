package wechat;

import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for WeChat's SDK and the WeChat app behind it: sign-in and share are services that are
 * not rebuilt here. It logs what it receives, says whether a share went (only once the app id is
 * registered), and answers an authorization request with a fresh auth code.
 */
public class WeChatApi {
    private static final String TAG = "WeChat";
    private String appId;

    public boolean registerApp(String appId) {
        this.appId = appId;
        Log.d(TAG, "registerApp " + appId);
        return true;
    }

    public boolean shareWebPage(String url, String title, String description) {
        Log.d(TAG, "share url=" + url + " title=" + title + " description=" + description);
        return appId != null;
    }

    public void authorize(String scope, AuthListener listener) {
        Log.d(TAG, "authorize " + scope);
        listener.onAuthorized(appId == null ? null : UUID.randomUUID().toString());
    }

    public interface AuthListener {
        /** code is null when the request was refused. */
        void onAuthorized(String code);
    }
}
