/*
 * Reads install-attribution parameters from the ShareTrace SDK and extracts an invitation code for
 * PlatformManager. init stores the Application, initializes ShareTrace, and only then registers
 * the install listener. The listener parses the parameter string as &-separated key=value pairs
 * and copies the first "code" value into PlatformManager.invity_code. If parsing fails or no code
 * is present, invity_code keeps its empty default.
 */
package demo.game;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import cn.net.shoot.sharetracesdk.AppData;
import cn.net.shoot.sharetracesdk.ShareTrace;
import cn.net.shoot.sharetracesdk.ShareTraceInstallListener;

import java.util.Arrays;

public class ShareManager {
    private static String TAG = "ShareManager";


    /**
     * Replaced on every init call and passed to ShareTrace.init.
     */
    private static Application mApplication;

    public static void init(Application application) {
        mApplication = application;

        // 初始化
        ShareTrace.init(mApplication);

        // Registered only after ShareTrace.init, so the SDK is set up before the install trace is
        // requested.
        initShareTraceInstallListener();
    }

    private static void initShareTraceInstallListener() {
        ShareTrace.getInstallTrace(new ShareTraceInstallListener() {
            @Override
            public void onInstall(AppData appData) {
                Log.d(TAG, "getParamsData = " + appData.getParamsData() + " data = " + appData);
                try {
                    // A null parameter string throws here and is caught and logged below.
                    String param = appData.getParamsData().trim();
                    if (TextUtils.isEmpty(param)) {
                        return;
                    }

                    // e.g. "ch=7&code=AB12" splits into "ch=7" and "code=AB12", which sets
                    // invity_code to "AB12".
                    String[] paramArr = param.split("&");

                    for (String data : paramArr) {
                        String[] str = data.split("=");
                        // A pair containing more than one "=" stops the whole parse, even if a
                        // valid code comes later.
                        if (str.length > 2) {
                            Log.e(TAG, "onInstall: 解析错误 " + Arrays.toString(str));
                            return;
                        }

                        // The first code wins. "code" with no "=", or "code=", splits to one
                        // element, so str[1] throws and is caught and logged.
                        if (str[0].equals("code")) {
                            PlatformManager.invity_code = str[1];
                            Log.d(TAG, "onInstall invity_code: " + PlatformManager.invity_code);
                            return;
                        }

                    }
                } catch (Exception e) {
                    Log.e(TAG, "initShareTraceInstallListener e:" + e);

                }
            }

            @Override
            public void onError(int code, String msg) {
                // On error invity_code is left unchanged.
                Log.e(TAG, "Get install trace info error. code=" + code + ",msg=" + msg);
            }
        });
    }


}
