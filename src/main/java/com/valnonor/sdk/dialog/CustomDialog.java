/*
 * Title-less dialog whose content and views are chosen by resource name. Subclasses chain
 * setLayout, setText and build, then attach listeners by view id. They route server calls through
 * submit, which runs the call off the main thread and reports the reply as a toast.
 */
package com.valnonor.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ImageLoader;
import com.valnonor.sdk.util.MResource;

/**
 * 按布局名构建的通用对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // Window features must be requested before any content is set, so this runs in the
        // constructor ahead of setLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public CustomDialog setLayout(String layout) {
        setContentView(MResource.getIdByName(getContext(), "layout", layout));
        return this;
    }

    /**
     * The view is looked up in the current content, so setLayout must come first; an id with no
     * matching view gives a null view and this throws.
     */
    public CustomDialog setText(String id, CharSequence text) {
        ((TextView) findViewById(MResource.getIdByName(getContext(), "id", id))).setText(text);
        return this;
    }

    public CustomDialog build() {
        // Touches outside the dialog no longer close it; the back key still can.
        setCanceledOnTouchOutside(false);
        return this;
    }

    public CustomDialog setClickListener(String id, final OnButtonClickListener listener) {
        findViewById(MResource.getIdByName(getContext(), "id", id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(CustomDialog.this, v);
            }
        });
        return this;
    }

    public CustomDialog setDismissListener(final OnDismissListener listener) {
        // A dialog keeps one dismiss listener, so a later call replaces this one.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
        return this;
    }

    /**
     * 后台提交到服务器: 显示服务器的消息 b, 成功 (a 为 "1") 时关闭; 服务器出错时显示网络错误
     */
    protected void submit(final ServerRequest request) {
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                return request.send(ApiClient.getInstance(getContext()));
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                // ApiClient's request methods return null on any network, HTTP or parse failure;
                // the net_error string is shown and the dialog stays open.
                if (result == null) {
                    Toast.makeText(getContext(), ImageLoader.getString(getContext(), "net_error"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT).show();
                // Comparing from the literal side makes a missing a count as failure instead of
                // throwing. Only "1" closes the dialog; any other value leaves it open after the
                // toast.
                if ("1".equals(result.getA())) {
                    dismiss();
                }
            }
        }.execute();
    }

    protected interface ServerRequest {
        ABCResult send(ApiClient client);
    }

    public interface OnButtonClickListener {
        void onClick(CustomDialog dialog, View view);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
