// Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine is not served): the running activity, its
// writable path and the GL thread of the Cocos2dxActivity stand-in.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Cocos2dxActivity sActivity = null;

    public static void init(final Cocos2dxActivity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static String getWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }

    public static void runOnGLThread(final Runnable r) {
        sActivity.runOnGLThread(r);
    }
}
