// Stand-in for the device-risk SDK, which is not served: its collectors are the project's own
// `device` package; initWithOptions collects the device id and hands it to the callback.
package cn.tongdun.mobrisk;

import android.content.Context;

import org.cocos2dx.javascript.deviceUtils.DeviceUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TDRisk {

    public static class Builder {
        TDRiskCallback callback;

        public Builder callback(TDRiskCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static void initWithOptions(Context context, Builder builder) {
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", DeviceUtils.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (builder.callback != null) {
            builder.callback.onEvent(json);
        }
    }
}
