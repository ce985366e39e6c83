/*
 * Checks PlatformManager's ad calls from the outside: the JS replies, the advertising report the
 * server receives, and the views added to the activity's content.
 */
package demo.gromore;

import android.view.ViewGroup;

import demo.AppTest;
import demo.game.PlatformManager;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GMAdManagerTest extends AppTest {

    @Test
    public void rewardVideoAnswersItsEcpmAndIsReportedAtOnce() throws Exception {
        // A rewarded video answers success with its ecpm as the string "1.5", and the report
        // carries the unit id, type 1, count 1 and the same ecpm as a number.
        login();
        PlatformManager.showVideoAd("reward-unit-7", "");
        JSONObject reply = new JSONObject(ExportJavaFunction.await("showVideoAd"));
        assertEquals("success", reply.getString("type"));
        assertEquals("1.5", reply.getString("ecpm"));
        JSONObject report = new JSONObject(server.await("advertising"));
        assertEquals(1, report.getInt("advertiser_type"));
        assertEquals(1, report.getInt("advertiser_cnt"));
        assertEquals("reward-unit-7", report.getString("advertiser_id"));
        assertEquals(1.5, report.getDouble("ecpm"), 0.001);
    }

    @Test
    public void fullVideoCompletesAndEmptyUnitFails() throws Exception {
        PlatformManager.showFullVideoAd("");
        assertEquals("success", ExportJavaFunction.await("showFullVideoAd"));
        // An empty unit id must answer fail, with no ecpm.
        ExportJavaFunction.clear();
        PlatformManager.showVideoAd("", "");
        assertEquals("{\"type\":\"fail\"}", ExportJavaFunction.await("showVideoAd"));
    }

    @Test
    public void nativeAdShowsUntilHiddenAndTheEmptyBannerUnitShowsNothing() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int views = content.getChildCount();
        // With an empty argument, the banner adds no view, while the native ad adds one child to
        // the content view and hideNativeAd removes it again.
        PlatformManager.showBannerAd("");
        assertEquals(views, content.getChildCount());
        PlatformManager.showNativeAd("");
        assertEquals(views + 1, content.getChildCount());
        PlatformManager.hideNativeAd("");
        assertEquals(views, content.getChildCount());
    }
}
