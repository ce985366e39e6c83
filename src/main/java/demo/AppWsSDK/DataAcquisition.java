/*
 * Sends each kind of report as a JSON POST on a new background thread, calling OkHttp
 * synchronously there, and builds every body from the identifiers held by the AppWsSDK singleton
 * through getCommonData. Activation and IMEI reports may rewrite AppWsSDK.user_channel from the
 * server's agent_id, and the IMEI report sets a SharedPreferences flag so it stops once a response
 * has arrived. Non-reward ad impressions are summed per type in instance fields and sent together
 * by checkOtherAdData, and a stored start time lets endDuration report play time in seconds. Apart
 * from activation and IMEI, each request is skipped while AppWsSDK.open_id is empty, and the
 * preference helpers need AppWsSDK.mActivity set by init.
 */
package demo.AppWsSDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import demo.Utils.CommonUtils;
import demo.game.GameUpload;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.springframework.util.DigestUtils;

public class DataAcquisition {
    private static final String TAG = AppWsSDK.TAG + "DataAcquisition";

    private DataAcquisition() {
    }

    private static DataAcquisition instance = null;    //单例对象

    public static DataAcquisition getInstance() {
        if (instance == null)
            instance = new DataAcquisition();
        return instance;
    }

    /**
     * 激活数据上报
     * 服务器返回的agent_id 作为用户渠道
     */
    public void activationDataUpload() {

        /**
         * 转json字符串
         */
        try {
            // Each call starts its own thread, so two calls in a row send two independent requests
            // with no ordering between them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Activation omits imei; the map is built on the worker thread, so it reflects
                    // the AppWsSDK fields at the moment the thread runs.
                    Map data = getCommonData(false);
                    try {
                        JSONObject postJson = new JSONObject(data);
                        Log.d(TAG, "activationDataUpload postJson " + postJson);

                        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        RequestBody body = RequestBody.create(JSON, postJson.toString());  //json为String类型的json数据
                        // Activation and IMEI reports share the open endpoint; their bodies differ
                        // only in whether imei is included.
                        Request request = new Request.Builder().url(AppWsSDK.getInstance().URL + "open").post(body).build();

                        OkHttpClient okHttpClient = new OkHttpClient();
                        // execute blocks this worker thread until the response arrives; network
                        // failures land in the IOException handler and are only logged.
                        Response response = okHttpClient.newCall(request).execute();
                        if (response.body() != null) {
                            String value = response.body().string();  //获取返回的接口数据
                            Log.d(TAG, "activationDataUpload success " + value);
                            // parsingServerData yields an empty map unless code is 200, so
                            // user_channel changes only on a successful reply.
                            Map server_data = AppWsSDK.getInstance().parsingServerData(value);
                            if (!server_data.isEmpty()) {
                                String card_agent_id = server_data.get("agent_id").toString();
                                AppWsSDK.getInstance().user_channel = card_agent_id;
                                Log.d(TAG, "activationDataUpload success user_channel: " + card_agent_id);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "activationDataUpload IOException " + e);
                    }

                }
            }).start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * IMEI数据上报
     * 上报成功后不再上报
     */
    public void imeiDataUpload() {
        /**
         * 转json字符串
         */
        try {
            // The flag lives in the SharedPreferences file activation_imei and defaults to 0; once
            // it has been set to 2 below, this returns early and the report is not sent again.
            int activation_imei = ReadData("activation_imei");
            if (0 < activation_imei && 1 < activation_imei) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Unlike activation, this body includes the stored IMEI.
                    Map data = getCommonData(true);
                    try {
                        JSONObject postJson = new JSONObject(data);
                        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        RequestBody body = RequestBody.create(JSON, postJson.toString());  //json为String类型的json数据
                        Request request = new Request.Builder().url(AppWsSDK.getInstance().URL + "open").post(body).build();

                        OkHttpClient okHttpClient = new OkHttpClient();
                        Response response = okHttpClient.newCall(request).execute();
                        if (response.body() != null) {
                            // Written as soon as any response body exists, before its content or
                            // code is looked at, so even an error reply stops later IMEI reports.
                            WriteData("activation_imei", 2);
                            String value = response.body().string();  //获取返回的接口数据
                            Log.d(TAG, "imeiDataUpload success " + value);
                            if (value != null) {
                                Map server_data = AppWsSDK.getInstance().parsingServerData(value);
                                if (!server_data.isEmpty()) {
                                    String card_agent_id = server_data.get("agent_id").toString();
                                    AppWsSDK.getInstance().user_channel = card_agent_id;
                                    Log.d(TAG, "imeiDataUpload success user_channel: " + card_agent_id);
                                }
                            }

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "imeiDataUpload IOException " + e);
                    }

                }
            }).start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录数据
     */
    public void loginDataUpload() {
        // Login without an open_id is not reported; AppWsSDK.uploadLoginData stores it before
        // calling here.
        if (AppWsSDK.getInstance().open_id.equals("")) {
            return;
        }
        /**
         * 转json字符串
         */
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map data = getCommonData(true);
                    // open_id is added on top of the common fields; the reply is logged but not
                    // parsed.
                    data.put("open_id", AppWsSDK.getInstance().open_id);
                    try {
                        JSONObject postJson = new JSONObject(data);
                        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        RequestBody body = RequestBody.create(JSON, postJson.toString());  //json为String类型的json数据
                        Request request = new Request.Builder().url(AppWsSDK.getInstance().URL + "user").post(body).build();

                        OkHttpClient okHttpClient = new OkHttpClient();
                        Response response = okHttpClient.newCall(request).execute();
                        if (response.body() != null) {
                            String value = response.body().string();  //获取返回的接口数据
                            Log.d(TAG, "loginDataUpload success " + value);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "loginDataUpload IOException " + e);
                    }

                }
            }).start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 激励广告数据
     */
    public void rewardAdDataUpload(int adType, float ecpm, String advertiserId, int ritPlatformId, String ritId) {
        if (AppWsSDK.getInstance().open_id.equals("")) {
            return;
        }
        /**
         * 转json字符串
         */
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each reward impression is posted right away as its own record with count 1,
                    // unlike the other ad types, which are batched.
                    Map data = getCommonData(true);
                    data.put("open_id", AppWsSDK.getInstance().open_id);
                    data.put("advertiser_type", adType); // 广告类型: 1 激励广告 2 开屏广告 3 插屏广告 4 原生广告 5全屏广告
                    data.put("advertiser_cnt", 1);//广告次数: 激励广告数量,默认数量1

                    data.put("ecpm", ecpm); //实际填充的广告价格
                    data.put("merge_advertising_platform_id", AppWsSDK.getInstance().aggregationPlatformType); //聚合广告平台id
                    data.put("merge_advertiser_id", advertiserId); //聚合广告平台广告商id: 即填充成功的子广告商
                    data.put("advertising_platform_id", ritPlatformId); // 广告商id
                    data.put("advertiser_id", ritId); //广告位Id

                    try {
                        JSONObject postJson = new JSONObject(data);
                        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        RequestBody body = RequestBody.create(JSON, postJson.toString());  //json为String类型的json数据
                        // Single reward records go to the advertising endpoint; batched totals go
                        // to advertising/info.
                        Request request = new Request.Builder().url(AppWsSDK.getInstance().URL + "advertising").post(body).build();

                        OkHttpClient okHttpClient = new OkHttpClient();
                        Response response = okHttpClient.newCall(request).execute();
                        if (response.body() != null) {
                            String value = response.body().string();  //获取返回的接口数据
                            Log.d(TAG, "rewardAdDataUpload success " + value);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "rewardAdDataUpload IOException " + e);
                    }

                }
            }).start();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "rewardAdDataUpload NullPointerException " + e);
        }
    }


    /**
     * Running totals per ad type: each Ecpm field holds the sum of positive eCPM values and each
     * Num field the number of impressions added since the last flush.
     */
    private float splashEcpm = 0;
    private int splashNum = 0;

    private float nativeEcpm = 0;
    private int nativeNum = 0;

    private float interstitialEcpm = 0;
    private int interstitialNum = 0;

    private float fullEcpm = 0;
    private int fullNum = 0;

    /**
     * 开屏广告
     */
    public void addSplashAdData(float ecpm) {
        // Non-positive eCPM values are ignored, so they add neither count nor amount; adding 1.5,
        // 0 and 2.0 leaves splashNum at 2 and splashEcpm at 3.5.
        if (0 < ecpm) {
            splashNum++;
            splashEcpm += ecpm;
        }
    }

    /**
     * 原生广告
     */
    public void addNativeAdData(float ecpm) {
        // Same positive-only rule as addSplashAdData, for native totals.
        if (0 < ecpm) {
            nativeNum++;
            nativeEcpm += ecpm;
        }
    }

    /**
     * 插屏广告
     */
    public void addInterstitialAdData(float ecpm) {
        // Same positive-only rule, for interstitial totals.
        if (0 < ecpm) {
            interstitialNum++;
            interstitialEcpm += ecpm;
        }
    }

    /**
     * 全屏广告
     */
    public void addFullAdData(float ecpm) {
        // Same positive-only rule, for full-screen totals.
        if (0 < ecpm) {
            fullNum++;
            fullEcpm += ecpm;
        }
    }

    /**
     * 其他广告类型数据
     * 将暂存的各类广告数据拼成数组上报,并清空暂存数据
     */
    public void checkOtherAdData() {
        // Returning here leaves all totals untouched, so impressions gathered before login are
        // kept for a later flush.
        if (AppWsSDK.getInstance().open_id.equals("")) {
            return;
        }
        int num = 0;
        // Records are packed from index 0 in the fixed order splash, native, interstitial, full,
        // with num pointing at the next free slot; slots left unused stay null.
        Map[] array = new Map[5];
        if (0 < splashNum && 0 < splashEcpm) { //开屏广告
            Map data = new HashMap();
            // The reported ecpm is the accumulated sum, not an average; with the totals from
            // addSplashAdData's example the record carries ecpm 3.5 and advertiser_cnt 2.
            data.put("ecpm", splashEcpm);
            data.put("advertiser_cnt", splashNum);
            data.put("advertiser_type", AppWsSDK.getInstance().AD_TYPE_SPLASH);
            data.put("merge_advertising_platform_id", AppWsSDK.getInstance().aggregationPlatformType); //聚合广告平台id
            array[num] = data;

            //清空统计数据
            num++;
            splashNum = 0;
            splashEcpm = 0;
        }

        if (0 < nativeNum && 0 < nativeEcpm) { //原生广告
            Map data = new HashMap();
            data.put("ecpm", nativeEcpm);
            data.put("advertiser_cnt", nativeNum);
            data.put("advertiser_type", AppWsSDK.getInstance().AD_TYPE_NATIVE);
            data.put("merge_advertising_platform_id", AppWsSDK.getInstance().aggregationPlatformType); //聚合广告平台id
            array[num] = data;

            //清空统计数据
            num++;
            nativeNum = 0;
            nativeEcpm = 0;
        }

        if (0 < interstitialNum && 0 < interstitialEcpm) { //插屏广告
            Map data = new HashMap();
            data.put("ecpm", interstitialEcpm);
            data.put("advertiser_cnt", interstitialNum);
            data.put("advertiser_type", AppWsSDK.getInstance().AD_TYPE_INTERSTITIAL);
            data.put("merge_advertising_platform_id", AppWsSDK.getInstance().aggregationPlatformType); //聚合广告平台id
            array[num] = data;

            //清空统计数据
            num++;
            interstitialNum = 0;
            interstitialEcpm = 0;
        }

        if (0 < fullNum && 0 < fullEcpm) { //全屏广告
            Map data = new HashMap();
            data.put("ecpm", fullEcpm);
            data.put("advertiser_cnt", fullNum);
            data.put("advertiser_type", AppWsSDK.getInstance().AD_TYPE_FULL);
            data.put("merge_advertising_platform_id", AppWsSDK.getInstance().aggregationPlatformType); //聚合广告平台id
            array[num] = data;

            //清空统计数据
            fullNum = 0;
            fullEcpm = 0;
        }


        otherAdDataUpload(array);
    }

    /**
     * 其他广告类型数据上报
     */
    private void otherAdDataUpload(Map[] arr) {
        if (AppWsSDK.getInstance().open_id.equals("")) {
            return;
        }
        /**
         * 转json字符串
         */
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The array of per-type records is attached under data beside the common
                    // fields and open_id.
                    Map data = getCommonData(true);
                    data.put("open_id", AppWsSDK.getInstance().open_id);
                    data.put("data", arr);
                    try {
                        JSONObject postJson = new JSONObject(data);
                        Log.d(TAG, "otherAdDataUpload postJson " + postJson);

                        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        RequestBody body = RequestBody.create(JSON, postJson.toString());  //json为String类型的json数据
                        Request request = new Request.Builder().url(AppWsSDK.getInstance().URL + "advertising/info").post(body).build();

                        OkHttpClient okHttpClient = new OkHttpClient();
                        Response response = okHttpClient.newCall(request).execute();
                        if (response.body() != null) {
                            String value = response.body().string();  //获取返回的接口数据
                            Log.d(TAG, "otherAdDataUpload success " + value);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "otherAdDataUpload IOException " + e);
                    }

                }
            }).start();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "otherAdDataUpload NullPointerException " + e);
        }
    }


    /**
     * 游戏时长
     */
    private int duration = 0;

    /**
     * 开始计时
     */
    public void startDuration() {
        // Records the start of the play-time interval in whole seconds.
        duration = AppWsSDK.getInstance().getSecondTimestampTwo(new Date());
    }

    /**
     * 在开始计时后执行
     * 1、上报条件 游戏时长>5s
     * 2、上报后重新计时
     */
    public void endDuration() {
        int now = AppWsSDK.getInstance().getSecondTimestampTwo(new Date());
        // Elapsed seconds since the last start; start 1000 and now 1012 gives 12, which is
        // reported and the clock restarts, while a gap of 5 or less reports nothing and keeps the
        // old start, so that time carries into the next check.
        int timer = now - duration;
        // GameUpload's openid must be non-empty here and AppWsSDK.open_id inside durationUpload;
        // the clock restarts even if durationUpload then returns early.
        if (5 < timer && !GameUpload.getInstance().openid().equals("")) {
            //游戏时长上报
            durationUpload(timer);
            duration = AppWsSDK.getInstance().getSecondTimestampTwo(new Date());
        }

    }

    /**
     * 上报游戏时长
     */
    private void durationUpload(int duration) {
        if (AppWsSDK.getInstance().open_id.equals("")) {
            return;
        }
        /**
         * 转json字符串
         */
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map data = getCommonData(true);
                    data.put("open_id", AppWsSDK.getInstance().open_id);
                    // The parameter shadows the duration field, so the Runnable captures the
                    // elapsed seconds passed in, not the start time.
                    data.put("duration", duration);

                    try {
                        JSONObject postJson = new JSONObject(data);
                        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        RequestBody body = RequestBody.create(JSON, postJson.toString());  //json为String类型的json数据
                        Request request = new Request.Builder().url(AppWsSDK.getInstance().URL + "game/duration").post(body).build();

                        OkHttpClient okHttpClient = new OkHttpClient();
                        Response response = okHttpClient.newCall(request).execute();
                        if (response.body() != null) {
                            String value = response.body().string();  //获取返回的接口数据
                            Log.d(TAG, "durationUpload success " + value);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "durationUpload IOException " + e);
                    }

                }
            }).start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * 上送用户信息
     *
     * @param sex  用户性别
     * @param age  年龄
     */
    public void userInfoDataUpload(int sex, int age) {
        if (AppWsSDK.getInstance().open_id.equals("")) {
            return;
        }
        /**
         * 转json字符串
         */
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map data = getCommonData(true);
                    data.put("open_id", AppWsSDK.getInstance().open_id);
                    // sex and age are sent as given by AppWsSDK.uploadUserInfoData.
                    data.put("sex", sex);
                    data.put("age", age);


                    try {
                        JSONObject postJson = new JSONObject(data);
                        Log.d(TAG, "userInfoDataUpload postJson " + postJson);

                        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        RequestBody body = RequestBody.create(JSON, postJson.toString());  //json为String类型的json数据
                        Request request = new Request.Builder().url(AppWsSDK.getInstance().URL + "user/info").post(body).build();

                        OkHttpClient okHttpClient = new OkHttpClient();
                        Response response = okHttpClient.newCall(request).execute();
                        if (response.body() != null) {
                            String value = response.body().string();  //获取返回的接口数据
                            Log.d(TAG, "userInfoDataUpload success " + value);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "userInfoDataUpload IOException " + e);
                    }

                }
            }).start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取后台广告策略
     */
    public void adConfig(AppWsSDK.CallBack callBack){
        if (AppWsSDK.getInstance().open_id.equals("")) {
            return;
        }
        /**
         * 转json字符串
         */
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map data = getCommonData(true);
                    data.put("open_id", AppWsSDK.getInstance().open_id);
                    try {
                        JSONObject postJson = new JSONObject(data);

                        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        RequestBody body = RequestBody.create(JSON, postJson.toString());  //json为String类型的json数据
                        // Ad settings come from CONFIG_URL rather than the report URL.
                        Request request = new Request.Builder().url(AppWsSDK.getInstance().CONFIG_URL + "config").post(body).build();

                        OkHttpClient okHttpClient = new OkHttpClient();
                        Response response = okHttpClient.newCall(request).execute();
                        if (response.body() != null) {
                            String value = response.body().string();  //获取返回的接口数据
                            Log.d(TAG, "adConfig success " + value);
                            if(value != null){
                                Map server_data = AppWsSDK.getInstance().parsingServerData(value);
                                // The callback fires only when the reply is a code 200 result
                                // containing interval; after any other reply or an IOException it
                                // is never called.
                                if (!server_data.isEmpty() && null != server_data.get("interval")) {
                                    String interstitial = server_data.get("interval").toString();
                                    Map info = new HashMap();
                                    // The interval is passed on as text under the key
                                    // interstitial; complete runs on this worker thread, so any UI
                                    // work must be posted to the main thread by the callback.
                                    info.put("interstitial",interstitial);
                                    String jsonString = CommonUtils.ObjectTojsonStr(info);
                                    callBack.complete(jsonString);
                                }
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "adConfig IOException " + e);
                    }

                }
            }).start();
        } catch (NullPointerException e) {
            Log.e(TAG, "adConfig NullPointerException " + e);
        }
    }

    /*********************************  各类数据上报需要的通用结构体 *******************************************/


    /**
     * 获取各类数据上报需要的通用结构体
     */
    private Map getCommonData(boolean is_imei) {
        // A fresh map is built on each call, so callers can add request-specific keys without
        // affecting other requests; the OAID and IMEI are read from storage each time.
        Map data = new HashMap();

        data.put("app_id", AppWsSDK.getInstance().app_id);   //游戏包ID
        data.put("agent_pack_id", AppWsSDK.getInstance().agent_pack_id); //产品包ID
        data.put("android_id", AppWsSDK.getInstance().android_id); //设备的ANDROID_ID
        data.put("ua", AppWsSDK.getInstance().ua); //浏览器 userAgent
        data.put("oa_id",AppWsSDK.getInstance().getOaid());//oaid
        // Only the activation report passes false and so leaves imei out.
        if (is_imei) {
            data.put("imei", AppWsSDK.getInstance().getImei()); //imei
        }
        return data;

    }


    /**
     * MD5加密
     */
    private String md5Encrypt(String str) {
        String data = "";
        if (null != str && !str.equals("")) {
            // Hex MD5 of the string's bytes in the platform default charset; null or empty input
            // returns an empty string.
            data = DigestUtils.md5DigestAsHex(str.getBytes());
        }
        return data;

    }

    /*********************************  工具 数据存储，取出方法 *******************************************/
    protected void WriteData(String file_name, int data) {
        // Each file_name is a separate private SharedPreferences file holding one int under key
        // app_ws_sdk; commit writes synchronously before returning.
        SharedPreferences sharedPreferences = AppWsSDK.getInstance().mActivity.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("app_ws_sdk", data);
        editor.commit();
    }

    protected int ReadData(String file_name) {
        SharedPreferences sharedPreferences = AppWsSDK.getInstance().mActivity.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        // Returns 0 when the file or key does not exist yet.
        return sharedPreferences.getInt("app_ws_sdk", 0);
    }
}
