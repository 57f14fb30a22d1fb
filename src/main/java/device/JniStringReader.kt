/*
 * Adapts the native call1 into a () -> String function object for callers that expect one.
 */
package device

import cn.tongdun.mobrisk.core.tools.JNIHelper

internal object JniStringReader : () -> String {
    override fun invoke(): String {
        return JNIHelper.call1()
    }
}
