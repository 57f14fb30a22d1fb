/*
 * Captures RAM and data-partition storage figures, all in bytes, once at construction; the getters
 * return that snapshot and never refresh it. Each field starts at 0 and keeps that value until its
 * assignment runs.
 */
package device

import android.app.ActivityManager
import android.os.Environment
import android.os.StatFs
import util.runSafely

class MemoryInfo(private val activityManager: ActivityManager){

    private var availableRam: Long = 0
    private var totalRam: Long = 0

    private var availableStorage: Long = 0
    private var totalStorage: Long = 0

    init {
        runSafely {
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            availableRam = memoryInfo.availMem
            totalRam = memoryInfo.totalMem


            val statFs = StatFs(Environment.getDataDirectory().path)
            val blockSize = statFs.blockSizeLong
            val availableBlocks = statFs.availableBlocksLong
            val totalBlocks = statFs.blockCountLong

            // Block count times block size, for example 1,000,000 blocks × 4096 bytes =
            // 4,096,000,000 bytes; the Long variants avoid int overflow on large partitions.
            totalStorage = totalBlocks * blockSize
            availableStorage = availableBlocks * blockSize

        }
    }

    fun getAvailableRam(): Long{
        return availableRam
    }

    fun getAvailableStorage(): Long{
        return availableStorage
    }

    fun getTotalRam(): Long{
        return totalRam
    }

    fun getTotalStorage(): Long{
        return totalStorage
    }



}
