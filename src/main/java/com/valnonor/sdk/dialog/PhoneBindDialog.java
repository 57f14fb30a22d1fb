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
 * 绑定手机
 */
public class PhoneBindDialog extends CustomDialog {

    public PhoneBindDialog(final Context context, String mobile) {
        super(context);
        setLayout("dialog_phone_bind").setText("phone_number", mobile).build();
        final EditText phoneView = (EditText) findViewById(MResource.getIdByName(context, "id", "phone_number"));
        setClickListener("phone_close", new OnButtonClickListener() {
            @Override
            public void onClick(CustomDialog dialog, View view) {
                dismiss();
            }
        });
        setClickListener("phone_submit", new OnButtonClickListener() {
            @Override
            public void onClick(CustomDialog dialog, View view) {
                final String phone = phoneView.getText().toString();
                new AsyncTask<Void, Void, ABCResult>() {
                    @Override
                    protected ABCResult doInBackground(Void... voids) {
                        return ApiClient.getInstance(context).bindPhone(phone);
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
