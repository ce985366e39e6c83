package demo;

import android.app.Activity;

/**
 * Holds the activity that the bridge reads the screen from; MainActivity sets it in onCreate.
 */
public class JSBridge {
    public static Activity mMainActivity;
}
