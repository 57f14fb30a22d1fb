/*
 * Rebuilds a JSON config by XOR-ing each byte with the next one, then stores the flag and key that
 * CustomMediaDataSource checks and passes them to the JavaScript bridge.
 */
package org.cocos2dx.lib;

import org.json.JSONException;
import org.json.JSONObject;

public class DecryptConfig {
	public static int setConfig(byte[] bytes) {
		if (bytes.length < 2) {
			return 0;
		}
		// The result is one byte shorter than the input, because the last byte has no successor.
		byte[] jsonBytes = new byte[bytes.length - 1];
		for (int i = 0; i < bytes.length - 1; i++) {
			jsonBytes[i] = (byte) (bytes[i] ^ bytes[i + 1]);
		}
		try {
			JSONObject config = new JSONObject(new String(jsonBytes));
			headFlag = config.optString("encriptSign");
			key = config.optString("encriptKey");
			return Cocos2dxJavascriptJavaBridge.setDecrypt(headFlag, key);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String headFlag = null;

	public static String key = null;
}
