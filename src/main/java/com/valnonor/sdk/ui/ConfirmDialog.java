/*
 * Title-less yes/no dialog. confirm_ok closes it and then calls the SideHomeView.ConfirmCallback;
 * confirm_cancel only closes it.
 */
package com.valnonor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.valnonor.sdk.sideview.SideHomeView;
import com.valnonor.sdk.util.MResource;

public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, final SideHomeView.ConfirmCallback callback) {
        super(context);
        // As in CustomDialog, the feature request must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getIdByName(context, "layout", "dialog_confirm"));
        findViewById(MResource.getIdByName(context, "id", "confirm_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback, so the dialog closes even if onConfirm
                // throws.
                dismiss();
                callback.onConfirm();
            }
        });
        findViewById(MResource.getIdByName(context, "id", "confirm_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
