/*
 * Robolectric tests of the login and logout round trip: they start the game activity, set or clear
 * the signed-in user through ValnonorSDKManager, call AndroidHelper, and check the scripts
 * recorded by Cocos2dxJavascriptJavaBridge and the float button that FloatWindowManager holds.
 * Each test reads only scripts produced after setup.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cocos.js.AndroidHelper;
import com.valnonor.sdk.floatwindow.FloatWindowManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        AndroidHelper.gameInited();
        // Cleared after gameInited so that any script produced during startup is not seen at index
        // 0 by the tests.
        scripts.clear();
    }

    @Test
    public void loginWithoutSignedInUserSendsLoginError() {
        ValnonorSDKManager.signIn(null);
        AndroidHelper.login();
        assertTrue(scripts.toString(), scripts.get(0).startsWith("Script.loginError("));
        // A failed login must not create the float button, so floatView stays null.
        assertNull(FloatWindowManager.floatView);
    }

    @Test
    public void loginShowsFloatAndLogoutSignsOut() {
        ValnonorSDKManager.signIn("player1");
        AndroidHelper.login();
        assertEquals("Script.loginSuccess({\"username\":\"player1\"})", scripts.get(0));
        assertNotNull(FloatWindowManager.floatView.getParent());
        assertTrue(ValnonorSDKAppService.isLoggedIn);

        // Logout reports the same username that login used, and also drops the float button and
        // the logged-in flag.
        AndroidHelper.logout();
        assertEquals("Script.logoutSuccess(\"player1\")", scripts.get(1));
        assertNull(FloatWindowManager.floatView);
        assertTrue(!ValnonorSDKAppService.isLoggedIn);
    }
}
