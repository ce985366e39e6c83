/*
 * Bridges the LayaAir script layer to native Android services. Each public static method is called
 * from script, does its work (login, ads, server requests, device queries) and answers either
 * through ExportJavaFunction.CallBackToJS under its own method name or through a String return
 * value. Most server calls hand the raw script payload to GameUpload.getInstance().gameHttpData
 * and relay the reply unchanged. Static fields hold the shared state: isInit gates pause/resume
 * forwarding, isGreen makes several ad calls skip or fake success, and invity_code is filled in by
 * ShareManager. Device-facing calls go through the static MainActivity.m_mainActivity, so they
 * assume it is already set.
 */
package demo.game;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.qq.e.R;
import com.umeng.analytics.MobclickAgent;

import demo.AppWsSDK.AppWsSDK;
import demo.JSBridge;
import demo.MainActivity;
import demo.MyApplication;
import demo.Utils.CommonUtils;
import demo.Utils.DownloadUtils;
import demo.Utils.ImageUtils;
import demo.Utils.LogUtil;
import demo.gromore.GMAdManager;
import demo.wxapi.WxRegApi;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformManager {

    private static final String TAG = "PlatformManager";
    /**
     * Set only by initPlatformSDK; until then appPause and appResume run no script.
     */
    static boolean isInit = false;
    /**
     * Defaults to 0; the ad methods compare it against 1, and initPlatformSDK reports it to script
     * as game_greenVersion.
     */
    public static int isGreen;
    /**
     * Empty until ShareManager's install listener finds a "code" parameter.
     */
    public static String invity_code = "";

    /**
     * The params argument is ignored. isInit is set before the config is sent, so lifecycle events
     * are forwarded from this point on. SDKConfig.appId goes out under the key "wx_game" and
     * agentPackId under "channel", while os and log_state are fixed at 0. The version fields fall
     * back to "1.0.0" and "1" if the package lookup fails.
     */
    public static void initPlatformSDK(String params) {
        isInit = true;
        Map map = new HashMap();
        map.put("game", SDKConfig.game);
        map.put("wx_game", SDKConfig.appId);
        map.put("channel", SDKConfig.agentPackId);
        map.put("os", 0);
        map.put("version_name", getAppVersionName());
        map.put("version_code", getAppVersionCode());
        map.put("game_name", MainActivity.m_mainActivity.getString(R.string.app_name));
        map.put("game_greenVersion", isGreen);
        map.put("log_state", 0);

        ExportJavaFunction.CallBackToJS(PlatformManager.class, "initPlatformSDK", new JSONObject(map).toString());
    }

    public static void appPause() {
        // Before initPlatformSDK has run, pause and resume events are dropped rather than queued.
        if (isInit) {
            ConchJNI.RunJS("PlatformManager.onApplicationPause()");
        }
    }

    public static void appResume() {
        if (isInit) {
            ConchJNI.RunJS("PlatformManager.onApplicationResume()");
        }
    }

    /**
     * Relays GameUpload's login-check result string to script unchanged; params is ignored.
     */
    public static void checkLogin(String params) {
        GameUpload.getInstance().checkLogin(new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "checkLogin", data);
            }
        });
    }

    public static void wxLogin(String params) {
        // With no wifi or cellular transport, script receives an empty string and a long toast is
        // shown, so script must treat "" as a failed login.
        if (!networkConnected(MainActivity.m_mainActivity)) {
            ExportJavaFunction.CallBackToJS(PlatformManager.class, "wxLogin", "");
            Toast.makeText(MainActivity.m_mainActivity, "网络连接错误!", Toast.LENGTH_LONG).show();
            return;
        }
        GameUpload.getInstance().gameLogin(new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "wxLogin", data);
            }
        });
    }

    /**
     * Synchronous: the value goes straight back to script as the return value, with no callback.
     */
    public static String userChannel() {
        return GameUpload.getInstance().user_channel();
    }


    public static void uploadUserInfo(String params) {
        // Expects JSON such as {"sex":1,"age":25}, which leads to uploadUserInfoData(1, 25). An
        // empty map is skipped; a missing key or a non-integer value throws out of this method.
        Map map = CommonUtils.jsonStrToObject(params);

        if (!map.isEmpty()) {
            int sex = Integer.parseInt(map.get("sex").toString());
            int age = Integer.parseInt(map.get("age").toString());
            AppWsSDK.getInstance().uploadUserInfoData(sex, age);
        }

    }

    public static void showSplashAd() {
        // initData runs before the isGreen check, so it happens even when the splash ad is
        // skipped.
        MainActivity.m_mainActivity.initData();
        if (1 == isGreen) {
            return;
        }
        GMAdManager.showSplashAd(MainActivity.m_mainActivity);
    }


    /**
     * Unlike the native and interstitial calls, this ignores isGreen and always reaches
     * GMAdManager.
     */
    public static void showBannerAd(String params) {
        GMAdManager.showBannerAd();
    }

    public static void hideBannerAd(String params) {
        GMAdManager.hideBannerAd();
    }

    public static void showNativeAd(String params) {
        if (1 == isGreen) {
            return;
        }
        GMAdManager.showNativeAd();
    }

    public static void hideNativeAd(String params) {
        if (1 == isGreen) {
            return;
        }
        GMAdManager.hideNativeAd();
    }

    public static void showInteractionAd(String params) {
        if (1 == isGreen) {
            return;
        }
        GMAdManager.showInterstitialAd();
    }

    /**
     * The order of checks matters: when isGreen is 1, script gets "success" with no ad and no
     * network check; otherwise an offline device gets "noNet"; only then is the ad played and its
     * result string relayed.
     */
    public static void showFullVideoAd(String params) {
        if (1 == isGreen) {
            ExportJavaFunction.CallBackToJS(PlatformManager.class, "showFullVideoAd", "success");
            return;
        }
        if (!networkConnected(MainActivity.m_mainActivity)) {
            ExportJavaFunction.CallBackToJS(PlatformManager.class, "showFullVideoAd", "noNet");
            return;
        }

        GMAdManager.showFullVideoAd(new GMAdManager.CallBack() {
            @Override
            public void onPlayComplete(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "showFullVideoAd", data);
            }
        });

    }

    /**
     * Replies are JSON strings with a "type" field: {"type":"success","ecpm":"100"} when isGreen
     * is 1, {"type":"noNet"} when offline, otherwise whatever GMAdManager returns for the given
     * advertisementId.
     */
    public static void showVideoAd(String advertisementId, String params) {
        if (1 == isGreen) {
            String res = "{\"type\":\"success\",\"ecpm\":\"100\"}";

            ExportJavaFunction.CallBackToJS(PlatformManager.class, "showVideoAd", res);
            return;
        }
        if (!networkConnected(MainActivity.m_mainActivity)) {
            String res = "{\"type\":\"noNet\"}";

            ExportJavaFunction.CallBackToJS(PlatformManager.class, "showVideoAd", res);
            return;
        }
        GMAdManager.showRewardVideoAd(advertisementId, new GMAdManager.CallBack() {
            @Override
            public void onPlayComplete(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "showVideoAd", data);
            }
        });


    }


    /**
     * Takes no parameters; the ad configuration string from AppWsSDK is relayed as is.
     */
    public static void adConfig() {
        AppWsSDK.getInstance().getAdConfig(new AppWsSDK.CallBack() {
            @Override
            public void complete(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "adConfig", data);
            }
        });
    }


    /**
     * This and the wrappers below all pass gameVal unchanged to the same gameHttpData call, so the
     * payload alone decides which server request is made; they differ only in the callback name
     * script is answered under.
     */
    public static void gameUserData(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "gameUserData", data);
            }
        });
    }

    public static void uploadUserData(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "uploadUserData", data);
            }
        });
    }

    public static void videoReward(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "videoReward", data);
            }
        });
    }

    public static void gameCashEcpm(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "gameCashEcpm", data);
            }
        });
    }

    public static void gameCashVideo(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "gameCashVideo", data);
            }
        });
    }

    public static void cashInfo(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "cashInfo", data);
            }
        });
    }

    public static void supplyData(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "supplyData", data);
            }
        });
    }

    /**
     * The server reply is dropped, so script gets no callback for this request.
     */
    public static void uploadYiDun(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
            }
        });
    }

    public static void inviteData(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "inviteData", data);
            }
        });
    }

    public static void inviteUnbound(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "inviteUnbound", data);
            }
        });
    }

    public static void inviteRecord(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "inviteRecord", data);
            }
        });
    }

    public static void inviteReceive(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "inviteReceive", data);
            }
        });
    }

    public static void inviteCashConfig(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "inviteCashConfig", data);
            }
        });
    }

    public static void inviteCash(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "inviteCash", data);
            }
        });
    }

    public static void lootUser(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "lootUser", data);
            }
        });
    }

    public static void lootList(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "lootList", data);
            }
        });
    }

    public static void lootPartin(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "lootPartin", data);
            }
        });
    }

    public static void lootMyCashRecord(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "lootMyCashRecord", data);
            }
        });
    }

    public static void lootMyRecord(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "lootMyRecord", data);
            }
        });
    }

    public static void lootRecord(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "lootRecord", data);
            }
        });
    }

    public static void lootCash(String gameVal) {
        GameUpload.getInstance().gameHttpData(gameVal, new GameUpload.CallBack() {
            @Override
            public void func(String data) {
                ExportJavaFunction.CallBackToJS(PlatformManager.class, "lootCash", data);
            }
        });
    }

    public static void shareToWx(String params) {
        // The raw params string goes to WxRegApi as is; this method sends no callback to script.
        WxRegApi.getInstance(MainActivity.m_mainActivity).wxShare(params);
    }


    public static void statisticalYMEvents(String event, String message) {
        // The event name is used both as the event id and as the single map key, e.g.
        // ("level_end","3") sends event "level_end" with {"level_end":"3"}.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(event, message);
        MobclickAgent.onEventObject(MyApplication.getApplication().getApplicationContext(), event, map);
    }

    public static void gamePush(String params) {
        // One-element arrays let the anonymous Runnable read values assigned after the
        // declaration, since captured locals must be effectively final.
        final String[] url = {""};
        final String[] title = {""};
        try {
            JSONObject obj = new JSONObject(params);
            url[0] = obj.getString("download_url");
            title[0] = obj.getString("game_name");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "游戏内推 error " + e);
        }
        Log.d(TAG, "游戏内推 " + url[0] + " title " + title[0]);

        // The download runs on a new background thread, so the calling thread is not blocked.
        new Thread(new Runnable() {
            public void run() {
                DownloadUtils downloadUtils = new DownloadUtils(MainActivity.m_mainActivity);
                downloadUtils.start(url[0], title[0]);
            }
        }).start();
    }

    /**
     * Returns "0" if the package is installed, "1" if an APK named after the URL's last path
     * segment is in the public Downloads folder, and "2" otherwise. "2" is also returned when any
     * of the three keys is missing.
     */
    public static String checkPackInfo(String params) {
        String packageName;
        String downloadUrl;
        try {
            JSONObject obj = new JSONObject(params);
            packageName = obj.getString("package_name");
            downloadUrl = obj.getString("download_url");
            // game_name is read only so that its absence fails the parse; its value is unused.
            obj.getString("game_name");
        } catch (JSONException e) {
            e.printStackTrace();
            return "2";
        }

        try {
            MainActivity.m_mainActivity.getPackageManager().getPackageInfo(packageName, 0);
            LogUtil.d(TAG,"checkPackInfo: AS___0");
            return "0";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            // "a/b/game.apk" gives "game.apk"; a URL with no "/" gives lastIndexOf -1, so the
            // whole string is used.
            String apkPath = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkPath);
            if (apkFile.exists()) {
                LogUtil.d(TAG,"checkPackInfo: AS___1");

                return "1";
            }else{
                LogUtil.d(TAG,"checkPackInfo: AS___2");
                return "2";
            }

        }
    }


    public static void refreshMoreGameList() {
        // Not gated by isInit, unlike the pause/resume forwarding.
        ConchJNI.RunJS("PlatformManager.refreshMoreGameList()");
    }


    public static void systemInfo(String params) {
        // Raw pixel size from the display metrics, which follows the current orientation; note
        // this reads JSBridge.mMainActivity, not MainActivity.m_mainActivity.
        int width = JSBridge.mMainActivity.getResources().getDisplayMetrics().widthPixels;
        int height = JSBridge.mMainActivity.getResources().getDisplayMetrics().heightPixels;
        LogUtil.d(TAG, "systemInfo width:" + width + " height:" + height);
        Map map = new HashMap();
        map.put("deviceType", "android");
        map.put("screenWidth", width);
        map.put("screenHeight", height);
        ExportJavaFunction.CallBackToJS(PlatformManager.class, "systemInfo", new JSONObject(map).toString());
    }


    public static String notice(String params) {

        boolean isOpened = NotificationManagerCompat.from(MainActivity.m_mainActivity).areNotificationsEnabled();
        LogUtil.d(TAG, "notice :" + isOpened);

        // "get" only queries the state. Any other value also opens the app's system settings page
        // when notifications are off, and still returns "failed" because the user's choice there
        // is not known yet. A null params throws.
        if (params.equals("get")) {
            if (isOpened) {
                return "success";
            } else {
                return "failed";
            }
        } else {
            if (!isOpened) {
                Intent intent = new Intent()
                        .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", MainActivity.m_mainActivity.getApplicationContext().getPackageName(), null));
                MainActivity.m_mainActivity.startActivity(intent);
                return "failed";
            } else {
                return "success";
            }

        }
    }


    /**
     * 判断是否有网
     */
    public static boolean networkConnected(Context context) {
        // Counts only wifi or cellular as connected; other transports, a null context and no
        // active network all fall through to false. On API 23+ the transport check does not prove
        // that the internet is actually reachable.
        boolean hasNetWorkConn = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }
            } else {
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    if (networkCapabilities != null) {
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return true;
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            return true;
                        }
                    }
                }
            }
        }
        return hasNetWorkConn;
    }

    /**
     * Any lookup failure keeps the "1.0.0" default instead of throwing to script.
     */
    public static String getAppVersionName() {
        String versionName = "1.0.0";
        try {
            versionName = MainActivity.m_mainActivity.getPackageManager().getPackageInfo(MainActivity.m_mainActivity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getAppVersionName error " + e);
        }

        return versionName;
    }

    public static String getAppVersionCode() {
        String versionCode = "1";
        try {
            // Uses the int versionCode field and returns it as a String; "1" is kept if the lookup
            // fails.
            int vc = MainActivity.m_mainActivity.getPackageManager().getPackageInfo(MainActivity.m_mainActivity.getPackageName(), 0).versionCode;
            versionCode = vc + "";
        } catch (Exception e) {
            Log.e(TAG, "getAppVersionCode error " + e);
        }

        return versionCode;
    }


    public static void copy(String value) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) MainActivity.m_mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本放到系统剪贴板里。
        cm.setText(value);
    }


    public static void vibrator(String value) {
        int millisecond = 100;
        // An empty string means 100 ms; otherwise the value is milliseconds, e.g. "250" vibrates
        // for 250 ms, and non-numeric text throws NumberFormatException.
        if (!value.equals("")) {
            millisecond = Integer.parseInt(value);
        }
        Vibrator vibrator = (Vibrator) MainActivity.m_mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millisecond);

    }


    public static void capture(String params) {
        // The params argument is ignored; capture works only from the activity.
        ImageUtils.capture(MainActivity.m_mainActivity);
    }

    public static void insertImageAlbum(String params) {
        // Expects JSON with "path" and "name"; name is passed as the image description, and an
        // empty params string does nothing.
        if (!params.equals("")) {
            Map map = CommonUtils.jsonStrToObject(params);
            String path = map.get("path").toString();
            String description = map.get("name").toString();
            ImageUtils.insertImage(MainActivity.m_mainActivity, path, description);
        }

    }

}
