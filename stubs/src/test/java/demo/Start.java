package demo;

import android.provider.Settings;

import cn.net.shoot.sharetracesdk.ShareTrace;

import demo.AppWsSDK.StandInServer;
import demo.game.PlatformManager;

import layaair.game.browser.ExportJavaFunction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches MyApplication and MainActivity under Robolectric, the app's Android host, with
 * the stand-in server on 127.0.0.1, does what the game's JS does first (initPlatformSDK, then
 * showSplashAd), and prints the app's log and what JS received. -Dsharetrace.params=... sets the
 * install's ShareTrace parameters, e.g. "code=ABC".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void installParams() {
        ShareTrace.installParams = System.getProperty("sharetrace.params");
    }

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a3f9c0e7b21d864");
        Robolectric.buildActivity(MainActivity.class).setup();
        server.pointApp();

        PlatformManager.initPlatformSDK("");
        PlatformManager.showSplashAd();
        server.await("open", 2);
        Thread.sleep(500);
        server.stop();

        System.out.println("---- app log ----");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.type + "/" + item.tag + ": " + item.msg);
        }
        System.out.println("---- JS received ----");
        for (String entry : ExportJavaFunction.received()) {
            System.out.println(entry);
        }
    }
}
