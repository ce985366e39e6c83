package demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;

import demo.AppWsSDK.AppWsSDK;
import demo.Utils.CommonUtils;
import demo.Utils.DownloadUtils;
import demo.Utils.LogUtil;
import demo.game.AntiCheating;
import demo.game.PlatformManager;
import demo.game.SDKConfig;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    public static MainActivity m_mainActivity;
    /**
     * Set by DownloadUtils while it waits for the storage permission or the install-sources setting.
     */
    public static DownloadUtils mDownloadUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_mainActivity = this;
        JSBridge.mMainActivity = this;
        // The game view of the engine is drawn here; the ads put their views on top.
        setContentView(new FrameLayout(this));
    }

    /**
     * Called from PlatformManager.showSplashAd: starts the reports and the anti-cheat SDKs.
     */
    public void initData() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // No OAID SDK is bundled, so the oaid can't be read.
        AppWsSDK.getInstance().init(this, SDKConfig.appId, SDKConfig.agentPackId, androidId, null);
        AppWsSDK.getInstance().uploadImeiData(getImei(), null);
        AntiCheating.init(this);
    }

    /**
     * The IMEI, or null when the app may not read it.
     */
    private String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from API 26; older devices give the IMEI as the device id.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
        } catch (SecurityException e) {
            LogUtil.e(TAG, "getImei " + e);
            return null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformManager.appPause();
        AppWsSDK.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformManager.appResume();
        AppWsSDK.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppWsSDK.getInstance().onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CommonUtils.Code_PERMISSION && mDownloadUtils != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mDownloadUtils.startDownloadApk();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CommonUtils.Code_INSTALLPACKAGES && mDownloadUtils != null) {
            mDownloadUtils.InstallPackageAPI28(this);
        }
    }
}
