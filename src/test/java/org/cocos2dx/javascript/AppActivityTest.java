package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.cocos.js.AndroidHelper;

import io.openim.android.ouicore.im.IM;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import device.DeviceIdentifier;
import util.DigestUtils;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** The start: AppActivity resumed in its host, joined to the bridges; prints what the game's script received. */
    @Test
    public void start() throws Exception {
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("hokm://open?data=abc"));
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, open).setup();
        AppActivity activity = controller.get();

        assertSame(activity, AndroidHelper.getHelper().getActivity());
        assertSame(activity, IM.getHelper().getActivity());
        JSONObject data = new JSONObject(AndroidHelper.getJavaData());
        assertEquals("1001", data.getString("gameId"));
        assertEquals("2001", data.getString("appId"));
        assertEquals("1", data.getString("sdkInit"));
        assertEquals(DigestUtils.hash(new DeviceIdentifier(activity.getContentResolver()).getDeviceId(), "MD5"), data.getString("deviceId"));
        assertEquals("abc", AndroidHelper.getOpenAppSendData());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("hokm://open?data=xyz")));
        AndroidHelper.gameInited();
        // scripts reach the game only while the activity is resumed
        assertTrue(Cocos2dxJavascriptJavaBridge.scripts.contains("Script.openAppData(\"xyz\")"));
        System.out.println("AppActivity resumed: " + activity.isResumed());
        System.out.println("getJavaData: " + AndroidHelper.getJavaData());
        System.out.println("the game's script received:");
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            System.out.println("  " + script);
        }
    }
}
