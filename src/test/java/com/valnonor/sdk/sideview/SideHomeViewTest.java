/*
 * Robolectric tests of the user centre that SideHomeView opens when the float button is tapped
 * after login. Each test logs "tom" in, has a local SdkServer serve the user, guide and coupon
 * routes, then clicks views looked up by resource name and checks their text, the recorded
 * Intents, toasts, dialogs and the requests the server received. Replies arrive on other threads,
 * so waitFor drains the main looper until a condition holds, and later advances the looper clock
 * so that delayed removals run. Panels opened inside the centre are tracked in openedViews, and
 * the newest one is found through lastOpened.
 */
package com.valnonor.sdk.sideview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cocos.js.AndroidHelper;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.sdk.server.SdkServer;
import com.valnonor.sdk.ui.CancellationActivity;
import com.valnonor.sdk.util.UConstants;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The user centre and its panels, opened from the float button after login. */
@RunWith(RobolectricTestRunner.class)
public class SideHomeViewTest {
    SdkServer server;
    AppActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
        System.setProperty("valnonor.server", server.url());
        // floatEnabled is static and the actions test turns it off, so it is set again before each
        // activity is built; otherwise the float button this class clicks would not exist.
        ValnonorSDKAppService.floatEnabled = true;
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AndroidHelper.gameInited();
        ValnonorSDKManager.signIn("tom");
        AndroidHelper.login();
    }

    @After
    public void tearDown() {
        // The float button, the signed-in user and the server all live past a single test, so they
        // are released here to keep one test from seeing another's state.
        FloatWindowManager.recycle();
        ValnonorSDKManager.signIn(null);
        server.stop();
    }

    String json(String s) {
        // Lets JSON be written with single quotes; every "URL" in the text, keys and values alike,
        // becomes the test server's base address, so links in replies point back at this server.
        return s.replace('\'', '"').replace("URL", server.url());
    }

    void user(String mobile1, String bound) {
        // The mobile argument is the bound flag: "1" shows the phone row, while "0" hides it and
        // makes coupons and password change refuse with a toast. "a":"1" marks the reply as a
        // success.
        server.put("/sdkapi/User/main", json("{'a':'1','c':{'uinfo':{'uid':'7','nicename':'Tommy','mobile1':'" + mobile1
                + "','mobile':'" + bound + "','avatar':''},'post':{'url':'URL/post','t_desc':'Week event'},"
                + "'ginfo':{'box_url':'URL/box.apk','lists':[{'pic1':'URL/a.png'},{'pic1':'URL/b.png'}]},"
                + "'qun_url':'URL/qun','sdkmsg':'Server notice'}}"));
    }

    String guides(int from, int to, int now, int total) {
        // Builds one guide page with items from..to inclusive; for example guides(1, 3, 1, 1)
        // gives three items with urls g1 to g3, titles "Guide 1" to "Guide 3" and tags T1 to T3,
        // and a comma goes only before items after the first.
        StringBuilder s = new StringBuilder("{'total_page':" + total + ",'now_page':" + now + ",'lists':[");
        for (int i = from; i <= to; i++) {
            s.append(i > from ? "," : "").append("{'url':'URL/g").append(i).append("','post_title':'Guide ").append(i)
                    .append("','pic':'','time':'1/").append(i).append("','tag':'T").append(i).append("'}");
        }
        return json(s + "]}");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls about every 20 ms for up to 300 rounds, roughly 6 seconds, draining the main
        // looper each round; the final assert fails the test if the condition never became true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void later() {
        // Moves the paused looper clock on by 600 ms so that callbacks posted with a delay, such
        // as closing the centre or a panel, have run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Opens the centre from the float button and waits until the server's user is shown. */
    SideHomeView open() throws InterruptedException {
        FloatWindowManager.floatView.performClick();
        SideHomeView home = SideHomeView.instance;
        // userInfo is filled only after the user reply is handled, so waiting for it makes sure
        // the views already hold the server's data.
        waitFor(() -> home.userInfo != null);
        return home;
    }

    View view(View root, String id) {
        // Ids are resolved by name at run time, so the helpers take the same names as the layout
        // files.
        return root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    void click(String id) {
        view(SideHomeView.rootView, id).performClick();
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    String string(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    View lastOpened() {
        List<?> views = SideHomeView.instance.openedViews;
        // Panels are appended as they open, so the last entry is the one on top.
        return (View) views.get(views.size() - 1);
    }

    @Test
    public void centreShowsServerUserAndBackBringsFloatBack() throws Exception {
        user("138****0000", "1");
        server.put("/sdkapi/Gonglue/index", guides(1, 3, 1, 1));
        SideHomeView home = open();
        View root = SideHomeView.rootView;
        // The third guide tip is shown once the guide reply is handled, which is later than the
        // user reply that open waits for.
        waitFor(() -> home.tipLayout3.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, FloatWindowManager.floatView.getVisibility());
        assertEquals("Tommy", text(root, "tv_nickname"));
        assertEquals("tom", text(root, "main_user"));
        assertEquals(View.VISIBLE, view(root, "tv_phone").getVisibility());
        assertEquals("Week event", text(root, "main_activity"));
        // The reply lists two game pictures, and each becomes one child of ll_game.
        assertEquals(2, ((android.view.ViewGroup) view(root, "ll_game")).getChildCount());
        assertEquals("Guide 3", text(root, "main_gonglue3"));
        assertEquals("T1", text(root, "main_li1_tag"));
        click("close");
        // Closing is delayed, so the instance is checked only after the clock has moved on.
        later();
        assertNull(SideHomeView.instance);
        assertFalse(root.isAttachedToWindow());
        assertEquals(View.VISIBLE, FloatWindowManager.floatView.getVisibility());
    }

    @Test
    public void userServerErrorLeavesUserEmpty() throws Exception {
        server.put("/sdkapi/User/main", json("{'a':'0','b':'No user'}"));
        server.put("/sdkapi/Gonglue/index", guides(1, 1, 1, 1));
        FloatWindowManager.floatView.performClick();
        SideHomeView home = SideHomeView.instance;
        // With no user to wait for, the shown guide tip is the signal that the replies have been
        // handled.
        waitFor(() -> home.tipLayout1.getVisibility() == View.VISIBLE);
        assertNull(home.userInfo);
        assertEquals("", text(SideHomeView.rootView, "tv_nickname"));
        assertEquals(View.GONE, view(SideHomeView.rootView, "main_li_2").getVisibility());
        // All of these rows need data from the user reply, so with none they start no activity and
        // open no panel.
        for (String id : new String[]{"ll_qun", "rl_download", "mian_re_huodong", "ll_phone"}) click(id);
        assertNull(started());
        assertTrue(home.openedViews.isEmpty());
    }

    @Test
    public void actions() throws Exception {
        user("138****0000", "1");
        SideHomeView home = open();
        click("copy_user");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("tom", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string("window_text22"), ShadowToast.getTextOfLatestToast());
        boolean quick = ValnonorSDKAppService.quickLogin;
        click("quick_open_close");
        // The preference defaults to the old value, so the assert passes only if the click stored
        // the flipped value.
        assertEquals(!quick, activity.getSharedPreferences("user_setting", 0).getBoolean("isquicklogin", quick));
        boolean left = SideHomeView.isLeft;
        click("show_direction");
        assertEquals(!left, SideHomeView.isLeft);
        click("agreement");
        Intent i = started();
        assertEquals(FloatWebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(string("login_tip2"), i.getStringExtra("title"));
        FloatWebActivity page = Robolectric.buildActivity(FloatWebActivity.class, i).setup().get();
        assertEquals(string("login_tip2"), text(page.getWindow().getDecorView(), "web_title"));
        assertEquals(i.getStringExtra("url"), shadowOf(page.webView).getLastLoadedUrl());
        click("ll_qun");
        assertEquals(server.url() + "/qun", started().getStringExtra("url"));
        click("main_coin");
        assertTrue(started().getStringExtra("url").contains("username=tom&logintime="));
        click("rl_download");
        i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(server.url() + "/box.apk", i.getDataString());
        click("ll_notice");
        assertEquals("Server notice", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog_tv_text"));
        ShadowDialog.getLatestDialog().dismiss();
        click("float_open_close");
        // Turning the float button off asks for confirmation first; only the dialog's OK button
        // clears the flag and removes the button.
        view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "confirm_ok").performClick();
        assertFalse(ValnonorSDKAppService.floatEnabled);
        assertNull(FloatWindowManager.floatView);
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        click("switch_text");
        // Switching account logs tom out through the same logoutSuccess script that
        // AndroidHelper.logout sends.
        waitFor(() -> Cocos2dxJavascriptJavaBridge.scripts.contains("Script.logoutSuccess(\"tom\")"));
        assertTrue(ValnonorSDKAppService.accountSwitched);
        assertFalse(ValnonorSDKAppService.isLoggedIn);
        later();
        assertNull(SideHomeView.instance);
        assertFalse(home.rootView.isAttachedToWindow());
    }

    @Test
    public void guidesPageRefreshAndOpen() throws Exception {
        user("", "0");
        server.put("/sdkapi/Gonglue/lists", guides(1, 6, 1, 2));
        open();
        click("valnonor_re3");
        ListView list = (ListView) view(lastOpened(), "fragment_gonglue_list");
        waitFor(() -> list.getAdapter().getCount() == 6);
        server.put("/sdkapi/Gonglue/lists", guides(7, 8, 2, 2));
        // The list's scroll listener and the refresh layout's listener are private framework
        // fields, read by reflection so that the test can drive paging and refreshing directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // Six items visible out of six in total means the bottom is reached; the idle state then
        // asks for the next page, and the count grows to 8.
        scroll.onScroll(list, 0, 6, 6);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 8);
        // Page 2 of a total of 2 is loaded now, so reaching the bottom again loads nothing and
        // only shows the window_text32 toast.
        scroll.onScroll(list, 0, 8, 8);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(string("window_text32"), ShadowToast.getTextOfLatestToast());
        server.put("/sdkapi/Gonglue/lists", guides(1, 6, 1, 2));
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(view(lastOpened(), "swipeRefreshLayout"), "mListener");
        refresh.onRefresh();
        // Two paging requests came before this, so the third one is the refresh, and it asks for
        // page "1" again.
        waitFor(() -> server.received("/sdkapi/Gonglue/lists").size() == 3);
        assertEquals("1", server.received("/sdkapi/Gonglue/lists").get(2).get("page"));
        waitFor(() -> list.getAdapter().getCount() == 6);
        // Position 1 is the second item, so its web page opens at g2.
        list.performItemClick(null, 1, 1);
        assertEquals(string("window_text11"), text(lastOpened(), "url_title"));
        assertEquals(server.url() + "/g2", shadowOf((WebView) view(lastOpened(), "url_webview")).getLastLoadedUrl());
    }

    @Test
    public void couponsRedeemAndMyCoupons() throws Exception {
        user("138****0000", "1");
        server.put("/sdkapi/Coupon/lists", json("{'c':{'data':[{'cid':'11','name':'Ten off','money':'10'},{'cid':'12','name':'Five off','money':'5'}]}}"));
        server.put("/sdkapi/Coupon/receive", json("{'a':'1','b':'Received'}"));
        open();
        click("valnonor_re4");
        View window = lastOpened();
        ListView list = (ListView) view(window, "coupon_list");
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        // Both taps go out before the first reply arrives; each coupon is sent with its own cid
        // and both leave the list.
        list.performItemClick(null, 1, 1); // before the first answer
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("Received", ShadowToast.getTextOfLatestToast());
        assertEquals("11", server.received("/sdkapi/Coupon/receive").get(0).get("cid"));
        assertEquals("12", server.received("/sdkapi/Coupon/receive").get(1).get("cid"));
        view(window, "my_coupon").performClick();
        assertEquals(2, SideHomeView.instance.openedViews.size());
        // Back closes only the my-coupons panel, so after the delay the coupon window is on top
        // again.
        view(lastOpened(), "back").performClick();
        later();
        assertEquals(window, lastOpened());
    }

    @Test
    public void unboundPhoneHidesPhoneAndRefusesCouponsAndPassword() throws Exception {
        user("", "0");
        open();
        assertEquals(View.GONE, view(SideHomeView.rootView, "tv_phone").getVisibility());
        click("valnonor_re4");
        assertEquals(string("无法领券提示"), ShadowToast.getTextOfLatestToast());
        click("change_password_lin");
        assertEquals(string("window_text23"), ShadowToast.getTextOfLatestToast());
        assertTrue(SideHomeView.instance.openedViews.isEmpty());
    }

    @Test
    public void customerServicePageLinksAndFeedback() throws Exception {
        user("138****0000", "1");
        open();
        click("valnonor_re5");
        WebView web = (WebView) view(lastOpened(), "kefu_webview");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith(UConstants.WEBVIEW_KEFU + "?gameid=" + ValnonorSDKAppService.gameId + "&username=tom&logintime="));
        String time = url.replaceAll(".*logintime=(\\d+).*", "$1");
        // The expected sign is the MD5 of username, appkey and logintime joined as a query string,
        // printed as lowercase hex and zero-padded to 32 digits; logintime is taken from the
        // loaded url so both sides use the same value.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("username=tom&appkey=APP_KEY_PLACEHOLDER&logintime=" + time).getBytes());
        assertTrue(url.contains("&sign=" + String.format("%032x", new BigInteger(1, md5))));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Ordinary https links return false and stay in the WebView; tel, weixin and wancopy links
        // are handled by the page's client and return true.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://help.example/faq"));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/chat"));
        assertEquals("weixin://dl/chat", started().getDataString());
        // The text after "?" is url-decoded before it is copied, so "%20" becomes a space.
        assertTrue(client.shouldOverrideUrlLoading(web, "wancopy://?abc%20d"));
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc d", cm.getPrimaryClip().getItemAt(0).getText().toString());
        view(lastOpened(), "fragment_kefu_feedback").performClick();
        Intent i = started();
        assertEquals(CancellationActivity.class.getName(), i.getComponent().getClassName());
        CancellationActivity page = Robolectric.buildActivity(CancellationActivity.class, i).setup().get();
        view(page.getWindow().getDecorView(), "cancellation_back").performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void panelsOpenAndClose() throws Exception {
        user("138****0000", "1");
        open();
        for (String id : new String[]{"mian_re_huodong", "valnonor_re2", "message_lin"}) {
            click(id);
            View panel = lastOpened();
            // Adding a panel may be posted to the looper, so it is drained before checking that
            // the panel is attached.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(panel.isAttachedToWindow());
            if (id.equals("mian_re_huodong")) {
                assertEquals(server.url() + "/post", shadowOf((WebView) view(panel, "url_webview")).getLastLoadedUrl());
            }
            if (id.equals("message_lin")) {
                assertEquals("Server notice", text(panel, "message_text"));
            }
            view(panel, "back").performClick();
            later();
            assertTrue(SideHomeView.instance.openedViews.isEmpty());
            assertFalse(panel.isAttachedToWindow());
        }
    }

    @Test
    public void passwordAndPhoneThroughServer() throws Exception {
        user("138****0000", "1");
        open();
        click("change_password_lin");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View d = dialog.getWindow().getDecorView();
        ((TextView) view(d, "password_old")).setText("old1");
        ((TextView) view(d, "password_new")).setText("new2");
        view(d, "password_submit").performClick();
        // No password route is registered yet, so the first submit fails with the net_error toast
        // and the dialog stays open for a retry.
        waitFor(() -> string("net_error").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        server.put("/sdkapi/User/password", json("{'a':'1','b':'Changed'}"));
        view(d, "password_submit").performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Changed", ShadowToast.getTextOfLatestToast());
        // Index 1 is the second submit, the one that succeeded; the first failed request was
        // recorded too.
        Map<String, String> sent = server.received("/sdkapi/User/password").get(1);
        assertEquals("old1", sent.get("oldpassword"));
        assertEquals("new2", sent.get("newpassword"));
        server.put("/sdkapi/User/bindphone", json("{'a':'1','b':'Bound'}"));
        click("ll_phone");
        View p = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) view(p, "phone_number")).setText("13900000000");
        view(p, "phone_submit").performClick();
        // After a successful bind the user route is called a second time, and that request shows
        // the bind reply has been handled.
        waitFor(() -> server.received("/sdkapi/User/main").size() == 2);
        assertEquals("13900000000", server.received("/sdkapi/User/bindphone").get(0).get("mobile"));
        assertEquals("Bound", ShadowToast.getTextOfLatestToast());
    }
}
