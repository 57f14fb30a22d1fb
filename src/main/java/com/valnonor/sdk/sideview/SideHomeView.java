/*
 * Shows the SDK home panel as a floating window added straight to the WindowManager, sized by
 * screen orientation, and wires its buttons to sub-panels, dialogs, web pages and settings
 * toggles. The constructor adds the root layout first, then finds the views and starts two
 * background loads (user info and guide entries) whose results fill the views on the main thread.
 * Each sub-panel's view is pushed onto openedViews and added with the same layout params, and each
 * panel's callback pops the top entry. The static instance, window manager, params and root view
 * are shared so that static helpers and closeAll can reach the current panel. closeAll removes
 * every stacked view, then the root, and reports false to the message callback.
 */
package com.valnonor.sdk.sideview;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.CustomDialog;
import com.valnonor.sdk.dialog.PasswordDialog;
import com.valnonor.sdk.dialog.PhoneBindDialog;
import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.floatwindow.FloatWindowManager;
import com.valnonor.sdk.ui.ConfirmDialog;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.DisplayUtil;
import com.valnonor.sdk.util.ImageLoader;
import com.valnonor.sdk.util.MResource;
import util.DigestUtils;

import java.util.ArrayList;
import java.util.List;

public class SideHomeView implements View.OnClickListener {


    /**
     * Root of the current panel. It is static so the static helpers can reach it, and each new
     * construction overwrites it.
     */
    public static LinearLayout rootView;
    public Configuration configuration;
    /**
     * Read once in initWindow. initContent uses it again to pick the landscape or portrait
     * animations.
     */
    public int orientation;


    public LinearLayout tipLayout1, tipLayout2, tipLayout3, messageLayout, changePasswordLayout, phoneLayout;
    public RelativeLayout activityLayout,moduleLayout, gonglueLayout, couponLayout, kefuLayout,sumLayout;
    public ImageView backView, arrowView, showDirectionView, coinView, floatOpenCloseView, quickOpenCloseView;
    public TextView tag1View, tag2View, tag3View, gonglue1View, gonglue2View, gonglue3View, nicknameView, phoneView, activityView, switchView, copyUserView, gonglueMoreView, userView;
    /**
     * Stack of sub-panel views added above rootView; the last element is the topmost. Every close
     * callback removes the last element, so panels must be closed in reverse order of opening.
     */
    public final List<LinearLayout> openedViews = new ArrayList<LinearLayout>();
    /**
     * Guide entries appended by loadGonglue. The three tip rows read indexes 0 to 2, and each row
     * is made visible only when that index was filled. initViews creates the list empty.
     */
    public List<GongLueResult.ListsBean> gonglueList;
    public static WindowManager windowManager;
    public MainfragmentResult userInfo;
    /**
     * One params object is shared by the root and every sub-panel. When the direction toggle
     * changes its gravity, views added later are also placed with the new gravity.
     */
    public static WindowManager.LayoutParams layoutParams;
    public static boolean isLeft = true;
    /**
     * Static callback, assigned by the constructor through this.message. closeAll calls
     * sendMessage(false) to report that the panel closed.
     */
    public static HamePageMessage message;
    /**
     * Bound to the thread that constructs the panel. It is used to delay closeAll until the exit
     * animation has had time to play.
     */
    public final Handler handler = new Handler();
    public Animation inAnim;
    public Animation outAnim;
    public LayoutInflater inflater;
    public static boolean isPortrait = true;
    /**
     * False until loadUserInfo succeeds. It is then true only when the server's mobile flag equals
     * "1". It gates the password change and the coupon panel.
     */
    public boolean mobileBound = false;

    public static SideHomeView instance;

    /**
     * 显示首页 单例模式
     */
    public static SideHomeView show(Context context, HamePageMessage message) {
        if (instance != null) {
            instance = null;
        }
        instance = new SideHomeView(context, message);
        return instance;
    }

    public final Context context;

    /**
     * initWindow must run before initContent, because initContent reads orientation and looks up
     * views inside the rootView that initWindow inflates.
     */
    public SideHomeView(Context context, HamePageMessage message) {
        this.message = message;
        this.context = context;
        initWindow();
        initContent();
    }

