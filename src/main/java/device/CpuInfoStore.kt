/*
 * Holds the CPU key names to look for and the map of values found under them. The key names are
 * picked once at load: an os.arch starting with arm or aarch gives the ARM names, and anything
 * else, even a missing property, gives the x86 ones. setCpuInfo swaps in a whole map, which is
 * empty until first set.
 */
package device

/**
 * The /proc/cpuinfo values DeviceCpuInfo reads: the architecture and the vendor, as the kernel
 * names them on ARM ("CPU architecture", "CPU implementer") or on x86 ("cpu family", "vendor_id").
 */
object CpuInfoStore {

    private val keys = if (System.getProperty("os.arch").orEmpty().matches(Regex("arm.*|aarch.*"))) {
        listOf("CPU architecture", "CPU implementer")
    } else {
        listOf("cpu family", "vendor_id")
    }

    private var cpuInfo: Map<String, String> = emptyMap()

    fun cpuInfoKeys(): List<String> {
        return keys
    }

    fun setCpuInfo(map: Map<String, String>) {
        cpuInfo = map
    }

    fun cpuInfo(): Map<String, String> {
        return cpuInfo
    }
}
