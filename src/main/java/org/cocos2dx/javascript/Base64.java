/*
 * UTF-8 string wrappers over android.util.Base64 for the script bridge, e.g. encode("hi") gives
 * "aGk=". decode uses the DEFAULT flag, so line-wrapped input is accepted too.
 */
package org.cocos2dx.javascript;

import java.nio.charset.StandardCharsets;

public class Base64 {
    // UTF-8 text -> Base64 on one line
    public static String encode(String text) {
        return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    // Base64 -> UTF-8 text, "" when data is not Base64
    public static String decode(String data) {
        try {
            return new String(android.util.Base64.decode(data, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
