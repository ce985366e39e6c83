/*
 * Checks that AntiCheating.check posts reyunCheck with the Android id as rdid, the BWMMA game
 * config and the zr channel.
 */
package demo.game;

import demo.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AntiCheatingTest extends AppTest {

    @Test
    public void checkPostsReyunCheckWithTheMobDnaDeviceId() throws Exception {
        AntiCheating.init(activity);
        // No login or activation has run, so the channel is still the default zr.
        AntiCheating.check("login");
        JSONObject check = new JSONObject(server.await("reyunCheck"));
        assertEquals(ANDROID_ID, check.getString("rdid"));
        assertEquals("BWMMA", check.getString("config_game"));
        assertEquals("zr", check.getString("channel"));
    }
}
