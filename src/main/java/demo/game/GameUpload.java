package demo.game;

import android.text.TextUtils;
import android.util.Log;

import demo.AppWsSDK.AppWsSDK;
import demo.AppWsSDK.DataStorageUtils;
import demo.MainActivity;
import demo.Utils.CommonUtils;
import demo.wxapi.WxRegApi;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Login and the game-server calls. Bodies are encrypted by HttpData; each call runs on its own
 * thread and answers its CallBack with the decrypted reply, or "" when the request fails.
 */
public class GameUpload {
    private static final String TAG = "GameUpload";
    private static final String LOGIN_KEY = "game_login";
    /**
     * Every game-server endpoint name is appended to this base URL.
     */
    public String URL = "https://www.game-api.example/v1/api/game/";

    private static GameUpload instance = null;

    private String openid = "";
    private String unionid = "";

    private GameUpload() {
    }

    public static GameUpload getInstance() {
        if (instance == null)
            instance = new GameUpload();
        return instance;
    }

    public interface CallBack {
        void func(String data);
    }

    public String game() {
        return SDKConfig.game;
    }

    public int os() {
        return SDKConfig.os;
    }

    public String user_channel() {
        return AppWsSDK.getInstance().user_channel;
    }

    public String openid() {
        return openid;
    }

    public String unionid() {
        return unionid;
    }

    /**
     * 微信登录: the WeChat auth code is exchanged at the game server for the user's identity, which
     * is kept for checkLogin.
     */
    public void gameLogin(final CallBack cb) {
        WxRegApi.getInstance(MainActivity.m_mainActivity).wxLogin(new CallBack() {
            @Override
            public void func(String code) {
                if (TextUtils.isEmpty(code)) {
                    Log.e(TAG, "gameLogin: no WeChat auth code");
                    cb.func("");
                    return;
                }
                Map data = commonData();
                data.put("code", code);
                data.put("config_game", SDKConfig.WX_GAME);
                data.put("invity_code", PlatformManager.invity_code);
                post("login", data, new CallBack() {
                    @Override
                    public void func(String reply) {
                        if (login(reply)) {
                            DataStorageUtils.put(MainActivity.m_mainActivity, LOGIN_KEY, reply);
                        }
                        cb.func(reply);
                    }
                });
            }
        });
    }

    /**
     * Answers the login kept by an earlier gameLogin, or "" when there is none.
     */
    public void checkLogin(CallBack cb) {
        String reply = (String) DataStorageUtils.get(MainActivity.m_mainActivity, LOGIN_KEY, "");
        login(reply);
        cb.func(reply);
    }

    /**
     * Takes the identity from a login reply and registers it with the reports and the anti-cheat
     * check. False when the reply carries no openid.
     */
    private boolean login(String reply) {
        Map result = HttpData.parsingServerData(reply);
        if (result.get("openid") == null) {
            return false;
        }
        openid = result.get("openid").toString();
        unionid = result.get("unionid") == null ? "" : result.get("unionid").toString();
        AppWsSDK.getInstance().uploadLoginData(openid);
        AntiCheating.check("login");
        return true;
    }

    /**
     * gameVal is the game's JSON: its "url" names the endpoint, its other fields are posted.
     */
    public void gameHttpData(String gameVal, CallBack cb) {
        Map val = CommonUtils.jsonStrToObject(gameVal);
        Object url = val.remove("url");
        if (url == null) {
            Log.e(TAG, "gameHttpData: no url in " + gameVal);
            cb.func("");
            return;
        }
        Map data = commonData();
        data.putAll(val);
        post(url.toString(), data, cb);
    }

    private Map commonData() {
        Map data = new HashMap();
        data.put("game", game());
        data.put("os", os());
        data.put("channel", user_channel());
        data.put("openid", openid);
        data.put("unionid", unionid);
        return data;
    }

    private void post(final String name, final Map data, final CallBack cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String value = "";
                JSONObject postJson = new JSONObject(data);
                Log.d(TAG, name + " postJson " + postJson);
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(JSON, HttpData.postNetEncryptData(postJson.toString()));
                Request request = new Request.Builder().url(URL + name).post(body).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        value = HttpData.getNetDecryptData(response.body().string());
                    }
                    Log.d(TAG, name + " reply " + value);
                } catch (IOException e) {
                    Log.e(TAG, name + " IOException " + e);
                }
                cb.func(value);
            }
        }).start();
    }
}
