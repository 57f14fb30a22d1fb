// Stand-in for the Cocos2d-x engine's JS bridge (the engine is not served): evalString hands a script to the
// game; here the scripts are kept in order so a run can read what the game received. setDecrypt hands the
// media decryption sign and key to the engine.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new ArrayList<>();
    public static String decryptSign = null;
    public static String decryptKey = null;

    public static int evalString(String value) {
        // The engine runs the script; this stub only records it and returns 1.
        scripts.add(value);
        return 1;
    }

    public static int setDecrypt(String sign, String key) {
        if (sign == null || sign.isEmpty() || key == null || key.isEmpty()) {
            return 0;
        }
        decryptSign = sign;
        decryptKey = key;
        return 1;
    }
}
