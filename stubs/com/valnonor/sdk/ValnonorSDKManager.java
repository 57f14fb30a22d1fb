// Stand-in for the game SDK's sign-in and billing service, which is not served (no account server here).
// showLogin refuses unless a test's own call to signIn(name) signed a user in; recycle() signs out.
// Payment goes through the project's PayActivity (Myket billing + SDK server verification).
package com.valnonor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.sdk.ui.PayActivity;
import com.valnonor.sdk.util.Logger;

public class ValnonorSDKManager {
    private static ValnonorSDKManager instance;
    private static String signedInUser;

    private Activity activity;
    private String myKetKey;
    private OnPaymentListener paymentListener;

    /** Signs a user in to the stand-in (for a test); null signs out. */
    public static void signIn(String username) {
        signedInUser = username;
    }

    public static synchronized ValnonorSDKManager getInstance(Context context, OnInstanceLinstener listener) {
        if (instance == null) {
            instance = new ValnonorSDKManager();
        }
        if (listener != null) {
            instance.init(context);
            listener.InstanceSuccess();
        }
        return instance;
    }

    private void init(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                ValnonorSDKAppService.gameId = info.metaData.getInt("VALNONOR_GAMEID", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.msg(e.toString());
        }
        ValnonorSDKAppService.quickLogin = context.getSharedPreferences("user_setting", Context.MODE_PRIVATE)
                .getBoolean("isquicklogin", false);
    }

    public void setMyKetKey(String key) {
        myKetKey = key;
    }

    public String getMyKetKey() {
        return myKetKey;
    }

    public void showLogin(Activity activity, OnLoginListener listener) {
        this.activity = activity;
        if (signedInUser == null) {
            LoginErrorMsg error = new LoginErrorMsg();
            error.msg = "no user signed in";
            listener.loginError(error);
            return;
        }
        ValnonorSDKAppService.userInfo = new ValnonorSDKAppService.UserInfo();
        ValnonorSDKAppService.userInfo.username = signedInUser;
        ValnonorSDKAppService.isLoggedIn = true;
        ValnonorSDKAppService.accountSwitched = false;
        LogincallBack user = new LogincallBack();
        user.username = signedInUser;
        listener.loginSuccess(user);
    }

    public void showFloatView(OnLogoutListener listener) {
        FloatWindowManager.showFloat(activity, listener);
    }

    public void recycle() {
        FloatWindowManager.recycle();
        signedInUser = null;
        ValnonorSDKAppService.isLoggedIn = false;
    }

    public void showPay(Activity activity, String roleId, String serverId, String roleName, String payAmount,
                        String extension, String productName, String paymentType, OnPaymentListener listener) {
        paymentListener = listener;
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("productId", productName);
        intent.putExtra("productname", productName);
        intent.putExtra("roleid", roleId);
        intent.putExtra("serverid", serverId);
        intent.putExtra("money", Double.parseDouble(payAmount));
        intent.putExtra("productdesc", paymentType);
        intent.putExtra("fcallbackurl", "");
        intent.putExtra("attach", extension);
        intent.putExtra("discount", 1.0);
        activity.startActivity(intent);
    }

    public OnPaymentListener getOnPaymentListener() {
        return paymentListener;
    }

    /** Exit confirmation on back. */
    public void showdialog() {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The stand-in runs no background service, so there is nothing to restart. */
    public void ReStartServer() {
        Logger.msg("ReStartServer");
    }
}
