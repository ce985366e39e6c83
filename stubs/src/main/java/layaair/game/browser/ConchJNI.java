package layaair.game.browser;

import android.util.Log;

/**
 * Stand-in for the LayaAir engine's script runner: the script is logged and kept, in order with the
 * replies, by ExportJavaFunction.
 */
public class ConchJNI {

    public static void RunJS(String script) {
        Log.d("LayaJS", "RunJS " + script);
        ExportJavaFunction.add(script);
    }
}
