package cn.net.shoot.sharetracesdk;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the ShareTrace install-attribution SDK. The service that matches an install to the
 * link that brought it can't be reached here: the install's parameter string is installParams, which
 * a run or a test sets before the start (null: the install came with no parameters).
 */
public class ShareTrace {
    public static String installParams;
    private static Application application;

    public static void init(Application app) {
        application = app;
        Log.d("ShareTrace", "init " + app);
    }

    public static void getInstallTrace(ShareTraceInstallListener listener) {
        if (application == null) {
            listener.onError(-1, "ShareTrace.init was not called");
            return;
        }
        listener.onInstall(new AppData(installParams));
    }
}
