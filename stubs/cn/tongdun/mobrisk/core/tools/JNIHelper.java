// Stand-in for the device-risk SDK's native library, which is not served: the same facts read
// from /proc and the system properties in Java.
package cn.tongdun.mobrisk.core.tools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class JNIHelper {

    /**
     * Native debugger flags: 1 when a tracer (debugger, strace) is attached to this process.
     */
    public static int call0() {
        String tracer = readLine("/proc/self/status", "TracerPid:");
        return tracer.isEmpty() || tracer.substring(10).trim().equals("0") ? 0 : 1;
    }

    /**
     * The kernel version line.
     */
    public static String call1() {
        return readLine("/proc/version", "");
    }

    /**
     * A system property, or the default when it is unset or empty.
     */
    public static String call2(String prop, String def) {
        try {
            String value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, prop);
            return value == null || value.isEmpty() ? def : value;
        } catch (Exception e) {
            return def;
        }
    }

    private static String readLine(String path, String prefix) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
