/*
 * Keeps at most one floating button over an activity. showFloat adds a 48 dp image as a window of
 * that activity; a tap hides it and opens SideHomeView, whose HamePageMessage callback shows it
 * again. The window manager, button and logout listener sit in static fields shared by every call.
 * hideFloat, switchAccount and recycle take them down.
 */
package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.sideview.SideHomeView;
import com.valnonor.sdk.util.DisplayUtil;
import com.valnonor.sdk.util.MResource;

public class FloatWindowManager {

    public static OnLogoutListener logoutListener;
    public static WindowManager windowManager;
    public static ImageView floatView;

    /**
     * 显示悬浮按钮，点击打开用户中心
     */
    public static void showFloat(final Activity activity, OnLogoutListener listener) {
        logoutListener = listener;
        // This runs before windowManager is replaced, because an old button must be removed
        // through the manager that added it. It also keeps a second call from stacking two
        // buttons.
        hideFloat();
        windowManager = activity.getWindowManager();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // An application window tied to this activity, so no overlay permission is needed. Not
        // being focusable, it leaves key input with the activity beneath.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Example: 48 dp at density 3.0 gives 144.5, which is truncated to 144 px for both sides.
        params.width = params.height = DisplayUtil.dip2px(activity, 48);
        floatView = new ImageView(activity);
        floatView.setImageResource(MResource.getIdByName(activity, "drawable", "valnonor_float"));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatView.setVisibility(View.GONE);
                SideHomeView.show(activity, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean bl) {
                        // This reads the static field, not a captured view. If hideFloat ran while
                        // the side view was open, the field is null and nothing is shown.
                        if (floatView != null) {
                            floatView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        windowManager.addView(floatView, params);
    }

    public static void hideFloat() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    /**
     * 切换账号：关闭用户中心和悬浮按钮
     */
    public static void switchAccount() {
        if (SideHomeView.instance != null) {
            SideHomeView.instance.dismiss();
        }
        hideFloat();
    }

    public static void recycle() {
        switchAccount();
        logoutListener = null;
    }
}
