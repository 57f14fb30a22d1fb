/*
 * Device id for the bridge, read by DeviceIdentifier through the context's ContentResolver.
 */
package org.cocos2dx.javascript.deviceUtils;

import android.content.Context;

import device.DeviceIdentifier;

public class DeviceUtils {
    public static String getDeviceId(Context context) {
        return new DeviceIdentifier(context.getContentResolver()).getDeviceId();
    }
}
