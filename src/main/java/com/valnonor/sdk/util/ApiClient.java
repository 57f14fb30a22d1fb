/*
 * Client for the SDK server. Every call posts a form to a path under the base address and parses
 * the JSON reply with Gson. The typed methods block and return null on any failure, so they are
 * run off the main thread, as CustomDialog.submit does. verifyPurchase starts its own thread and
 * reports back on the main thread.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.domain.ResultCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import ir.myket.billingclient.util.Purchase;

/**
 * SDK 服务器接口: POST 表单, 返回 JSON
 * 服务器地址为系统属性 valnonor.server, 默认 UConstants.BASE_URL
 */
public class ApiClient {
    private static ApiClient instance;
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whichever
     * thread built the client.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized, so threads racing on the first call still share one instance and its Gson and
     * Handler.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public CouponListResult getCouponList() {
        return request("/sdkapi/Coupon/lists", CouponListResult.class);
    }

    public ABCResult receiveCoupon(String cid) {
        return request("/sdkapi/Coupon/receive", ABCResult.class, "cid", cid);
    }

    public GongLueResult getGongLueList(String type, String page) {
        return request("/sdkapi/Gonglue/lists", GongLueResult.class, "type", type, "page", page);
    }

    public GongLueResult getGongLue(String num, String page) {
        return request("/sdkapi/Gonglue/index", GongLueResult.class, "num", num, "page", page);
    }

    public MainfragmentResult getMainInfo() {
        return request("/sdkapi/User/main", MainfragmentResult.class);
    }

    public ABCResult changePassword(String oldPassword, String newPassword) {
        return request("/sdkapi/User/password", ABCResult.class, "oldpassword", oldPassword, "newpassword", newPassword);
    }

    public ABCResult bindPhone(String mobile) {
        return request("/sdkapi/User/bindphone", ABCResult.class, "mobile", mobile);
    }

    /**
     * 服务器验证已消耗的订单, 结果在主线程回调
     */
    public void verifyPurchase(final double money, final String roleId, final String serverId, final String productName,
                               final String productDesc, final String attach, final Purchase purchase,
                               final ResultCallback<ResultCode> callback) {
        // One new thread per verification. Exactly one of onSuccess or onError is then posted back
        // to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // money is sent as String.valueOf(double), so 9.99 goes as "9.99" and 100 as
                    // "100.0".
                    final ResultCode result = gson.fromJson(post("/sdkapi/Pay/verify", "money", String.valueOf(money),
                            "roleid", roleId, "serverid", serverId, "productname", productName,
                            "productdesc", productDesc, "attach", attach, "sku", purchase.getSku(),
                            "orderid", purchase.getOrderId(), "token", purchase.getToken()), ResultCode.class);
                    // Gson returns null for an empty reply; throwing here turns that into onError
                    // instead of a null success.
                    if (result == null) {
                        throw new IOException();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /** 同步请求, 失败返回 null */
    private <T> T request(String path, Class<T> type, String... params) {
        // Any failure is logged with its path and becomes null, which callers treat as a network
        // error.
        try {
            return gson.fromJson(post(path, params), type);
        } catch (Exception e) {
            Logger.msg(path + " " + e);
            return null;
        }
    }

    private String post(String path, String... params) throws IOException {
        // The fixed fields come first. Example: gameId 7, username u1 and bindPhone("138 0") give
        // gameid=7&username=u1&mobile=138+0.
        StringBuilder body = new StringBuilder("gameid=" + ValnonorSDKAppService.gameId + "&username="
                + encode(ValnonorSDKAppService.userInfo.username));
        // params alternate name and value, so callers pass an even count. Names go in as written;
        // only values are URL-encoded.
        for (int i = 0; i < params.length; i += 2) {
            body.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
        }
        // The valnonor.server system property, when set, takes the place of UConstants.BASE_URL;
        // path is appended as given.
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("valnonor.server", UConstants.BASE_URL) + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try {
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200, other 2xx codes included, fails the call.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // 服务器出错, 不带消息, 由调用方显示网络错误
                Logger.msg(path + " HTTP " + conn.getResponseCode());
                throw new IOException();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads to the end of the stream in 4 KB chunks and then decodes the whole body as
            // UTF-8 at once, so a multi-byte character split across chunks stays intact.
            while ((n = in.read(buf)) != -1) {
                data.write(buf, 0, n);
            }
            in.close();
            return data.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * A null value is sent with nothing after its equals sign.
     */
    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
