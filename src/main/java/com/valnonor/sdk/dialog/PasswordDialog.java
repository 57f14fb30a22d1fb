package com.valnonor.sdk.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ImageLoader;
import com.valnonor.sdk.util.MResource;

/**
 * 修改密码（已绑定手机）
 */
public class PasswordDialog extends CustomDialog {

    public PasswordDialog(final Context context, String mobile) {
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
                final String oldPassword = oldView.getText().toString();
                final String newPassword = newView.getText().toString();
                new AsyncTask<Void, Void, ABCResult>() {
                    @Override
                    protected ABCResult doInBackground(Void... voids) {
                        return ApiClient.getInstance(context).changePassword(oldPassword, newPassword);
                    }

                    @Override
                    protected void onPostExecute(ABCResult result) {
                        if (result == null) {
                            Toast.makeText(context, ImageLoader.getString(context, "net_error"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(context, result.getB(), Toast.LENGTH_SHORT).show();
                        if ("1".equals(result.getA())) {
                            dismiss();
                        }
                    }
                }.execute();
            }
        });
    }
}
