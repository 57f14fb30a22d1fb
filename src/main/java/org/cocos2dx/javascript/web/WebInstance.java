/*
 * Lazily creates one shared UIWeb, splash ImageView and H5Native, adding each view to the Cocos
 * activity layout on first use; later calls return the same objects.
 */
package org.cocos2dx.javascript.web;

import android.widget.ImageView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WebInstance {
    private static UIWeb _web;
    private static H5Native _native;
    private static ImageView _splashLogo;
    private static final boolean _vconsole = false;

    public static H5Native getH5Native() {
        if (_native != null) { return _native; }
        // Arguments evaluate left to right, so the web view is added before the splash, and the
        // splash is drawn above it.
        return _native = new H5Native(getView(), getSplash(), _vconsole);
    }

    public static ImageView getSplash() {
        if (_splashLogo != null) { return _splashLogo; }
        Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        _splashLogo = new ImageView(act);
        _splashLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        act.getLayout().addView(_splashLogo);
        return _splashLogo;
    }

    public static UIWeb getView() {
        if (_web != null) { return _web; }
        Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        _web = new UIWeb(act);
        act.getLayout().addView(_web);
        return _web;
    }
}
