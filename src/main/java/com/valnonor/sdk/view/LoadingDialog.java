/*
 * Dialog whose only content is a ProgressBar created in code, so it needs no layout resource.
 */
package com.valnonor.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
