package com.valnonor.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * 按布局名构建的通用对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public CustomDialog setLayout(String layout) {
        setContentView(MResource.getIdByName(getContext(), "layout", layout));
        return this;
    }

    public CustomDialog setText(String id, CharSequence text) {
        ((TextView) findViewById(MResource.getIdByName(getContext(), "id", id))).setText(text);
        return this;
    }

    public CustomDialog build() {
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
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
        return this;
    }

    public interface OnButtonClickListener {
        void onClick(CustomDialog dialog, View view);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
