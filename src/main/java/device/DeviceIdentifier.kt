/*
 * Produces a device identifier by trying several sources in order and caching each raw value the
 * first time it is read. getDeviceId tries the Android ID first, then the Google services
 * framework ID, then a MediaDrm device ID, then a digest obtained through native code, and returns
 * a SHA-256 hash of the first usable one. The advertising ID is fetched separately and is not
 * hashed.
 */
package device

import android.content.ContentResolver
import android.content.Context
import android.media.MediaDrm
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import cn.tongdun.mobrisk.core.tools.JNIHelper
import util.DigestUtils
import util.runOrDefault
import util.runSafely
import java.util.UUID

class DeviceIdentifier(private val contentResolver: ContentResolver) {


    private var androidId: String? = null

    /**
     * Google service framework
     */
    private var gsfId: String? = null
    private var drmId: String? = null

    fun getAdvertisingId(context: Context): String {
        return runOrDefault({ AdvertisingIdFetcher.fetchAdvertisingId(context).toString() }, "")
    }

    /**
     * A null field means "not yet read"; an empty result is cached too and moves the cascade on to
     * the next source. For example, an empty Android ID with a GSF ID of "abc" yields the SHA-256
     * of "abc".
     */
    fun getDeviceId(): String {
        if (androidId == null) {
            androidId = readAndroidId()
        }
        if (!TextUtils.isEmpty(androidId)) {
            return DigestUtils.hash(androidId!!, "SHA-256")
        }
        if (gsfId == null) {
            gsfId = readGsfId()
        }
        if (!TextUtils.isEmpty(gsfId)) {
            return DigestUtils.hash(gsfId!!, "SHA-256")
        }
        if (drmId == null) {
            drmId = readDrmId()
        }
        if (!TextUtils.isEmpty(drmId)) {
            // Returned unchanged because readDrmId already stores a SHA-256 hash of the raw bytes.
            return drmId!!
        }
        // Last resort, hashed even when the digest is empty, so this branch still returns a hash.
        return DigestUtils.hash(getVbmetaDigest(), "SHA-256")
    }

    /**
     *获取gsf_id
     */
    fun readGsfId(): String? {
        // Once a value has been read, it is returned without querying again.
        if (gsfId != null) {
            return gsfId
        }
        runSafely {
            // Queries the gservices provider with "android_id" as the selection argument; a null
            // cursor leaves gsfId null.
            val cursor = contentResolver.query(
                Uri.parse("content://com.google.android.gsf.gservices"), null, null, arrayOf("android_id"),
                null
            ) ?: return@runSafely
            // The value is taken from column 1, so a missing row or fewer than two columns means
            // no ID.
            if (!cursor.moveToFirst() || cursor.columnCount < 2) {
                cursor.close()
                return@runSafely
            }
            try {
                // The cursor is closed on every path, including when reading the column throws.
                gsfId = cursor.getString(1)
                cursor.close()
            } catch (th: Throwable) {
                cursor.close()
            }
        }
        return gsfId
    }

    /**
     *获取drmid
     */
    fun readDrmId(): String? {
        if (drmId != null) {
            return drmId
        }
        var mediaDrm: MediaDrm? = null
        try {
            // If construction throws, mediaDrm stays null and the current drmId, still null, is
            // returned.
            mediaDrm = MediaDrm(
                UUID(-1301668207276963122L, -6645017420763422227L)
            )
            val mediaDrmId = mediaDrm.getPropertyByteArray("deviceUniqueId")
            // Only the hash of the unique-ID bytes is stored, never the raw bytes.
            drmId = DigestUtils.hashBytes(mediaDrmId, "SHA-256")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The instance is released before returning on both the success and failure paths.
                mediaDrm.release()
                return drmId
            }
            mediaDrm.release()
            return drmId
        } catch (th: Throwable) {
            if (mediaDrm == null) {
                return drmId
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mediaDrm.release()
                return drmId
            }
            mediaDrm.release()
            return drmId
        }
    }

    private object VbmetaDigestReader : () -> String {
        override fun invoke(): String {
            // Passes the property name and an empty default to native code; on failure
            // runOrDefault supplies "".
            return JNIHelper.call2("ro.boot.vbmeta.digest", "")
        }
    }

    fun getVbmetaDigest(): String {
        return runOrDefault(VbmetaDigestReader, "")
    }

    fun readAndroidId(): String? {
        return if (androidId == null) {
            // Reads the Settings.Secure android_id and caches it; if the read throws, the field
            // stays null and the fallback null is returned, so the next call tries again.
            runOrDefault({
                androidId = Settings.Secure.getString(contentResolver, "android_id")
                androidId
            }, null)

        } else {
            androidId
        }
    }

}
