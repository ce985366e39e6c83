/*
 * Sends device risk checks to two optional back ends chosen by the static flags ydStatus and
 * ryMobdnaStatus; with the values as set, only the MobDNA path runs. init must come before check,
 * because it starts each enabled SDK, and MobDNA keeps the device id its SDK reports. Each check
 * builds a map from GameUpload and SDKConfig values plus a random trace id. It encrypts the map's
 * JSON with HttpData and posts it on a new thread to an endpoint under GameUpload's URL. The
 * decrypted reply, or null on failure, goes to a CallBack.
 */
package demo.game;

import android.content.Context;
import android.util.Log;

import com.netease.mobsec.GetTokenCallback;
import com.netease.mobsec.InitCallback;
import com.netease.mobsec.WatchMan;
import com.netease.mobsec.WatchManConf;
import com.reyun.mobdna.MobMain;
import com.reyun.mobdna.Models;
import com.reyun.mobdna.RyInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AntiCheating {
    public static String TAG = "AntiCheating";
    /**
     * Only the value 1 enables a back end; any other value counts as off.
     */
    private static int ydStatus = 0;// 0 关闭 1 开启
    private static int ryMobdnaStatus = 1;// 0 关闭 1 开启

    public static void init(Context context) {
        if (1 == ydStatus) {
            YiDun.getInstance().init(context, SDKConfig.yd_productNumber, SDKConfig.yd_id);
        }
        if (1 == ryMobdnaStatus) {
            // Appending "" turns agentPackId into the String the SDK init expects.
            MobDNA.getInstance().init(context, SDKConfig.agentPackId + "", SDKConfig.ry_mobdna_oid, SDKConfig.ry_mobdna_appkey);
        }
    }

    /**
     * @param type 检测场景，例如 login 游戏登录
     */
    public static void check(String type) {
        if (1 == ydStatus) {
            YiDun.getInstance().check(type);
        }
        if (1 == ryMobdnaStatus) {
            MobDNA.getInstance().check(type);
        }
    }

    private static class MobDNA {
        private static MobDNA instance;
        public String TAG = AntiCheating.TAG + "_MobDNA";
        public String deviceId = "";

        /**
         * Created lazily on first use. init and check share this instance, so the deviceId stored
         * during init reaches later uploads.
         */
        public static MobDNA getInstance() {
            if (instance == null) {
                instance = new MobDNA();
            }
            return instance;
        }

        public void init(Context context, String packId, String ry_mobdna_oid, String ry_mobdna_appkey) {
            // MyCallback receives the device id later. Until then deviceId stays "" and uploads
            // send an empty rdid.
            MobMain.getInstance().init(context, packId, ry_mobdna_oid, ry_mobdna_appkey, new MyCallback());
            Models.cc();
        }

        /**
         * The server reply is only logged; nothing else acts on it.
         */
        public void check(final String type) {
            uploadCheckData(new CallBack() {
                @Override
                public void func(String arg) {
                    Log.d(TAG, "check success => type:" + type + " arg:" + arg);
                }
            });
        }

        private void uploadCheckData(CallBack callBack) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh UUID per upload goes out as traceid.
                        UUID uuid = UUID.randomUUID();
                        Map dataMap = new HashMap();
                        dataMap.put("data_game", GameUpload.getInstance().game());
                        dataMap.put("config_game", SDKConfig.WX_GAME);
                        dataMap.put("os", GameUpload.getInstance().os());
                        dataMap.put("channel", GameUpload.getInstance().user_channel());
                        dataMap.put("user_id", GameUpload.getInstance().unionid());
                        dataMap.put("rdid", deviceId);
                        dataMap.put("traceid", uuid.toString());
                        try {
                            OkHttpClient client = new OkHttpClient();
                            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                            JSONObject postJson = new JSONObject(dataMap);
                            Log.d(TAG, "uploadCheckData postJson => " + postJson);
                            // The body is the HttpData-encrypted form of the JSON text, even
                            // though the media type says JSON.
                            RequestBody requestBody = RequestBody.create(JSON, HttpData.postNetEncryptData(postJson.toString()));
                            Request request = new Request.Builder().url(GameUpload.getInstance().URL + "reyunCheck").post(requestBody).build();
                            Response response = client.newCall(request).execute();
                            // With a null body the callback is never invoked.
                            if (response.body() != null) {
                                String res = HttpData.getNetDecryptData(response.body().string());
                                Log.d(TAG, "uploadCheckData success data=> " + res);
                                callBack.func(res);
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "uploadCheckData  IOException=> " + e);
                            // Network errors and any other exception both end with callback null.
                            callBack.func(null);
                        } catch (Exception e) {
                            Log.e(TAG, "uploadCheckData  Exception=> " + e);
                            callBack.func(null);
                        }
                    }
                }).start();
            } catch (NullPointerException e) {
                // Exceptions thrown inside run are handled there. This catch only covers building
                // and starting the thread.
                callBack.func(null);
            }
        }

        private class MyCallback implements RyInterface {
            @Override
            public void callback(String deviceId) {
                // A null id is ignored, so the previous value, initially "", is kept.
                if (deviceId != null) {
                    MobDNA.this.deviceId = deviceId;
                }
                Log.d(TAG, "init success deviceID:" + deviceId);
            }
        }

    }


    private static class YiDun {
        private static YiDun instance;
        public String TAG = AntiCheating.TAG + "_YiDun";
        public String mProductNumber = "";
        public String mServiceId = "";

        public static YiDun getInstance() {
            if (instance == null) {
                instance = new YiDun();
            }
            return instance;
        }

        public void init(Context context, String productNumber, String businessId) {
            mProductNumber = productNumber;
            mServiceId = businessId;
            // APK collection on, sensor collection off.
            final WatchManConf conf = new WatchManConf();
            conf.setCollectApk(true);
            conf.setCollectSensor(false);
            // The init result is only logged; check does not wait for it.
            WatchMan.init(context, mProductNumber, conf, new InitCallback() {
                @Override
                public void onResult(int code, String msg) {
                    Log.d(TAG, "init OnResult , code = " + code + " msg = " + msg);
                }
            });
        }

        public void check(final String type) {
            // Senior collection is switched on for the getToken call and off again as soon as
            // getToken returns.
            WatchMan.setSeniorCollectStatus(true);
            WatchMan.getToken(new GetTokenCallback() {
                @Override
                public void onResult(int code, String msg, String token) {
                    // uploadCheckData reads only token and activityid from this map; it fetches
                    // openid from GameUpload itself.
                    Map argMap = new HashMap();
                    argMap.put("token", token);
                    argMap.put("activityid", type);
                    argMap.put("openid", GameUpload.getInstance().unionid());
                    uploadCheckData(argMap, new CallBack() {
                        @Override
                        public void func(String arg) {
                            Log.d(TAG, "check success => type:" + type + " arg:" + arg);
                            // Only login checks with a non-null reply are parsed, and user_status
                            // is read as an integer.
                            if (type.equals("login") && arg != null) {
                                Map data_map = HttpData.parsingServerData(arg);
                                if (!data_map.isEmpty() && data_map.get("user_status") != null) {
                                    Integer.parseInt(data_map.get("user_status").toString());
                                }
                            }

                        }
                    });
                }
            });
            WatchMan.setSeniorCollectStatus(false);
        }


        /**
         * businessid comes from mServiceId, which is set in init. The endpoint is URL +
         * "ntesCheck".
         */
        private void uploadCheckData(Map mapData, CallBack callback) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpClient client = new OkHttpClient();
                        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        UUID uuid = UUID.randomUUID();
                        Map dataMap = new HashMap();
                        dataMap.put("game", GameUpload.getInstance().game());
                        dataMap.put("channel", GameUpload.getInstance().user_channel());
                        dataMap.put("os", GameUpload.getInstance().os());
                        dataMap.put("openid", GameUpload.getInstance().unionid());
                        dataMap.put("config_game", SDKConfig.WX_GAME);
                        dataMap.put("businessid", mServiceId);
                        dataMap.put("token", mapData.get("token"));
                        dataMap.put("activityid", mapData.get("activityid"));
                        dataMap.put("traceid", uuid.toString());
                        try {

                            JSONObject postJson = new JSONObject(dataMap);
                            Log.d(TAG, "uploadCheckData postJson " + postJson);
                            RequestBody requestBody = RequestBody.create(JSON, HttpData.postNetEncryptData(postJson.toString()));
                            Request request = new Request.Builder().url(GameUpload.getInstance().URL + "ntesCheck").post(requestBody).build();
                            Response response = client.newCall(request).execute();
                            if (response.body() != null) {
                                String res = HttpData.getNetDecryptData(response.body().string());
                                Log.d(TAG, "uploadCheckData success data => " + res);
                                callback.func(res);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.func(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.func(null);
                        }
                    }
                }).start();
            } catch (NullPointerException e) {
                e.printStackTrace();
                callback.func(null);
            }
        }

    }

    /**
     * Receives the decrypted server reply, or null when the upload failed.
     */
    public interface CallBack {
        void func(String arg);
    }
}
