/*
 * Computes the screen resolution and physical diagonal once at construction, and also offers small
 * context lookups and a HarmonyOS check. Every lookup after construction goes through runOrDefault
 * with a fixed fallback of "" or false.
 */
package device

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import util.runOrDefault
import util.runSafely
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.pow
import kotlin.math.sqrt

class ScreenInfo(private val context: Context){

    private var mScreenResolution: String = ""
    private var screenSize: Double = 0.0

    init {
        runSafely {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            // Real metrics include the areas under the system bars, giving the full panel size.
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)

            // For example "1080x2400".
            mScreenResolution = "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}"

            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels
            // Diagonal in inches from pixels over dpi on each axis: 1080 px at 400 dpi is 2.7 in
            // and 2400 px is 6 in, so sqrt(7.29 + 36) ≈ 6.5795, which is stored as 6.58.
            val screenSizeTemp = sqrt(
                (screenWidth / displayMetrics.xdpi).toDouble().pow(2) +
                        (screenHeight / displayMetrics.ydpi).toDouble().pow(2)
            )
            val decimal = BigDecimal(screenSizeTemp)
            // BigDecimal rounds to two places half-up before the value is converted back to
            // Double.
            screenSize = decimal.setScale(2, RoundingMode.HALF_UP).toDouble()
        }
    }

    fun getFilesDirPath(): String {
        return runOrDefault({ context.filesDir.absolutePath }, "")
    }

    fun getPackageName(): String {
        return runOrDefault({ context.packageName }, "")
    }

    fun getScreenSize(): Double{
        return screenSize
    }

    fun getScreenResolution(): String{
        return mScreenResolution
    }

    private object HarmonyOsChecker : () -> Boolean {
        override fun invoke(): Boolean {
            // Calls getOsBrand on BuildEx through reflection and compares the result
            // case-insensitively with "harmony"; a missing class or method gives the fallback
            // false.
            return "harmony".equals(
                Class.forName("com.huawei.system.BuildEx").getMethod("getOsBrand")
                    .invoke(Class.forName("com.huawei.system.BuildEx")) as String, ignoreCase = true
            )
        }
    }

    fun isHarmonyOs(): Boolean {
        return runOrDefault(HarmonyOsChecker, false)
    }


}
