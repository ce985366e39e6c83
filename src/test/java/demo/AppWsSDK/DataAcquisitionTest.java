/*
 * Tests the batched reports through the test server: that the IMEI report goes out once, which ad
 * records a pause sends, that nothing is sent before login, and how server replies are read.
 */
package demo.AppWsSDK;

import demo.AppTest;
import demo.game.PlatformManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DataAcquisitionTest extends AppTest {

    @Test
    public void imeiReportIsSentOnce() throws Exception {
        PlatformManager.showSplashAd();
        assertEquals(2, server.await("open", 2).size());
        // The stored activation_imei flag must reach 2 before the IMEI is reported again.
        until(() -> DataAcquisition.getInstance().ReadData("activation_imei") == 2);
        // A second IMEI upload is still kept locally, but the open count stays at 2, so no further
        // request goes out.
        AppWsSDK.getInstance().uploadImeiData("860000000000001", null);
        assertEquals("860000000000001", AppWsSDK.getInstance().getImei());
        assertEquals(2, server.await("open", 0).size());
    }

    @Test
    public void pauseBatchesOnlyPositiveEcpmAndNoPlayTimeUnderFiveSeconds() throws Exception {
        PlatformManager.showSplashAd();
        login();
        AppWsSDK sdk = AppWsSDK.getInstance();
        // A zero or negative ecpm is not counted, so the native record carries only the 2.5 ad,
        // with advertiser_cnt 1, and no third record exists.
        sdk.uploadOtherAdData(sdk.AD_TYPE_NATIVE, 0f);
        sdk.uploadOtherAdData(sdk.AD_TYPE_NATIVE, -1f);
        sdk.uploadOtherAdData(sdk.AD_TYPE_NATIVE, 2.5f);
        sdk.uploadOtherAdData(sdk.AD_TYPE_BANNER, 3f);
        // Three seconds is under the five-second minimum, so the pause sends no game/duration.
        playedFor(3);
        controller.pause();
        JSONArray ads = new JSONObject(server.await("advertising/info")).getJSONArray("data");
        assertEquals(2, ads.getJSONObject(0).getInt("advertiser_type"));
        assertEquals(4, ads.getJSONObject(1).getInt("advertiser_type"));
        assertEquals(1, ads.getJSONObject(1).getInt("advertiser_cnt"));
        assertEquals(2.5, ads.getJSONObject(1).getDouble("ecpm"), 0.001);
        assertTrue(ads.isNull(2));
        assertEquals(0, server.await("game/duration", 0).size());
    }

    @Test
    public void nothingIsSentWithoutAnOpenId() throws Exception {
        PlatformManager.showSplashAd();
        server.await("open", 2);
        AppWsSDK sdk = AppWsSDK.getInstance();
        // Ads, reward ads, user info and thirty seconds of play all stay unsent without an openid;
        // only the two open requests reach the server.
        sdk.uploadOtherAdData(sdk.AD_TYPE_INTERSTITIAL, 2f);
        sdk.uploadRewardAdData(sdk.AD_TYPE_REWARD, 2f, "net", 1, "unit");
        sdk.uploadUserInfoData(1, 20);
        playedFor(30);
        controller.pause();
        Thread.sleep(200);
        assertEquals(2, server.server.getRequestCount());
    }

    @Test
    public void serverDataIsTheResultOfCode200Only() {
        AppWsSDK sdk = AppWsSDK.getInstance();
        // Only code 200 with a result object gives a map; another code or a missing result gives
        // an empty one.
        assertEquals("9", sdk.parsingServerData("{\"code\":200,\"result\":{\"agent_id\":\"9\"}}").get("agent_id"));
        assertTrue(sdk.parsingServerData("{\"code\":500,\"result\":{\"agent_id\":\"9\"}}").isEmpty());
        assertTrue(sdk.parsingServerData("{\"code\":200}").isEmpty());
    }
}
