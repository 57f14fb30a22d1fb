/*
 * Combines Java debugger detection with an integer from native code into one flag value.
 */
package device

import android.os.Debug
import cn.tongdun.mobrisk.core.tools.JNIHelper
import util.runOrDefault

class DebuggerFlags {
    private object JniIntReader : () -> Int {
        override fun invoke(): Int {
            return JNIHelper.call0()
        }
    }

    fun getDebugFlags(): Int {
        // Bitwise OR, where a connected debugger sets bit 0: with a debugger attached and a native
        // result of 4 the value is 5; the native part has 0 as its runOrDefault fallback.
        return (if (Debug.isDebuggerConnected()) 1 else 0) or runOrDefault(JniIntReader, 0)
    }
}
