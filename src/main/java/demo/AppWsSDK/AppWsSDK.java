/*
 * Facade through which the game sends device, login, user, ad and play-time reports to a reporting
 * server and fetches ad settings. init stores the Activity and device identifiers, captures the
 * WebView user agent, starts the play-time clock and sends the activation report. Later calls
 * store their arguments here, then hand off to the DataAcquisition singleton, which reads these
 * public fields back when it builds each request. While PlatformManager.isGreen is 1, every upload
 * method returns before any network work, though identifiers and open_id are still stored. onPause
 * and onDestroy flush play time and the pending ad totals.
 */
package demo.AppWsSDK;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

import demo.Utils.CommonUtils;
import demo.Utils.LogUtil;
import demo.game.PlatformManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AppWsSDK {
    /**
     * Also used as the prefix of DataAcquisition's log tag.
     */
    public static String TAG = "AppWsSDK";

    /**
     * Base for the report endpoints; DataAcquisition appends paths such as open, user,
     * advertising, advertising/info, user/info and game/duration.
     */
    protected String URL = "https://data.report.example/v2/report/";
    /**
     * Base for the ad settings request, to which DataAcquisition appends config.
     */
    protected String CONFIG_URL = "https://data.report.example/v2/advertising/";

    /**
     * Created lazily by getInstance and shared with DataAcquisition, which reads this instance's
     * fields when building requests.
     */
    private static AppWsSDK instance = null;    //单例对象

    protected AppWsSDK() {
    }

    public static AppWsSDK getInstance() {
        if (instance == null)
            instance = new AppWsSDK();
        return instance;
    }

    /**
     * Used as the context for identifier storage, for SharedPreferences and for the user agent
     * lookup, so init must set it before any getter, setter or upload runs.
     */
    public Activity mActivity;
    public String android_id = "";
    public String ua = "";
    /**
     * app_id, agent_pack_id, android_id and ua are copied into every request body by
     * DataAcquisition.getCommonData.
     */
    public int app_id = 0;
    public int agent_pack_id = 0;
    /**
     * Replaced by the agent_id the server returns for a successful activation or IMEI report.
     */
    public String user_channel = "zr";
    /**
     * DataAcquisition skips login, reward, batched ad, play-time, user-info and ad-config requests
     * while this is empty.
     */
    public String open_id = "";
    /**
     * Sent as merge_advertising_platform_id with every ad record.
     */
    protected int aggregationPlatformType = 2; //聚合广告平台类型

    /**
     * 初始化
     * @param activity
     * @param app_id
     * @param agent_pack_id
     * @param android_id
     * @param oa_id
     */
    public void  init(Activity activity, int app_id,int agent_pack_id,String android_id,String oa_id)
    {
        // Stored first because getOaid, setOaid and getUserAgent below all use the Activity.
        mActivity = activity;
        this.app_id = app_id;
        this.agent_pack_id = agent_pack_id;
        this.android_id = android_id;
        // An OAID already in storage wins: a new one is saved only when none is stored, so the
        // first non-null value passed in is kept across later calls.
        if(oa_id != null && getOaid().equals("")){
            setOaid(oa_id);
        }
        // Set before the activation report because getCommonData sends ua with every request.
        ua = getUserAgent();
        Log.d(TAG,"init app_id:" + this.app_id + " agent_pack_id:" + this.agent_pack_id + " android_id:" + this.android_id + " oa_id:" + getOaid()  + " ua:" + ua);
        // Starts the clock that endDuration measures against when the game is paused or destroyed.
        DataAcquisition.getInstance().startDuration(); //游戏时长
        uploadActivationData();//上报激活数据
    }

    /**
     * 上报激活数据
     */
    public void uploadActivationData()
    {
        // Activation is not recorded as done anywhere, so each init call reports it again unless
        // the green flag is set.
        if(isGreenVersion()){ //如果是绿色版本则不上报
            return;
        }
        DataAcquisition.getInstance().activationDataUpload();
    }

    /**
     * @param imeis
     * @param oa_id
     */
    public void uploadImeiData(String imeis,String oa_id)
    {
        // Same keep-first rule as init: the IMEI and OAID are saved only when storage has none,
        // and they are saved even when the report itself is skipped.
        if(imeis != null && getImei().equals("")){
            setImei(imeis);
        }
        if(oa_id != null && getOaid().equals("")){
            setOaid(oa_id);
        }
        Log.d(TAG,"uploadImeiData imeis " + imeis + " oaid:" + oa_id);
        if(isGreenVersion()){ //如果是绿色版本则不上报
            return;
        }
        DataAcquisition.getInstance().imeiDataUpload();
    }

    /**
     * 上报登录数据
     */
    public void uploadLoginData(String open_id)
    {
        // A null open_id keeps the earlier one; a non-null value is stored even in the green
        // version, and it unblocks every later report gated on open_id.
        if(open_id != null){
            this.open_id = open_id;
        }
        if(isGreenVersion()){ //如果是绿色版本则不上报
            return;
        }
        DataAcquisition.getInstance().loginDataUpload();
    }

    /**
     * 上送用户信息
     */
    public void uploadUserInfoData(int sex,int age)
    {
        if(isGreenVersion()){ //如果是绿色版本则不上报
            return;
        }
        DataAcquisition.getInstance().userInfoDataUpload(sex,age);
    }

    // 广告类型定义
    public final int AD_TYPE_REWARD = 1; // 激励广告
    /**
     * Instance constants rather than static ones; DataAcquisition reads them through getInstance
     * when tagging batched ad records.
     */
    public final int AD_TYPE_SPLASH = 2; // 开屏广告
    public final int AD_TYPE_INTERSTITIAL = 3; // 插屏广告
    public final int AD_TYPE_NATIVE = 4; // 原生广告
    public final int AD_TYPE_FULL = 5; // 全屏广告
    public final int AD_TYPE_BANNER = 6;  //banner广告
    /**
     * @param adType 广告类型 激励 reward
     * @param ecpm                 ecpm上报 元
     * @param advertiserId         广告商广告id
     * @param ritPlatformId        广告商id
     * @param ritId                广告位id
     */
    public void uploadRewardAdData( int adType, float ecpm, String advertiserId, int ritPlatformId, String ritId)
    {
        if(isGreenVersion()){ //如果是绿色版本则不上报
            return;
        }
        Log.d(TAG,"上传广告数据 adType: "+ adType + " ecpm:"+ ecpm + " advertiserId:" + advertiserId + " ritPlatformId:" + ritPlatformId + " ritId:" + ritId);
        DataAcquisition.getInstance().rewardAdDataUpload(adType, ecpm, advertiserId,ritPlatformId,ritId);
    }
    /**
     *
     * @param adType 广告类型 暂存其他类型广告相关数据，到一定时机统一上报
     * @param ecpm 元
     */
    public void uploadOtherAdData( int adType, float ecpm)
    {
        if(isGreenVersion()){ //如果是绿色版本则不上报
            return;
        }

        // Only splash, interstitial, native and full-screen values are accumulated; reward and
        // banner types match no case and are dropped, and nothing is sent until checkOtherAdData
        // runs.
        switch (adType)
        {
            case AD_TYPE_SPLASH:
            {
                DataAcquisition.getInstance().addSplashAdData(ecpm);
            }
            break;
            case AD_TYPE_INTERSTITIAL:
            {
                DataAcquisition.getInstance().addInterstitialAdData(ecpm);
            }
            break;
            case AD_TYPE_NATIVE:
            {
                DataAcquisition.getInstance().addNativeAdData(ecpm);
            }
            break;
            case AD_TYPE_FULL:
            {
                DataAcquisition.getInstance().addFullAdData(ecpm);
            }
            break;
        }

    }

    /**
     * 获取广告配置
     */
    public void getAdConfig(CallBack callBack){
        // Not gated by the green check; the callback runs on DataAcquisition's worker thread and
        // only when the server returns an interval.
        DataAcquisition.getInstance().adConfig(callBack);
    }

    public interface CallBack{
        void complete(String jsonString);
    }


    /**
     * 获取系统默认的userAgent
     * @param
     * @return
     */
    private String getUserAgent(){
        String defaultUserAgent = "";
        // WebSettings.getDefaultUserAgent needs API 17; older systems, or a failure there, fall
        // back to the http.agent system property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                defaultUserAgent = WebSettings.getDefaultUserAgent(mActivity);
            } catch (Exception e) {
                Log.d(TAG, "getUserAgent error: " + e);
                defaultUserAgent = System.getProperty("http.agent");
            }
        } else {
            defaultUserAgent = System.getProperty("http.agent");
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = defaultUserAgent.length(); i < length; i++) {
            char c = defaultUserAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 绿色包不能上报数据
     * @return
     */
    private boolean isGreenVersion(){
        return 1 == PlatformManager.isGreen;
    }

    /**********************工具类***************************/

    /**
     * 解析服务器返回数据
     * @param server_value
     * @return
     */
    public Map parsingServerData(String server_value){
        // Returns the server's result object when code is 200, and an empty map when result is
        // absent, code differs, code is missing or the text fails to parse; for example
        // {"code":200,"result":{"agent_id":7}} gives a map with agent_id 7, while {"code":500}
        // gives an empty map, which callers test with isEmpty.
        Map data = new HashMap();
        try {
            Map server_data = CommonUtils.jsonStrToObject(server_value);
            if(200 == Integer.parseInt(server_data.get("code").toString())){
                Map result =(Map)server_data.get("result");
                if(null == result){
                    result = new HashMap();
                }
                return result;
            }
        }catch (Exception e){
            LogUtil.e(TAG, "parsingServerData  Exception: " + e);
            return data;
        }
        return data;
    }


    /**
     * 获取秒级时间戳
     * @param curDate
     * @return
     */
    protected int getSecondTimestampTwo(Date curDate){
        if (null == curDate) {
            return 0;
        }
        // Milliseconds are cut down to whole seconds, so a Date whose getTime is 12345 yields 12;
        // a null Date yields 0.
        String timestamp = String.valueOf(curDate.getTime()/1000);
        return Integer.valueOf(timestamp);
    }


    //当游戏切换到前台时
    public void onResume() {

    }

    //当游戏切换到后台时
    public void onPause() {
        // Ends the current play-time interval, then flushes accumulated ad totals; each step
        // resets its own clock or counters when it reports.
        DataAcquisition.getInstance().endDuration(); //游戏时长
        DataAcquisition.getInstance().checkOtherAdData(); //其他广告数据
    }

    //当游戏退出并销毁时
    public void onDestroy() {
        DataAcquisition.getInstance().endDuration(); //游戏时长
        DataAcquisition.getInstance().checkOtherAdData(); //其他广告数据
    }

    /**
     * 保存imei
     * @param imei
     */
    public void setImei(String imei){
        try {
            // Stored under key app_ws_sdk_imei through DataStorageUtils with the Activity as
            // context; failures are only logged.
            DataStorageUtils.put(mActivity,"app_ws_sdk_imei",imei);
        }catch (Exception e){
            Log.e(TAG,"setImei error " + e);
        }
    }

    /**
     * 读取imei
     * @return
     */
    public String getImei(){
        try {
            // Returns an empty string when nothing is stored or the read fails, which is what the
            // keep-first checks in init and uploadImeiData test for.
            return (String)DataStorageUtils.get(mActivity, "app_ws_sdk_imei","");
        }catch (Exception e){
            Log.e(TAG,"getImei error " + e);
            return "";
        }
    }

    /**
     * 保存oaid
     * @param oaid
     */
    public void setOaid(String oaid){
        try {
            DataStorageUtils.put(mActivity,"app_ws_sdk_oaid",oaid);
        }catch (Exception e){
            Log.e(TAG,"setOaid error " + e);
        }
    }

    /**
     * 获取oaid
     * @return
     */
    public String getOaid(){
        try {
            // Same as getImei for key app_ws_sdk_oaid; an empty string means no OAID is stored
            // yet.
            return (String)DataStorageUtils.get(mActivity, "app_ws_sdk_oaid","");
        }catch (Exception e){
            Log.e(TAG,"getOaid error " + e);
            return "";
        }
    }


}
