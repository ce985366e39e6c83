package gromore;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the GroMore ad mediation SDK (an ad service, not rebuilt here). show puts up an ad of
 * a kind for an ad-unit id and calls back at once: shown (with ecpm in yuan and the mediated
 * network's name and id), rewarded and completed for the video kinds, then closed. Banner and native
 * ads stay as a plain coloured placeholder until destroyed. An empty ad-unit id is an error.
 */
public class GroMore {
    private static final String TAG = "GroMore";
    public static final String SPLASH = "splash";
    public static final String BANNER = "banner";
    public static final String NATIVE = "native";
    public static final String INTERSTITIAL = "interstitial";
    public static final String FULL_VIDEO = "fullVideo";
    public static final String REWARD_VIDEO = "rewardVideo";
    public static final String NETWORK_NAME = "standin";
    public static final int NETWORK_ID = 1;
    /** The ecpm, in yuan, of every ad shown; a run or a test may set it. */
    public static float ecpm = 1.5f;

    public static Ad show(Activity activity, String kind, String unitId, Listener listener) {
        if (unitId == null || unitId.isEmpty()) {
            Log.e(TAG, kind + " ad: empty ad-unit id");
            listener.onError(40001, "empty ad-unit id");
            return null;
        }
        Log.d(TAG, "show " + kind + " " + unitId + " ecpm " + ecpm);
        Ad ad = new Ad(activity, kind);
        listener.onShow(ecpm, NETWORK_NAME, NETWORK_ID);
        if (REWARD_VIDEO.equals(kind)) {
            listener.onReward();
        }
        if (REWARD_VIDEO.equals(kind) || FULL_VIDEO.equals(kind)) {
            listener.onComplete();
        }
        if (ad.view == null) {
            listener.onClose();
        }
        return ad;
    }

    /** A shown ad; banner and native ads hold their placeholder view. */
    public static class Ad {
        final View view;

        Ad(Activity activity, String kind) {
            if (BANNER.equals(kind) || NATIVE.equals(kind)) {
                TextView text = new TextView(activity);
                text.setText(kind + " ad");
                text.setTextColor(Color.WHITE);
                text.setBackgroundColor(BANNER.equals(kind) ? Color.rgb(0, 90, 160) : Color.rgb(0, 120, 60));
                text.setGravity(Gravity.CENTER);
                view = text;
                ViewGroup content = activity.findViewById(android.R.id.content);
                content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150,
                        BANNER.equals(kind) ? Gravity.BOTTOM : Gravity.CENTER));
            } else {
                view = null;
            }
        }

        public void destroy() {
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    public interface Listener {
        void onShow(float ecpm, String networkName, int networkId);

        default void onReward() {
        }

        default void onComplete() {
        }

        default void onClose() {
        }

        void onError(int code, String message);
    }
}
