/*
 * Starts the app with install parameters on the ShareTrace class and checks the invite code, the
 * channel before and after activation, and what a pause sends after ten seconds of play.
 */
package demo;

import cn.net.shoot.sharetracesdk.ShareTrace;

import demo.game.PlatformManager;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @BeforeClass
    public static void installParams() {
        // Set before the class runs, so ShareManager.init in MyApplication.onCreate reads code=XYZ
        // at each start.
        ShareTrace.installParams = "a=1&code=XYZ";
    }

    @AfterClass
    public static void noInstallParams() {
        // Cleared after the class so later test classes start with no invite code.
        ShareTrace.installParams = null;
        PlatformManager.invity_code = "";
    }

    @Test
    public void startKeepsInviteCodeAndActivationGivesTheChannel() throws Exception {
        assertEquals("XYZ", PlatformManager.invity_code);
        // Before activation the channel is zr; the open reply later changes it to 27.
        assertEquals("zr", PlatformManager.userChannel());

        PlatformManager.showSplashAd();
        JSONObject open = new JSONObject(server.await("open"));
        assertEquals(ANDROID_ID, open.getString("android_id"));
        assertEquals(5, open.getInt("app_id"));
        // The channel arrives from the open reply on another thread, so it is polled.
        until(() -> "27".equals(PlatformManager.userChannel()));
    }

    @Test
    public void pauseAfterFiveSecondsOfPlaySendsPlayTimeAndBatchedAds() throws Exception {
        PlatformManager.initPlatformSDK("");
        PlatformManager.showSplashAd();
        login();
        PlatformManager.showInteractionAd("");
        // Ten seconds passes the five-second minimum, so game/duration is sent with at least 10.
        playedFor(10);

        controller.pause();
        // The pause is also forwarded to the game's JS.
        assertTrue(ExportJavaFunction.received().contains("PlatformManager.onApplicationPause()"));
        assertTrue(new JSONObject(server.await("game/duration")).getInt("duration") >= 10);
        JSONArray ads = new JSONObject(server.await("advertising/info")).getJSONArray("data");
        // The interstitial from showInteractionAd is the second record, counted once with ecpm
        // 1.5.
        assertEquals(2, ads.getJSONObject(0).getInt("advertiser_type"));
        assertEquals(3, ads.getJSONObject(1).getInt("advertiser_type"));
        assertEquals(1.5, ads.getJSONObject(1).getDouble("ecpm"), 0.001);
        assertEquals(1, ads.getJSONObject(1).getInt("advertiser_cnt"));
    }
}
