/*
 * Tests GameUpload through PlatformManager and the test server: a WeChat login kept across a
 * restart, game calls answered under their own names, and an empty answer when offline or when a
 * request fails.
 */
package demo.game;

import android.content.Context;
import android.net.ConnectivityManager;

import demo.AppTest;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameUploadTest extends AppTest {

    @Test
    public void wxLoginIsKeptForCheckLoginAfterAFreshStart() throws Exception {
        PlatformManager.checkLogin("");
        // Before any login the store is empty, so checkLogin answers "".
        assertEquals("", ExportJavaFunction.await("checkLogin"));
        // Set only for this login so the request carries it, and reset right after so other tests
        // send none.
        PlatformManager.invity_code = "INV9";

        String reply = login();
        PlatformManager.invity_code = "";
        JSONObject sent = new JSONObject(server.await("login"));
        assertEquals("INV9", sent.getString("invity_code"));
        assertEquals("BWMMA", sent.getString("config_game"));
        // The test server derives the openid from the auth code it was sent, e.g. code c gives
        // openid_c.
        String openid = "openid_" + sent.getString("code");
        assertEquals(openid, new JSONObject(reply).getJSONObject("result").getString("openid"));
        assertEquals(openid, new JSONObject(server.await("user")).getString("open_id"));
        assertNotNull(server.await("reyunCheck"));

        // freshStart drops the singletons but keeps storage, so checkLogin must restore the openid
        // from the saved reply and report the user a second time.
        freshStart();
        ExportJavaFunction.clear();
        PlatformManager.checkLogin("");
        assertEquals(reply, ExportJavaFunction.await("checkLogin"));
        assertEquals(openid, GameUpload.getInstance().openid());
        assertEquals(2, server.await("user", 2).size());
    }

    @Test
    public void gameCallIsAnsweredUnderItsOwnName() throws Exception {
        login();
        // The url field picks the endpoint and is not posted; page goes out with the common game
        // and openid fields.
        PlatformManager.lootList("{\"url\":\"lootList\",\"page\":2}");
        JSONObject sent = new JSONObject(server.await("lootList"));
        assertEquals(2, sent.getInt("page"));
        assertEquals("BWMM", sent.getString("game"));
        assertEquals(GameUpload.getInstance().openid(), sent.getString("openid"));
        JSONObject reply = new JSONObject(ExportJavaFunction.await("lootList"));
        assertEquals(2, reply.getJSONObject("result").getInt("page"));

        PlatformManager.uploadYiDun("{\"url\":\"yidun\"}");
        server.await("yidun");
        PlatformManager.cashInfo("{\"url\":\"cashInfo\"}");
        // cashInfo is awaited so the yidun reply has had time to arrive before the JS answers are
        // checked.
        ExportJavaFunction.await("cashInfo");
        for (String entry : ExportJavaFunction.received()) {
            assertTrue(entry, !entry.startsWith("uploadYiDun="));
        }
    }

    @Test
    public void offlineWxLoginAnswersEmptyAndShowsAToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, wxLogin answers "" and shows a toast without posting login.
        shadowOf(cm).setActiveNetworkInfo(null);
        PlatformManager.wxLogin("");
        assertEquals("", ExportJavaFunction.await("wxLogin"));
        assertEquals("网络连接错误!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.await("login", 0).size());
    }

    @Test
    public void failingRequestsAnswerEmpty() throws Exception {
        // A failing login leaves openid empty; both calls answer "".
        server.failing.add("login");
        server.failing.add("cashInfo");
        PlatformManager.wxLogin("");
        assertEquals("", ExportJavaFunction.await("wxLogin"));
        assertEquals("", GameUpload.getInstance().openid());
        PlatformManager.cashInfo("{\"url\":\"cashInfo\"}");
        assertEquals("", ExportJavaFunction.await("cashInfo"));
    }
}
