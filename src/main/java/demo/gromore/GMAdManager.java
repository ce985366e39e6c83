/*
 * Shows each ad kind through GroMore on the UI thread and passes each shown ad's ecpm on to
 * AppWsSDK. The splash uses the activity it is given; every other kind uses
 * MainActivity.m_mainActivity. Banner and native ads are kept in static fields: a second show
 * keeps the ad that is up, and hide destroys it and clears the field. These fields are only read
 * and written inside runOnUiThread, so shows and hides run one after another on that thread.
 * Full-screen and reward videos answer their CallBack from onClose or onError.
 */
package demo.gromore;

import android.app.Activity;

import demo.AppWsSDK.AppWsSDK;
import demo.MainActivity;
import demo.Utils.LogUtil;
import demo.game.SDKConfig;

import gromore.GroMore;

/**
 * Shows the ads through GroMore with the ad units of SDKConfig, on the UI thread, and hands each
 * shown ad's ecpm on to the reports of AppWsSDK.
 */
public class GMAdManager {
    private static final String TAG = "GMAdManager";
    /**
     * null while no banner is up.
     */
    private static GroMore.Ad bannerAd;
    private static GroMore.Ad nativeAd;

    public interface CallBack {
        void onPlayComplete(String data);
    }

    public static void showSplashAd(final Activity activity) {
        // Runs on the passed activity, so it does not rely on MainActivity.m_mainActivity being
        // set.
        activity.runOnUiThread(() -> GroMore.show(activity, GroMore.SPLASH, SDKConfig.gm_splashId,
                new Reported(AppWsSDK.getInstance().AD_TYPE_SPLASH)));
    }

    public static void showBannerAd() {
        // Only the first unit id in gm_bannerId is used; the same holds for the native,
        // interstitial and full-video arrays.
        MainActivity.m_mainActivity.runOnUiThread(() -> bannerAd = keep(bannerAd, GroMore.BANNER,
                SDKConfig.gm_bannerId[0], AppWsSDK.getInstance().AD_TYPE_BANNER));
    }

    public static void hideBannerAd() {
        MainActivity.m_mainActivity.runOnUiThread(() -> bannerAd = remove(bannerAd));
    }

    public static void showNativeAd() {
        MainActivity.m_mainActivity.runOnUiThread(() -> nativeAd = keep(nativeAd, GroMore.NATIVE,
                SDKConfig.gm_nativeId[0], AppWsSDK.getInstance().AD_TYPE_NATIVE));
    }

    public static void hideNativeAd() {
        MainActivity.m_mainActivity.runOnUiThread(() -> nativeAd = remove(nativeAd));
    }

    /**
     * A banner or native ad stays up until hidden, so one that is up is not shown again.
     */
    private static GroMore.Ad keep(GroMore.Ad shown, String kind, String unitId, int adType) {
        // An ad that is up is returned unchanged; otherwise the result of GroMore.show becomes the
        // stored ad, and a null result lets the next call try again.
        return shown != null ? shown : GroMore.show(MainActivity.m_mainActivity, kind, unitId, new Reported(adType));
    }

    private static GroMore.Ad remove(GroMore.Ad shown) {
        if (shown != null) {
            shown.destroy();
        }
        // Always null, so the caller clears its field in the same assignment; with no ad up
        // nothing is destroyed.
        return null;
    }

    public static void showInterstitialAd() {
        final Activity activity = MainActivity.m_mainActivity;
        activity.runOnUiThread(() -> GroMore.show(activity, GroMore.INTERSTITIAL, SDKConfig.gm_interstitialId[0],
                new Reported(AppWsSDK.getInstance().AD_TYPE_INTERSTITIAL)));
    }

    /**
     * callBack gets "success" when the video completes, else "fail".
     */
    public static void showFullVideoAd(final CallBack callBack) {
        final Activity activity = MainActivity.m_mainActivity;
        activity.runOnUiThread(() -> GroMore.show(activity, GroMore.FULL_VIDEO, SDKConfig.gm_fullVideoId[0],
                new Reported(AppWsSDK.getInstance().AD_TYPE_FULL) {
                    // Set by onComplete; closing without onComplete answers "fail".
                    private boolean completed;

                    @Override
                    public void onComplete() {
                        completed = true;
                    }

                    @Override
                    public void onClose() {
                        callBack.onPlayComplete(completed ? "success" : "fail");
                    }

                    @Override
                    public void onError(int code, String message) {
                        // super logs the error; the caller is still answered, so the game gets a
                        // result when no video plays.
                        super.onError(code, message);
                        callBack.onPlayComplete("fail");
                    }
                }));
    }

    /**
     * callBack gets {"type":"success","ecpm":"<ecpm>"} when the video rewards, else {"type":"fail"}.
     * Each shown reward ad is reported at once.
     */
    public static void showRewardVideoAd(final String advertisementId, final CallBack callBack) {
        final Activity activity = MainActivity.m_mainActivity;
        activity.runOnUiThread(() -> GroMore.show(activity, GroMore.REWARD_VIDEO, advertisementId, new GroMore.Listener() {
            // ecpm from onShow, echoed in the success reply; stays 0.0 if onClose comes without
            // onShow.
            private float shownEcpm;
            private boolean rewarded;

            @Override
            public void onShow(float ecpm, String networkName, int networkId) {
                shownEcpm = ecpm;
                AppWsSDK sdk = AppWsSDK.getInstance();
                // Reward ads bypass Reported and go to uploadRewardAdData with network and unit
                // id, at show time, whether or not a reward follows.
                sdk.uploadRewardAdData(sdk.AD_TYPE_REWARD, ecpm, networkName, networkId, advertisementId);
            }

            @Override
            public void onReward() {
                rewarded = true;
            }

            @Override
            public void onClose() {
                // Float concatenation prints 2.5f as "2.5" and 3f as "3.0", giving e.g.
                // {"type":"success","ecpm":"2.5"}.
                callBack.onPlayComplete(rewarded ? "{\"type\":\"success\",\"ecpm\":\"" + shownEcpm + "\"}" : "{\"type\":\"fail\"}");
            }

            @Override
            public void onError(int code, String message) {
                LogUtil.e(TAG, "reward ad " + advertisementId + " error " + code + " " + message);
                callBack.onPlayComplete("{\"type\":\"fail\"}");
            }
        }));
    }

    /**
     * Hands a shown splash, interstitial, native or full-screen ad's ecpm on to the batched reports;
     * AppWsSDK drops the other types.
     */
    private static class Reported implements GroMore.Listener {
        /**
         * The AppWsSDK type constant under which this ad's ecpm is reported.
         */
        private final int adType;

        Reported(int adType) {
            this.adType = adType;
        }

        @Override
        public void onShow(float ecpm, String networkName, int networkId) {
            // The ecpm is passed as is; AppWsSDK decides what to count.
            AppWsSDK.getInstance().uploadOtherAdData(adType, ecpm);
        }

        @Override
        public void onError(int code, String message) {
            LogUtil.e(TAG, "ad type " + adType + " error " + code + " " + message);
        }
    }
}
