// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not served and not rebuilt): a plain
// Activity whose content view is the FrameLayout the game would draw in; it has no GL thread, so work sent
// to the GL thread runs at once.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;
    protected FrameLayout mFrameLayout = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    public FrameLayout getLayout() {
        return mFrameLayout;
    }

    public void runOnGLThread(final Runnable runnable) {
        // Cocos2d-x queues this to its GL thread; here it runs at once.
        runnable.run();
    }
}