    /**
     * Creates the root window as an attached dialog. FLAG_NOT_TOUCH_MODAL sends touches outside
     * the panel to the windows behind it. For example, a 1920×1080 landscape display gives width
     * 1920/2+120 = 1080 px, full height, pinned top-right. A 1080×1920 portrait display gives
     * height 1920*3/4 = 1440 px, full width, pinned to the bottom. Any other orientation value
     * leaves size, gravity and isPortrait unchanged.
     */
    public final void initWindow() {

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        configuration = context.getResources().getConfiguration();
        orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            layoutParams.width = screenWidth / 2 + 120;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            isPortrait = false;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.height = screenHeight * 3 / 4;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            isPortrait = true;
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's size and position come entirely from layoutParams
        // passed to addView.
        rootView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "home_page"), null);
        windowManager.addView(rootView, layoutParams);
    }

    public final void initContent() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            inAnim = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_in"));
            outAnim = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_out"));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            inAnim = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_in2"));
            outAnim = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", "homepage_out2"));
        }
        // Fill-after keeps each animation's last frame, so the panel stays fully shown after
        // sliding in and stays hidden after sliding out.
        inAnim.setFillEnabled(true);
        inAnim.setFillAfter(true);
        outAnim.setFillEnabled(true);
        outAnim.setFillAfter(true);
        sumLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context, "id", "sum_lin"));
        // Attaching the animation and making the view visible starts the slide-in.
        sumLayout.setAnimation(inAnim);
        sumLayout.setVisibility(View.VISIBLE);

        backView = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "back"));

        // The close button forwards to the back button, so both use the same animated exit.
        rootView.findViewById(MResource.getIdByName(context, "id", "close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backView.performClick();
            }
        });

        rootView.findViewById(MResource.getIdByName(context, "id", "agreement")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the context here may not be an
                // Activity.
                Intent intent = new Intent(getContext(), FloatWebActivity.class);
                intent.putExtra("title", context.getString(MResource.getIdByName(context, "string", "login_tip2")));
                intent.putExtra("url","http://api.gamesdk.example/sdkapicoupon/Agreement/xieyi");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button is disabled first, so a second tap cannot schedule closeAll
                // again for views already removed. The out animation then plays, and the windows
                // are torn down 500 ms later.
                backView.setClickable(false);
                sumLayout.setAnimation(outAnim);
                sumLayout.setVisibility(View.INVISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeAll();
                    }
                }, 500);
            }
        });


        rootView.findViewById(MResource.getIdByName(context, "id", "ll_qun")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group page only when user info has loaded and carries a non-empty
                // group URL. Otherwise the tap does nothing.
                if (userInfo != null && userInfo.getC() != null && !TextUtils.isEmpty(userInfo.getC().getQun_url())) {
                    Intent intent = new Intent(getContext(), FloatWebActivity.class);
                    intent.putExtra("title", context.getString(MResource.getIdByName(context, "string", "window_text20")));
                    intent.putExtra("url", userInfo.getC().getQun_url());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        rootView.findViewById(MResource.getIdByName(context, "id", "rl_download")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only userInfo itself is checked here. The box URL is handed to ACTION_VIEW, so
                // the system picks the app that opens it.
                if (userInfo == null) return;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(userInfo.getC().getGinfo().getBox_url()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
        rootView.findViewById(MResource.getIdByName(context, "id", "ll_notice")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the announcement dialog with the server message text. The dialog's close
                // button only dismisses it.
                if (userInfo != null && userInfo.getC() != null && !TextUtils.isEmpty(userInfo.getC().getSdkmsg())) {
                    CustomDialog customDialog = new CustomDialog(context).setLayout("valnonor_announcement")
                            .setText("dialog_tv_text", userInfo.getC().getSdkmsg())
                            .build();
                    customDialog.setClickListener("valnonor_dialog_close", new CustomDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });

        // These views are filled by loadUserInfo once the user info request succeeds.
        nicknameView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "tv_nickname"));
        phoneView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "tv_phone"));

        userView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "main_user"));

        // These four tiles share this class's onClick, which tells them apart by view id.
        moduleLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context, "id", "valnonor_re2"));
        gonglueLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context, "id", "valnonor_re3"));
        couponLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context, "id", "valnonor_re4"));
        kefuLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context, "id", "valnonor_re5"));
        moduleLayout.setOnClickListener(this);
        gonglueLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);

        // initViews must run before the loads. Their callbacks write into the views it finds and
        // into the gonglueList it creates. The two requests run independently and may finish in
        // either order.
        initViews();
        loadUserInfo();
        loadGonglue();
    }

    /**
     * Static entry point for other panels to push a view onto the current instance's stack. It
     * requires a live instance, and it uses the shared params.
     */
    public static void addView(LinearLayout openedView) {
        instance.openedViews.add(openedView);
        windowManager.addView(openedView, layoutParams);
    }

    /**
     * Pops the topmost sub-panel: it removes the view from the window and then from the list. The
     * stack must hold at least one view, otherwise get(size-1) throws.
     */
    public static void removeLastView() {
        windowManager.removeView(instance.openedViews.get(instance.openedViews.size() - 1));
        instance.openedViews.remove(instance.openedViews.size() - 1);
    }

    /**
     * Removes every stacked view and the root and clears instance, but unlike closeAll it does not
     * notify the message callback.
     */
    public void dismiss() {
        for (int i = 0; i < openedViews.size(); i++) {
            windowManager.removeView(openedViews.get(i));
        }
        windowManager.removeView(rootView);
        instance = null;
    }

    /**
     * Static teardown of the current instance: stacked views first, then the root. It then reports
     * false through the message callback and clears instance. It is reached from the delayed
     * back-button action.
     */
    public static void closeAll() {
        for (int i = 0; i < instance.openedViews.size(); i++) {
            windowManager.removeView(instance.openedViews.get(i));
        }
        windowManager.removeView(rootView);
        message.sendMessage(false);
        instance = null;
    }

    /**
     * A single handler for many views, dispatched by comparing ids. Every branch is tested in turn
     * rather than with else-if. Opening a sub-panel always follows one pattern: push the returned
     * view, add it with the shared params, and let the panel's callback pop the top entry.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == tipLayout1.getId()) {
            // The first tip row opens entry 0 of gonglueList. The row is shown only after
            // loadGonglue filled at least one entry, so the index exists when the row can be
            // tapped.
            openedViews.add(UrlPanel.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean bl) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }, gonglueList.get(0).getUrl(), ImageLoader.getString(context, "window_text11")));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }
        if (v.getId() == tipLayout2.getId()) {
            openedViews.add(UrlPanel.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean bl) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }, gonglueList.get(1).getUrl(), ImageLoader.getString(context, "window_text11")));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }

        if (v.getId() == tipLayout3.getId()) {
            openedViews.add(UrlPanel.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean bl) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }, gonglueList.get(2).getUrl(), ImageLoader.getString(context, "window_text11")));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }
        if (v.getId() == moduleLayout.getId()) {
            openedViews.add(ModulePanel.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean bl) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }
        // Password change needs a bound phone and passes the phone text to the dialog. Clearing
        // NOT_FOCUSABLE and ALT_FOCUSABLE_IM lets the dialog's input fields take focus and raise
        // the soft keyboard.
        if (v.getId() == changePasswordLayout.getId()) {
            if (mobileBound) {
                Dialog dialog = new PasswordDialog(context, userInfo.getC().getUinfo().getMobile1());
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            } else {
                Toast.makeText(context, context.getString(MResource.getIdByName(context, "string", "window_text23")), Toast.LENGTH_SHORT).show();
            }
        }
        if (v.getId() == copyUserView.getId()) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the logged-in username. The Toast uses the resource-id overload of makeText,
            // so it shows the string resource text.
            cmb.setPrimaryClip(ClipData.newPlainText("text", ValnonorSDKAppService.userInfo.username));
            Toast.makeText(context, MResource.getIdByName(context, "string", "window_text22"), Toast.LENGTH_SHORT).show();
        }
        if (v.getId() == gonglueLayout.getId()) {
            openedViews.add(GongLueWindow.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean bl) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }
        if (v.getId() == couponLayout.getId()) {
            // The coupon panel opens only with a bound phone. Otherwise a toast explains why.
            if (mobileBound) {
                openedViews.add(CouponWindow.show(context, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean bl) {
                        windowManager.removeView(openedViews.get(openedViews.size() - 1));
                        openedViews.remove(openedViews.size() - 1);
                    }
                }));
                windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
            } else {
                Toast.makeText(context, context.getString(MResource.getIdByName(context, "string", "无法领券提示")), Toast.LENGTH_SHORT).show();
            }
        }
        if (v.getId() == kefuLayout.getId()) {
            openedViews.add(KefuWindow.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean bl) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }
        if (v.getId() == gonglueMoreView.getId()) {
            openedViews.add(ShopPanel.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean bl) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }

        if (v.getId() == messageLayout.getId()) {
            openedViews.add(MessagePanel.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean bl) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }

        // Matched by view identity rather than by id, and only after user info has loaded. When
        // the bind dialog closes, the user info is reloaded so the phone text and mobileBound show
        // the new binding.
        if (v == phoneLayout && userInfo != null) {
            PhoneBindDialog phoneBindDialog = new PhoneBindDialog(context,userInfo.getC().getUinfo().getMobile1());
            phoneBindDialog.setDismissListener(new CustomDialog.OnDismissListener() {
                @Override
                public void onDismiss() {
                    loadUserInfo();
                }
            }).show();
        }

        if (v.getId() == switchView.getId()) {
            // The logout listener is called once with the current username and then cleared, so a
            // later switch does not notify it again. The login flags are updated before
            // FloatWindowManager.switchAccount runs.
            if (FloatWindowManager.logoutListener != null) {
                LogoutcallBack user = new LogoutcallBack();
                user.username = ValnonorSDKAppService.userInfo.username;
                FloatWindowManager.logoutListener.logoutSuccess(user);
                FloatWindowManager.logoutListener = null;
            }
            ValnonorSDKAppService.accountSwitched = true;
            ValnonorSDKAppService.isLoggedIn = false;
            FloatWindowManager.switchAccount();
        }

        if (v.getId() == coinView.getId()) {
            Intent intent = new Intent(context, FloatWebActivity.class);
            // Opens the user page with a signed query built from the current username and time,
            // and an empty title.
            intent.putExtra("url", buildSignedUrl("http://api.gamesdk.example/appview/User/sdkuser"));
            intent.putExtra("title", "");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        // The activity row needs loaded user info, because its URL comes from the post data in
        // that response.
        if (v.getId() == activityLayout.getId() && userInfo != null) {
            openedViews.add(UrlPanel.show(context, new HamePageMessage() {
                @Override
                public void sendMessage(boolean bl) {
                    windowManager.removeView(openedViews.get(openedViews.size() - 1));
                    openedViews.remove(openedViews.size() - 1);
                }
            }, userInfo.getC().getPost().getUrl(),""));
            windowManager.addView(openedViews.get(openedViews.size() - 1), layoutParams);
        }
    }

    /**
     * 构建带签名的URL
     */
    public String buildSignedUrl(String url) {
        // The app key appears only inside the hashed string, never in the returned query.
        String append = "&appkey=YOUR_APP_KEY&logintime=";
        String norepeat = String.valueOf(System.currentTimeMillis());
        // login time in seconds
        String logintime = norepeat.substring(0, norepeat.length() - 3);
        // The signed text is "username=" plus the name, plus the fixed fragment ending in
        // "&logintime=", plus the seconds. Its MD5 hash is sent as sign, so the server can rebuild
        // the same text from the query values.
        String sign = DigestUtils.hash("username="
                + ValnonorSDKAppService.userInfo.username + append + logintime, "MD5");
        // The query starts with "?", so the URL passed in must not already have a query string.
        return url + "?gameid=" + ValnonorSDKAppService.gameId + "&username=" + ValnonorSDKAppService.userInfo.username + "&logintime=" + logintime + "&sign=" + sign;
    }

    /**
     * 初始化控件
     */
    public void initViews() {

        gonglue1View = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "main_gonglue1"));
        gonglue2View = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "main_gonglue2"));
        gonglue3View = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "main_gonglue3"));

        tag1View = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "main_li1_tag"));
        tag2View = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "main_li2_tag"));
        tag3View = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "main_li3_tag"));

        // The three tip rows are revealed only by loadGonglue, according to how many entries it
        // received.
        tipLayout1 = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "main_li_1"));
        tipLayout2 = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "main_li_2"));
        tipLayout3 = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "main_li_3"));
        tipLayout1.setOnClickListener(this);
        tipLayout2.setOnClickListener(this);
        tipLayout3.setOnClickListener(this);


        arrowView = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "main_jiantou"));
        activityView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "main_activity"));
        switchView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "switch_text"));
        switchView.setOnClickListener(this);

        copyUserView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "copy_user"));
        copyUserView.setOnClickListener(this);

        activityLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context, "id", "mian_re_huodong"));
        activityLayout.setOnClickListener(this);

        gonglueMoreView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "main_gonglue_more"));
        gonglueMoreView.setOnClickListener(this);

        messageLayout = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "message_lin"));
        messageLayout.setOnClickListener(this);

        changePasswordLayout = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "change_password_lin"));
        changePasswordLayout.setOnClickListener(this);

        phoneLayout = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "ll_phone"));
        phoneLayout.setOnClickListener(this);

        showDirectionView = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "show_direction"));
        // Each tap flips isLeft and moves only the root window to the top-left or top-right edge
        // through updateViewLayout. Sub-panels already open keep their place, but later ones use
        // the changed gravity from the shared params.
        showDirectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLeft) {
                    isLeft = false;
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    showDirectionView.setImageResource(MResource.getIdByName(getContext(), "drawable", "valnonor_safe_close"));
                } else {
                    isLeft = true;
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    windowManager.updateViewLayout(rootView, layoutParams);
                    showDirectionView.setImageResource(MResource.getIdByName(getContext(), "drawable", "valnonor_safe_open"));
                }
            }
        });

        floatOpenCloseView = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "float_open_close"));
        floatOpenCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the float button off needs confirmation. Only the dialog's confirm
                // callback clears the flag, swaps the icon and hides the float. Turning it on just
                // sets the flag and the icon.
                if (ValnonorSDKAppService.floatEnabled) {
                    Dialog dialog = new ConfirmDialog(getContext(), new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            ValnonorSDKAppService.floatEnabled = false;
                            floatOpenCloseView.setImageResource(MResource.getIdByName(getContext(), "drawable", "valnonor_safe_close"));
                            FloatWindowManager.hideFloat();
                        }
                    });
                    dialog.show();
                    // Focus flags are cleared after show() so the confirm dialog can receive input
                    // like an ordinary focused dialog.
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                } else {
                    ValnonorSDKAppService.floatEnabled = true;
                    floatOpenCloseView.setImageResource(MResource.getIdByName(getContext(), "drawable", "valnonor_safe_open"));
                }
            }
        });
        quickOpenCloseView = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "quick_open_close"));
        // The icon starts from the current quick-login flag, so it matches the saved state each
        // time the panel opens.
        quickOpenCloseView.setImageResource(ValnonorSDKAppService.quickLogin ? MResource.getIdByName(context, "drawable", "valnonor_safe_open") : MResource.getIdByName(context, "drawable", "valnonor_safe_close"));
        quickOpenCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the global flag and saves it under "isquicklogin" in the private
                // "user_setting" preferences. commit writes synchronously, before the tap handler
                // returns.
                SharedPreferences sp = getContext().getSharedPreferences("user_setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                if (ValnonorSDKAppService.quickLogin) {
                    ValnonorSDKAppService.quickLogin = false;
                    quickOpenCloseView.setImageResource(MResource.getIdByName(getContext(), "drawable", "valnonor_safe_close"));
                } else {
                    ValnonorSDKAppService.quickLogin = true;
                    quickOpenCloseView.setImageResource(MResource.getIdByName(getContext(), "drawable", "valnonor_safe_open"));
                }
                edit.putBoolean("isquicklogin", ValnonorSDKAppService.quickLogin);

                edit.commit();
            }
        });

        userView = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "main_user"));

        coinView = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "main_coin"));
        coinView.setOnClickListener(this);

        // Recreated here, so any entries added before initViews are discarded.
        gonglueList = new ArrayList<GongLueResult.ListsBean>();
    }

    /**
     * Fetches guide entries in the background. Any exception is printed and turned into null, and
     * a null result leaves the rows hidden.
     */
    public void loadGonglue() {

        new AsyncTask<Void, Void, GongLueResult>() {
            @Override
            protected GongLueResult doInBackground(Void... voids) {
                try {
                    return ApiClient.getInstance(context).getGongLue("3", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GongLueResult gongLueResult) {
                super.onPostExecute(gongLueResult);
                if (context != null & gongLueResult != null) {
                    // The entries are appended to gonglueList, which the tip clicks index into.
                    // The texts below are read straight from the response list, at the same
                    // indexes.
                    gonglueList.addAll(gongLueResult.getLists());
                    // Caps the count at three. With 5 entries total is 3 and all three rows fill.
                    // With 2 entries it starts at case 2 and falls through to case 1. With 0
                    // entries no case matches and every row stays hidden.
                    int total = gonglueList.size() > 3 ? 3 : gonglueList.size();
                    // cases fall through so that the first "total" entries are filled in
                    switch (total) {
                        case 3:
                            gonglue3View.setText(gongLueResult.getLists().get(2).getPost_title());
                            tag3View.setText(gongLueResult.getLists().get(2).getTag());
                            tipLayout3.setVisibility(View.VISIBLE);
                        case 2:
                            tag2View.setText(gongLueResult.getLists().get(1).getTag());
                            gonglue2View.setText(gongLueResult.getLists().get(1).getPost_title());
                            tipLayout2.setVisibility(View.VISIBLE);
                        case 1:
                            gonglue1View.setText(gongLueResult.getLists().get(0).getPost_title());
                            tag1View.setText(gongLueResult.getLists().get(0).getTag());
                            tipLayout1.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute();
    }

    /**
     * Fetches the home-page user info in the background. Failure, a null result, or a status other
     * than "1" returns before anything changes, so the panel keeps its earlier data.
     */
    public void loadUserInfo() {

        new AsyncTask<Void, Void, MainfragmentResult>() {

            @Override
            protected MainfragmentResult doInBackground(Void... voids) {
                try {
                    return ApiClient.getInstance(getContext()).getMainInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(MainfragmentResult mainfragmentResult) {
                super.onPostExecute(mainfragmentResult);
                if (mainfragmentResult == null || !"1".equals(mainfragmentResult.getA())) {
                    return;
                }
                // The user id is written to the global user info before the context check, so it
                // is stored whenever the response status is "1".
                ValnonorSDKAppService.userInfo.id = mainfragmentResult.getC().getUinfo().getUid();
                if (getContext() != null && "1".equals(mainfragmentResult.getA())) {
                    // Stored here so later clicks (download, group, notice, phone, password,
                    // activity) can read it. Those clicks do nothing, or are refused, until it
                    // arrives.
                    userInfo = mainfragmentResult;
                    nicknameView.setText(userInfo.getC().getUinfo().getNicename());
                    userView.setText(ValnonorSDKAppService.userInfo.username);
                    phoneView.setText(userInfo.getC().getUinfo().getMobile1());
                    // The phone row is hidden when the bound number text is empty.
                    phoneView.setVisibility(phoneView.getText().length() == 0 ? View.GONE : View.VISIBLE);
                    if (!"".equals(getUserInfo().getC().getUinfo().getAvatar())) {
                        // A non-empty avatar is loaded into coinView, which also serves as the
                        // button that opens the user page.
                        ImageLoader.load(getUserInfo().getC().getUinfo().getAvatar(), coinView, 1);
                    }
                    mobileBound = "1".equals(getUserInfo().getC().getUinfo().getMobile());
                    activityView.setText(getUserInfo().getC().getPost().getT_desc());
                    LinearLayout linearLayout = (LinearLayout) getRootView().findViewById(MResource.getIdByName(getContext(), "id", "ll_game"));
                    // The game strip is cleared first, so a reload (for example after phone
                    // binding) replaces the thumbnails instead of repeating them.
                    linearLayout.removeAllViews();
                    for (MainfragmentResult.CBean.ListBean listBean : mainfragmentResult.getC().getGinfo().getLists()) {
                        addPicItem(linearLayout, listBean.getPic1());
                    }
                }

            }
        }.execute();

    }

    /**
     * Builds one column with width 0 and weight 1, so N items split the row evenly, each holding a
     * centered 60 dp square image. For example, at density 2.0 the image is 120×120 px.
     */
    public final void addPicItem(LinearLayout linearLayout, String url) {
        LinearLayout gameDetailItem = new LinearLayout(context);
        gameDetailItem.setGravity(Gravity.CENTER);
        gameDetailItem.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        gameDetailItem.setLayoutParams(itemParams);

        int size = DisplayUtil.dip2px(context, 60);
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
        imageView.setLayoutParams(imageParams);
        gameDetailItem.addView(imageView);
        ImageLoader.load(url, imageView, 2);
        linearLayout.addView(gameDetailItem);
    }

    /**
     * Static accessors expose the shared root, window manager and params, so other panels can
     * place views within this panel's window setup.
     */
    public static LinearLayout getRootView() {
        return rootView;
    }

    public static WindowManager getWindowManager() {
        return windowManager;
    }

    public Context getContext() {
        return context;
    }

    public MainfragmentResult getUserInfo() {
        return userInfo;
    }

    public static WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * Callback that ConfirmDialog runs when the user confirms turning the float button off.
     */
    public interface ConfirmCallback {
        void onConfirm();
    }

}
