/*
 * Phone-binding dialog whose number field is prefilled with the given mobile and stays editable.
 * Submit sends the field's current text to bindPhone through CustomDialog.submit; close dismisses
 * without a request.
 */
package com.valnonor.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

/**
 * 绑定手机
 */
public class PhoneBindDialog extends CustomDialog {

    public PhoneBindDialog(Context context, String mobile) {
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
                // This reads the field at click time, so any edit to the prefilled number is what
                // gets sent; empty text goes as an empty mobile value.
                final String phone = phoneView.getText().toString();
                submit(new ServerRequest() {
                    @Override
                    public ABCResult send(ApiClient client) {
                        return client.bindPhone(phone);
                    }
                });
            }
        });
    }
}
