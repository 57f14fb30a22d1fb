/*
 * Checks two library paths under Robolectric: DecryptConfig reading sign and key from a
 * chained-XOR config that CustomMediaDataSource then uses to turn media back, and JsonUtil
 * converting MultipleChoice objects both ways.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.*;

import io.openim.android.ouicore.ex.MultipleChoice;
import io.openim.android.sdk.utils.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    private static String read(CustomMediaDataSource src) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4];
        // Reads four bytes at a time from an advancing position until readAt returns 0 or less, so
        // reads across chunk boundaries are exercised.
        for (int n, pos = 0; (n = src.readAt(pos, buf, 0, 4)) > 0; pos += n) out.write(buf, 0, n);
        return out.toString();
    }

    @Test
    public void encryptedMediaIsTurnedBack() {
        byte[] json = "{\"encriptSign\":\"FLG\",\"encriptKey\":\"k9\"}".getBytes();
        byte[] conf = new byte[json.length + 1];
        // conf[0] stays 0 and each later byte is the previous one XOR the JSON byte, so the JSON
        // comes back as conf[i] ^ conf[i+1]; for example conf[1] = 0 ^ '{'.
        for (int i = 0; i < json.length; i++) conf[i + 1] = (byte) (conf[i] ^ json[i]);
        assertEquals(0, DecryptConfig.setConfig(new byte[]{1, 2, 3}));
        // A config that does not decode to such JSON gives 0; a valid one gives 1 and sets the
        // bridge's static decryptSign and decryptKey.
        assertEquals(1, DecryptConfig.setConfig(conf));
        assertEquals("FLG k9", Cocos2dxJavascriptJavaBridge.decryptSign + " " + Cocos2dxJavascriptJavaBridge.decryptKey);
        byte[] data = "FLGmedia bytes".getBytes();
        // After the three-byte sign, byte i is XORed with key character (i - 3) % 2, so 'm' at
        // index 3 takes 'k' and 'e' at 4 takes '9'.
        for (int i = 3; i < data.length; i++) data[i] ^= "k9".charAt((i - 3) % 2);
        assertEquals("media bytes", read(new CustomMediaDataSource(data)));
        // Data that does not start with the sign is read back unchanged.
        assertEquals("plain", read(new CustomMediaDataSource("plain".getBytes())));
    }

    @Test
    public void jsonConvertsBothWays() {
        MultipleChoice a = new MultipleChoice("u1");
        a.name = "Ann";
        String json = JsonUtil.toString(Collections.singletonList(a));
        List<MultipleChoice> back = JsonUtil.toArray(json, MultipleChoice.class);
        assertEquals("Ann", back.get(0).name);
        assertEquals(new MultipleChoice("u1"), back.get(0));
        assertNotEquals(a, new MultipleChoice("u2"));
        // Both strings have hashCode 2112, so equals must compare the keys themselves.
        assertNotEquals(new MultipleChoice("Aa"), new MultipleChoice("BB")); // same hash
        assertEquals("Ann", JsonUtil.toListMaps(json).get(0).get("name"));
        assertEquals("u1", JsonUtil.toMaps(JsonUtil.toString(a)).get("key"));
        // Malformed JSON gives null, and a null object gives an empty string rather than throwing.
        assertNull(JsonUtil.toObj("{bad", MultipleChoice.class));
        assertEquals("", JsonUtil.toString(null));
    }
}
