/*
 * Password-change dialog that shows the given mobile and reads the old and new passwords. It sends
 * them through CustomDialog.submit, which toasts the server reply and closes on success; the close
 * button dismisses without a request.
 */
package com.valnonor.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

/**
 * 修改密码（已绑定手机）
 */
public class PasswordDialog extends CustomDialog {

    public PasswordDialog(Context context, String mobile) {
        super(context);
        setLayout("dialog_password").setText("password_mobile", mobile).build();
        final EditText oldView = (EditText) findViewById(MResource.getIdByName(context, "id", "password_old"));
        final EditText newView = (EditText) findViewById(MResource.getIdByName(context, "id", "password_new"));
        setClickListener("password_close", new OnButtonClickListener() {
            @Override
            public void onClick(CustomDialog dialog, View view) {
                dismiss();
            }
        });
        setClickListener("password_submit", new OnButtonClickListener() {
            @Override
            public void onClick(CustomDialog dialog, View view) {
                // The text is read here on the main thread and captured as final strings, so the
                // background request never touches the views. Empty fields are sent as empty
                // values.
                final String oldPassword = oldView.getText().toString();
                final String newPassword = newView.getText().toString();
                submit(new ServerRequest() {
                    @Override
                    public ABCResult send(ApiClient client) {
                        return client.changePassword(oldPassword, newPassword);
                    }
                });
            }
        });
    }
}
