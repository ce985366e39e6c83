/*
 * Runs once at process start, before any activity. It keeps the Application in a static for
 * getApplication, starts Umeng statistics with the channel taken from SDKConfig.agentPackId, and
 * then initialises ShareManager.
 */
package demo;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

import demo.game.SDKConfig;
import demo.game.ShareManager;

public class MyApplication extends Application {
    private static MyApplication application;

    public static MyApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // 友盟统计
        String channel = String.valueOf(SDKConfig.agentPackId);
        UMConfigure.preInit(this, SDKConfig.ym_key, channel);
        UMConfigure.init(this, SDKConfig.ym_key, channel, UMConfigure.DEVICE_TYPE_PHONE, SDKConfig.ym_push_secret);
        // 安装来源参数(邀请码)
        ShareManager.init(this);
    }
}
