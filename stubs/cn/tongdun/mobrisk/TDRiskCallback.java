// Stand-in for the device-risk SDK's callback, which is not served: receives the collected facts.
package cn.tongdun.mobrisk;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface TDRiskCallback {
    void onEvent(@NonNull JSONObject jsonObject);
}
