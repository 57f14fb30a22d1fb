/*
 * Shows the activity_cancellation layout with no data loaded. The only handled input is the
 * cancellation_back view, which finishes the activity and returns to the one below.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valnonor.sdk.util.MResource;

/**
 * 反馈 / 注销账号说明页
 */
public class CancellationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_cancellation"));
        findViewById(MResource.getIdByName(this, "id", "cancellation_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
