/*
 * Reports CPU details: the core count and ABI list come straight from the runtime, while
 * architecture and vendor are looked up in CpuInfoStore. The constructor fills that store by
 * parsing /proc/cpuinfo into key/value pairs, and because the store is shared, the lookups return
 * whatever was last loaded into it. Each public getter runs its reader through runOrDefault with
 * an empty-string fallback.
 */
package device

import android.os.Build
import android.text.TextUtils
import util.FileLineReader
import util.runOrDefault
import util.runSafely

class DeviceCpuInfo {

    init {
        // Must run before getCpuVendor or getCpuArch can find any values.
        runSafely(CpuInfoLoader)
    }

    private object CpuInfoLoader : () -> Unit {
        override fun invoke() {
            CpuInfoStore.setCpuInfo(
                FileLineReader.readKeyValues(
                    "/proc/cpuinfo",
                    CpuInfoStore.cpuInfoKeys(),
                    ": "
                )
            )
        }
    }

    private object ProcessorCountReader : () -> String {
        override fun invoke(): String {
            return Runtime.getRuntime().availableProcessors().toString()
        }
    }

    fun getCoreCount(): String {
        return runOrDefault(ProcessorCountReader, "")
    }

    private object AbiListReader : () -> String {
        override fun invoke(): String {
            // For example "arm64-v8a,armeabi-v7a".
            return TextUtils.join(",", Build.SUPPORTED_ABIS)
        }
    }

    fun getSupportedAbis(): String {
        return runOrDefault(AbiListReader, "")
    }

    private object CpuVendorReader : () -> String {
        override fun invoke(): String {
            // Index 1 of the key list is the vendor key and index 0 is the architecture key; a
            // missing entry gives "".
            return CpuInfoStore.cpuInfo()[CpuInfoStore.cpuInfoKeys()[1]].orEmpty()
        }
    }

    fun getCpuVendor(): String {
        return runOrDefault(CpuVendorReader, "")
    }

    private object CpuArchReader : () -> String {
        override fun invoke(): String {
            return CpuInfoStore.cpuInfo()[CpuInfoStore.cpuInfoKeys()[0]].orEmpty()
        }
    }

    fun getCpuArch(): String {
        return runOrDefault(CpuArchReader, "")
    }
}
