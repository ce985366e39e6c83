/*
 * Holds the project, channel, ad-unit and analytics identifiers that PlatformManager and the SDK
 * setup code read. The fields are public static and not final, so any code can overwrite them at
 * runtime.
 */
package demo.game;

public class SDKConfig {

    //项目标识
    public static String game = "BWMM";
    //微信游戏ID
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    public static String WX_GAME = "BWMMA";
    //项目ID；上传数据
    public static int appId = 5;
    //渠道标识
    public static int agentPackId = 27;
    //终端
    public static int os = 0;


    //穿山甲
    public static String tt_splash_appId = "YOUR_TT_SPLASH_APP_ID";
    public static String tt_splash_adnId = "YOUR_TT_SPLASH_ADN_ID";
    public static String gm_splashId = "YOUR_GM_SPLASH_ID";
    public static String gm_appId = "YOUR_GM_APP_ID";
    /**
     * The ad-unit arrays each hold three ids.
     */
    public static String[] gm_rewardId = {"YOUR_GM_REWARD_ID_1", "YOUR_GM_REWARD_ID_2", "YOUR_GM_REWARD_ID_3"};
    public static String[] gm_fullVideoId = {"YOUR_GM_FULL_VIDEO_ID_1", "YOUR_GM_FULL_VIDEO_ID_2", "YOUR_GM_FULL_VIDEO_ID_3"};
    public static String[] gm_interstitialId = {"YOUR_GM_INTERSTITIAL_ID_1", "YOUR_GM_INTERSTITIAL_ID_2", "YOUR_GM_INTERSTITIAL_ID_3"};
    public static String[] gm_nativeId = {"YOUR_GM_NATIVE_ID_1", "YOUR_GM_NATIVE_ID_2", "YOUR_GM_NATIVE_ID_3"};
    public static String[] gm_bannerId = {""};


    // 友盟统计
    public static String ym_key = "YOUR_UMENG_APP_KEY";
    public static String ym_push_secret = "";

    //热云配置
    public static String ry_mobdna_oid = "YOUR_MOBDNA_OID";
    public static String ry_mobdna_appkey = "YOUR_MOBDNA_APP_KEY";

    public static String yd_id = "YOUR_YD_ID";
    public static String yd_productNumber = "YOUR_YD_PRODUCT_NUMBER";


}
