/*
 * Checks how ShareManager.init turns ShareTrace's install parameters into
 * PlatformManager.invity_code, resetting both around each run.
 */
package demo.game;

import cn.net.shoot.sharetracesdk.ShareTrace;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    private String inviteCodeOf(String installParams) {
        PlatformManager.invity_code = "";
        ShareTrace.installParams = installParams;
        ShareManager.init(RuntimeEnvironment.getApplication());
        return PlatformManager.invity_code;
    }

    @After
    public void noInstallParams() {
        ShareTrace.installParams = null;
        PlatformManager.invity_code = "";
    }

    @Test
    public void onlyTheFirstWellFormedCodePairGivesTheInviteCode() {
        // The trimmed input gives ONE from the first of two code pairs; a pair with two equals
        // signs empties the code even when code=ABC follows, as do a bare code key and empty or
        // null input.
        assertEquals("ONE", inviteCodeOf(" code=ONE&code=TWO "));
        assertEquals("", inviteCodeOf("x=1=2&code=ABC"));
        assertEquals("", inviteCodeOf("a=1&code"));
        assertEquals("", inviteCodeOf(""));
        assertEquals("", inviteCodeOf(null));
    }
}
