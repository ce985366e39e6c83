package demo.wxapi;

import android.content.Context;

import demo.Utils.LogUtil;
import demo.game.GameUpload;
import demo.game.SDKConfig;

import org.json.JSONException;
import org.json.JSONObject;

import wechat.WeChatApi;

/**
 * WeChat sign-in and share, with the app registered under SDKConfig.WX_APP_ID.
 */
public class WxRegApi {
    private static final String TAG = "WxRegApi";
    private static WxRegApi instance;
    private final WeChatApi api = new WeChatApi();

    private WxRegApi() {
        api.registerApp(SDKConfig.WX_APP_ID);
    }

    public static WxRegApi getInstance(Context context) {
        if (instance == null) {
            instance = new WxRegApi();
        }
        return instance;
    }

    /**
     * params: {"title","description","url"}; the web page is shared to WeChat.
     */
    public void wxShare(String params) {
        try {
            JSONObject obj = new JSONObject(params);
            boolean sent = api.shareWebPage(obj.optString("url"), obj.optString("title"), obj.optString("description"));
            LogUtil.d(TAG, "wxShare sent: " + sent);
        } catch (JSONException e) {
            LogUtil.e(TAG, "wxShare error " + e);
        }
    }

    /**
     * Asks WeChat for an auth code; cb gets it, or null when WeChat refused.
     */
    public void wxLogin(final GameUpload.CallBack cb) {
        api.authorize("snsapi_userinfo", new WeChatApi.AuthListener() {
            @Override
            public void onAuthorized(String code) {
                cb.func(code);
            }
        });
    }
}
