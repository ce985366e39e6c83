package demo;

import android.provider.Settings;

import demo.AppWsSDK.AppWsSDK;
import demo.AppWsSDK.DataAcquisition;
import demo.AppWsSDK.StandInServer;
import demo.game.GameUpload;
import demo.game.PlatformManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import layaair.game.browser.ExportJavaFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as a device would (MyApplication, then MainActivity) with the singletons of an
 * earlier test dropped and the base URLs on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String ANDROID_ID = "a1b2c3d4e5f60718";
    protected final StandInServer server = new StandInServer();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        server.start();
        PlatformManager.isGreen = 0;
        setStatic(PlatformManager.class, "isInit", false);
        ExportJavaFunction.clear();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        freshStart();
    }

    /** A new process: the singletons are gone, storage stays. */
    protected void freshStart() throws Exception {
        setStatic(AppWsSDK.class, "instance", null);
        setStatic(DataAcquisition.class, "instance", null);
        setStatic(GameUpload.class, "instance", null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        server.pointApp();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Logs in through WeChat as the game's JS does and waits for the login report. */
    protected String login() throws Exception {
        PlatformManager.wxLogin("");
        String reply = ExportJavaFunction.await("wxLogin");
        server.await("user");
        return reply;
    }

    /** Moves the start of the current play interval back by seconds. */
    protected static void playedFor(int seconds) throws Exception {
        Field duration = DataAcquisition.class.getDeclaredField("duration");
        duration.setAccessible(true);
        duration.setInt(DataAcquisition.getInstance(), (int) (System.currentTimeMillis() / 1000) - seconds);
    }

    protected static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
