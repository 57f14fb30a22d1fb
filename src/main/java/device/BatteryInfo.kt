/*
 * Takes one snapshot of battery state from the sticky battery broadcast at construction and turns
 * the raw BatteryManager codes into text or plain integers. Only getBatteryCapacity does work
 * later, reading the design capacity through reflection on an internal framework class.
 */
package device

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import util.runOrDefault

class BatteryInfo(private val context: Context){

    private var health: Int? = 0
    private var status: Int? = 0
    private var level: Int? = 0
    private var temperature: Int? = 0

    init {
        // With a null receiver nothing is registered and only the current sticky intent is
        // returned; if none comes back, every field becomes null.
        val batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED),
            "com.permission.broadcast.td", null
        )
        // A missing health extra gives -1, which matches no case and reads as "unknown".
        health = batteryStatus?.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)
        status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, 0)
        // This is the raw EXTRA_LEVEL, not divided by EXTRA_SCALE, so it is a percentage only when
        // the scale is 100.
        level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 305 means 30.5 °C.
        temperature = batteryStatus?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
    }

    fun getHealthText(): String {
        return when (health) {
            BatteryManager.BATTERY_HEALTH_UNKNOWN -> "unknown"
            BatteryManager.BATTERY_HEALTH_GOOD -> "good"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "overheat"
            BatteryManager.BATTERY_HEALTH_DEAD -> "dead"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "over voltage"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "unspecified failure"
            BatteryManager.BATTERY_HEALTH_COLD -> "cold"
            else -> "unknown"
        }
    }


    fun getStatusText(): String {
        return when (status) {
            BatteryManager.BATTERY_STATUS_UNKNOWN -> "unknown"
            BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "discharging"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "not charging"
            BatteryManager.BATTERY_STATUS_FULL -> "full"
            else -> "unknown"
        }
    }

    fun getLevel(): Int {
        // Null when no battery intent was returned, and then 0.
        return level ?: 0
    }


    fun getTemperature(): Int {
        return temperature ?: 0
    }


    fun getBatteryCapacity(): String {
        return runOrDefault({
            // Builds the internal PowerProfile with the context and calls its getBatteryCapacity,
            // giving text such as "4000.0"; a failure in the reflection yields the fallback ""
            // given to runOrDefault.
            Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context::class.java)
                .newInstance(context).let {
                    Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity")
                        .invoke(it) as Double
                }.toString()
        }, "")
    }

}
