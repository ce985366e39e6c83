package layaair.game.browser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LayaAir engine's Java-to-JS reply channel. The engine is not rebuilt here: each
 * reply is logged and kept, in order, as "method=value" (a script run through ConchJNI.RunJS is kept
 * as it is), so that the start and the tests can read what the game's JS received.
 */
public class ExportJavaFunction {
    private static final String TAG = "LayaJS";
    private static final List<String> received = new ArrayList<>();

    public static void CallBackToJS(Class<?> cls, String method, String value) {
        Log.d(TAG, cls.getSimpleName() + "." + method + " <- " + value);
        add(method + "=" + value);
    }

    static void add(String entry) {
        synchronized (received) {
            received.add(entry);
            received.notifyAll();
        }
    }

    /** Everything JS received so far, oldest first. */
    public static List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public static void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    /**
     * Waits up to five seconds for the first reply to method and returns its value, or null when
     * none came.
     */
    public static String await(String method) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        synchronized (received) {
            while (true) {
                for (String entry : received) {
                    if (entry.startsWith(method + "=")) {
                        return entry.substring(method.length() + 1);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }
}
