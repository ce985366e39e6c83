/*
 * Runs PlatformManager's entry points under Robolectric and checks what each one causes: replies
 * recorded by ExportJavaFunction, started activities, clipboard text, vibration time, files on
 * storage, download requests and the bodies the test server received. Two shadows turn Umeng's
 * event call and MediaStore's insertImage into static lists that the tests read back. Replies that
 * arrive later are waited for with ExportJavaFunction.await, server.await or until. The shadow
 * lists are static and outlive a single test, so tests look for their own entry or clear the list
 * first.
 */
package demo.game;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.qq.e.R;
import com.umeng.analytics.MobclickAgent;

import demo.AppTest;
import demo.AppWsSDK.AppWsSDK;
import demo.MainActivity;
import demo.Utils.CommonUtils;
import demo.Utils.ImageUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both shadows apply to every test in the class, so calls to MobclickAgent.onEventObject and
 * MediaStore.Images.Media.insertImage land in the lists below.
 */
@Config(shadows = {PlatformManagerTest.ShadowMobclickAgent.class, PlatformManagerTest.ShadowAlbum.class})
public class PlatformManagerTest extends AppTest {

    /** Umeng's event counter, read back here. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Each entry is the event name, a space and the map's toString, so level_up with
         * {level_up=3} is kept as "level_up {level_up=3}"; nothing clears it, so tests use
         * contains.
         */
        static final List<String> events = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static void onEventObject(Context context, String event, Map<String, Object> map) {
            events.add(event + " " + map);
        }
    }

    /** The device's album; Robolectric's image decoder can't read files. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowAlbum {
        static final List<String> inserted = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
            inserted.add(imagePath + " " + name);
            // The URI is numbered by the list size after the add, so the first insert answers
            // .../media/1 and the second .../media/2; the file at imagePath is never opened.
            return "content://media/external/images/media/" + inserted.size();
        }
    }

    @Test
    public void initPlatformSDKDescribesThePlatform() throws Exception {
        // The reply comes through the JS channel, and await gives null after five seconds without
        // one, so a missing reply fails the test when it is parsed.
        PlatformManager.initPlatformSDK("");
        JSONObject platform = new JSONObject(ExportJavaFunction.await("initPlatformSDK"));
        assertEquals("BWMM", platform.getString("game"));
        assertEquals(5, platform.getInt("wx_game"));
        assertEquals(27, platform.getInt("channel"));
        assertEquals(0, platform.getInt("os"));
        assertEquals("1.2.0", platform.getString("version_name"));
        assertEquals("3", platform.getString("version_code"));
        assertEquals(activity.getString(R.string.app_name), platform.getString("game_name"));
        assertEquals(0, platform.getInt("game_greenVersion"));
        assertEquals(0, platform.getInt("log_state"));
    }

    @Test
    public void pauseAndResumeReachJsOnlyAfterInit() {
        // Before initPlatformSDK, a pause and resume must send nothing to JS.
        controller.pause().resume();
        assertEquals(0, ExportJavaFunction.received().size());
        PlatformManager.initPlatformSDK("");
        controller.pause().resume();
        // subList(1, 3) skips the first entry recorded after init and expects the pause script and
        // then the resume script.
        assertEquals(List.of("PlatformManager.onApplicationPause()", "PlatformManager.onApplicationResume()"),
                ExportJavaFunction.received().subList(1, 3));
    }

    @Test
    public void systemInfoGivesTheScreen() throws Exception {
        PlatformManager.systemInfo("");
        JSONObject info = new JSONObject(ExportJavaFunction.await("systemInfo"));
        assertEquals("android", info.getString("deviceType"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, info.getInt("screenWidth"));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, info.getInt("screenHeight"));
    }

    @Test
    public void noticeReportsAndOpensTheSettingsWhenOff() {
        // Notifications start enabled, so get answers success; once they are disabled, get answers
        // failed and starts nothing, while open also answers failed but starts this package's
        // app-details settings.
        assertEquals("success", PlatformManager.notice("get"));
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals("failed", PlatformManager.notice("get"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("failed", PlatformManager.notice("open"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.qq.e", settings.getDataString());
    }

    @Test
    public void copyAndVibrate() {
        PlatformManager.copy("invite ABC");
        assertEquals("invite ABC", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // An empty argument falls back to 100 ms, and "250" sets 250 ms.
        PlatformManager.vibrator("");
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        PlatformManager.vibrator("250");
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void captureSavesAJpegAndAddsItToTheAlbum() {
        // Exactly one file is expected in the webview folder, so the folder must be empty
        // beforehand; the album entry must use the file's absolute path and its own name.
        PlatformManager.capture("");
        File[] shots = new File(Environment.getExternalStorageDirectory(), "webview").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);
        assertTrue(ShadowAlbum.inserted.contains(shots[0].getAbsolutePath() + " " + shots[0].getName()));
    }

    @Test
    public void insertImageAlbumAddsThePathUnlessEmpty() {
        // The list is cleared first so that entries from other tests can't affect the count; an
        // empty argument adds nothing, and JSON adds its path under its name.
        ShadowAlbum.inserted.clear();
        PlatformManager.insertImageAlbum("");
        assertEquals(0, ShadowAlbum.inserted.size());
        PlatformManager.insertImageAlbum("{\"path\":\"/sdcard/a.jpg\",\"name\":\"prize\"}");
        assertEquals(List.of("/sdcard/a.jpg prize"), ShadowAlbum.inserted);
    }

    @Test
    public void imgMergeWritesTheImageAndAddsItToTheAlbum() throws Exception {
        // The album entry is polled for with until, and only then is the file checked to be
        // non-empty.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "newFile.jpg");
        ImageUtils.imgMerge(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        until(() -> ShadowAlbum.inserted.contains(file.getAbsolutePath() + " newFile.jpg"));
        assertTrue(file.length() > 0);
    }

    @Test
    public void statisticalYMEventsCountsTheEvent() {
        PlatformManager.statisticalYMEvents("level_up", "3");
        assertTrue(ShadowMobclickAgent.events.contains("level_up {level_up=3}"));
    }

    @Test
    public void userInfoAndAdConfigGoToTheServerOnceLoggedIn() throws Exception {
        login();
        PlatformManager.uploadUserInfo("{}");
        PlatformManager.uploadUserInfo("{\"sex\":1,\"age\":20}");
        JSONObject info = new JSONObject(server.await("user/info"));
        assertEquals(1, info.getInt("sex"));
        assertEquals(20, info.getInt("age"));
        // A count of 0 makes await return at once with every body so far, so a size of 1 shows the
        // empty {} upload was not sent.
        assertEquals(1, server.await("user/info", 0).size());

        // The server's interval comes back as a string under interstitial, so 45 gives
        // {"interstitial":"45"}.
        server.interval = 45;
        PlatformManager.adConfig();
        assertEquals("{\"interstitial\":\"45\"}", ExportJavaFunction.await("adConfig"));
    }

    @Test
    public void gamePushDownloadsThenInstallsThroughTheFileProvider() throws Exception {
        // Both permissions are granted up front, so gamePush can queue the download and completion
        // can go straight to the installer.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        ShadowDownloadManager downloads = pushGame();

        // The receiver runs on the main looper, so idle() is needed before the install intent can
        // be read.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is offered through the com.qq.e.fileProvider authority, not as a file URI.
        assertEquals("content://com.qq.e.fileProvider/download/game.apk", install.getDataString());
        assertTrue(ExportJavaFunction.received().contains("PlatformManager.refreshMoreGameList()"));
    }

    @Test
    public void gamePushWithoutInstallPermissionAsksForItAndReturns() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With no install permission set, completion still refreshes the list but shows a dialog,
        // and its positive button opens the unknown-sources settings for a result.
        ShadowDownloadManager downloads = pushGame();

        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ExportJavaFunction.received().contains("PlatformManager.refreshMoreGameList()"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void gamePushWaitsForTheStoragePermission() throws Exception {
        // Nulling mDownloadUtils lets until detect when gamePush sets it again; without the
        // storage permission nothing is queued until a granted result arrives, and then exactly
        // one request is.
        MainActivity.mDownloadUtils = null;
        PlatformManager.gamePush("{\"download_url\":\"http://127.0.0.1/files/game.apk\",\"game_name\":\"Game\"}");
        until(() -> MainActivity.mDownloadUtils != null);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
        activity.onRequestPermissionsResult(CommonUtils.Code_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    private ShadowDownloadManager pushGame() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache"); // holds an earlier test's storage
        // The static cache is cleared by reflection so that the install URI is built from this
        // test's directories.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        PlatformManager.gamePush("{\"download_url\":\"http://127.0.0.1/files/game.apk\",\"game_name\":\"Game\"}");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The helper waits for exactly one request, checks its URL and marks it successful, so the
        // caller's completion broadcast finds a finished download.
        until(() -> downloads.getRequestCount() == 1);
        assertEquals("http://127.0.0.1/files/game.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return downloads;
    }

    @Test
    public void checkPackInfoTellsInstalledDownloadedAndNeither() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        String game = "{\"package_name\":\"%s\",\"download_url\":\"http://127.0.0.1/files/other.apk\",\"game_name\":\"G\"}";
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.other.installed";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // The expected answers are 0 for an installed package, 1 when the package is not installed
        // but other.apk from its download_url exists in public Downloads, and 2 otherwise,
        // including JSON with no download_url.
        assertEquals("0", PlatformManager.checkPackInfo(String.format(game, "com.other.installed")));
        assertEquals("2", PlatformManager.checkPackInfo(String.format(game, "com.other.game")));
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "other.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        assertEquals("1", PlatformManager.checkPackInfo(String.format(game, "com.other.game")));
        assertEquals("2", PlatformManager.checkPackInfo("{\"package_name\":\"com.other.game\"}"));
    }

    @Test
    public void greenBuildAnswersFixedRepliesAndReportsNothing() throws Exception {
        // With isGreen set to 1, the splash call must set app_id to 5, the video calls must give
        // fixed success replies with ecpm 100, and the server must get no request at all.
        PlatformManager.isGreen = 1;
        PlatformManager.showSplashAd();
        assertEquals(5, AppWsSDK.getInstance().app_id);
        PlatformManager.showFullVideoAd("");
        PlatformManager.showVideoAd("unit", "");
        assertEquals("success", ExportJavaFunction.await("showFullVideoAd"));
        assertEquals("{\"type\":\"success\",\"ecpm\":\"100\"}", ExportJavaFunction.await("showVideoAd"));
        assertEquals(0, server.server.getRequestCount());
    }

    @Test
    public void offlineVideoAdsAnswerNoNet() throws Exception {
        // With no active network, both video calls answer noNet: a bare string for the full video
        // and a JSON type for the rewarded video.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PlatformManager.showFullVideoAd("");
        PlatformManager.showVideoAd("unit", "");
        assertEquals("noNet", ExportJavaFunction.await("showFullVideoAd"));
        assertEquals("{\"type\":\"noNet\"}", ExportJavaFunction.await("showVideoAd"));
    }

    @Test
    public void shareToWxReachesWeChat() {
        // The share is checked through log lines; shareWebPage answers true only after registerApp
        // has set an app id.
        PlatformManager.shareToWx("{\"title\":\"Play\",\"description\":\"Come\",\"url\":\"http://127.0.0.1/s\"}");
        assertTrue(ShadowLog.getLogsForTag("WeChat").stream()
                .anyMatch(item -> item.msg.equals("share url=http://127.0.0.1/s title=Play description=Come")));
        assertTrue(ShadowLog.getLogsForTag("WxRegApi").stream()
                .anyMatch(item -> item.msg.equals("wxShare sent: true")));
    }
}
