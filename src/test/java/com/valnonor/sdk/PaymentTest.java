/*
 * Robolectric tests of the payment flow: AndroidHelper.payment starts PayActivity, a tap on its
 * pay button runs an IabHelper purchase, and a paid purchase is posted to the verify route of a
 * local SdkServer. The outcome is read from the scripts recorded by Cocos2dxJavascriptJavaBridge.
 * Each test starts a fresh server, points the "valnonor.server" property at it, and stops it
 * afterwards.
 */
package com.valnonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cocos.js.AndroidHelper;
import com.valnonor.sdk.server.SdkServer;
import com.valnonor.sdk.ui.PayActivity;
import com.valnonor.sdk.util.ImageLoader;

import ir.myket.billingclient.IabHelper;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String VERIFY = "/sdkapi/Pay/verify";
    private final List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;
    private SdkServer server;
    private AppActivity app;

    @Before
    public void start() throws Exception {
        server = new SdkServer();
        // Set before the activity is built, so anything read during setup already points at this
        // test's server.
        System.setProperty("valnonor.server", server.url());
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        AndroidHelper.gameInited();
        scripts.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    private PayActivity openPay() {
        AndroidHelper.payment("r7", "s2", "Hero", "1500.5", "att-9", "gem_pack", "gems");
        // payment only asks for an activity start, so the recorded Intent is taken from the app's
        // shadow and a PayActivity is built from it.
        return Robolectric.buildActivity(PayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private String awaitScript() throws InterruptedException {
        // Network replies come back on another thread and are posted to the main looper, so the
        // looper is drained between short sleeps for up to about 10 seconds; if no script arrives,
        // get(0) throws.
        for (int i = 0; i < 1000 && scripts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return scripts.get(0);
    }

    @Test
    public void payScreenShowsProductAndCloses() {
        PayActivity pay = openPay();
        assertEquals("gem_pack", ((TextView) pay.findViewById(R.id.tv_name)).getText().toString());
        // The money argument "1500.5" is shown with a grouping separator, giving "1,500.5".
        assertEquals("1,500.5", ((TextView) pay.findViewById(R.id.price)).getText().toString());
        assertTrue(pay.btnPay.isEnabled());
        pay.findViewById(R.id.clear).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void unpaidSendsPaymentError() throws Exception {
        PayActivity pay = openPay();
        pay.btnPay.performClick();
        assertEquals("Script.paymentError({\"msg\":\"支付失败User canceled.\"})", awaitScript());
        assertTrue(pay.isFinishing());
        // A canceled purchase never reaches verification, so the server records no request at all.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void paidIsConsumedAndVerifiedByServer() throws Exception {
        server.put(VERIFY, "{\"code\":1,\"msg\":\"ok\"}");
        // Without this call the purchase is not paid and ends as "User canceled.", as in
        // unpaidSendsPaymentError.
        IabHelper.payNextPurchase();
        openPay().btnPay.performClick();
        assertEquals("Script.paymentSuccess({\"msg\":\"ok\",\"money\":1500.5})", awaitScript());
        Map<String, String> got = server.received(VERIFY).get(0);
        // Each order field passed to payment in openPay arrives at the server under its own form
        // key, with money sent as the original "1500.5".
        assertEquals("r7 s2 gem_pack gems att-9 1500.5", got.get("roleid") + " " + got.get("serverid") + " "
                + got.get("productname") + " " + got.get("productdesc") + " " + got.get("attach") + " " + got.get("money"));
    }

    @Test
    public void refusedOrFailedVerificationSendsPaymentError() throws Exception {
        IabHelper.payNextPurchase();
        openPay().btnPay.performClick();
        // No verify route is registered yet, so the request fails and the error message carries
        // the net_error string after the same fixed prefix.
        assertEquals("Script.paymentError({\"msg\":\"支付失败" + ImageLoader.getString(app, "net_error") + "\"})", awaitScript());
        scripts.clear();
        server.put(VERIFY, "{\"code\":0,\"msg\":\"order refused\"}");
        IabHelper.payNextPurchase();
        openPay().btnPay.performClick();
        assertEquals("Script.paymentError({\"msg\":\"支付失败order refused\"})", awaitScript());
    }

    @Test
    public void secondTapWithinTwoSecondsStartsNoPurchase() throws Exception {
        server.put(VERIFY, "{\"code\":1,\"msg\":\"ok\"}");
        IabHelper.payNextPurchase();
        PayActivity pay = openPay();
        pay.btnPay.performClick();
        pay.btnPay.performClick();
        assertNull(ShadowToast.getLatestToast());
        // Waiting 2.1 seconds moves past the two-second window, so this third tap is handled; the
        // toast shows it was, yet only one verify request and one script are counted in the end.
        Thread.sleep(2100);
        pay.btnPay.performClick();
        assertEquals(ImageLoader.getString(app, "支付打开提示"), ShadowToast.getTextOfLatestToast());
        awaitScript();
        assertEquals(1, server.received(VERIFY).size());
        assertEquals(1, scripts.size());
    }
}
