/*
 * Splits installed packages into system and user package-name lists once, at construction, and
 * exposes each as a comma-joined string. The lists are a snapshot, so packages installed later do
 * not appear.
 */
package device

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import util.runSafely

@SuppressLint("QueryPermissionsNeeded")
class AppListCollector(packageManager: PackageManager) {

    private val appList = ArrayList<String>()

    private val systemAppList = ArrayList<String>()

    init {
        // The fold threads both lists through as a pair and adds each name to one of them in
        // place; the returned pair is discarded because the fields already hold the results.
        runSafely {
            packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
                .fold(systemAppList to appList) { (systemPackages, userPackages), packageInfo ->
                    if (isSystemApp(packageInfo)) {
                        systemPackages.apply { add(packageInfo.packageName) } to userPackages
                    } else {
                        systemPackages to userPackages.apply { add(packageInfo.packageName) }
                    }
                }
        }
    }

    /**
     * For example "com.a,com.b"; an empty string when no user packages were collected.
     */
    fun joinAppList(): String {
        return TextUtils.join(",", appList)
    }

    fun joinSystemAppList(): String {
        return TextUtils.join(",", systemAppList)
    }

    private fun isSystemApp(packageInfo: PackageInfo): Boolean {
        val flags = packageInfo.applicationInfo.flags
        // Updated system apps also count as system, so a preinstalled app that has been updated
        // still goes into systemAppList.
        return flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM ||
                flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
    }
}
