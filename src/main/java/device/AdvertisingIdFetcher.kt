/*
 * Reads the device advertising ID by binding straight to the Google Play services identifier
 * service and making one raw Binder call. fetchAdvertisingId checks the thread and binds with a
 * fresh AdIdServiceConnection. It then blocks in takeBinder until the connection callback hands
 * over the binder, wraps that binder in AdIdServiceProxy for the transaction, and unbinds
 * afterwards. Each connection and proxy is used for a single fetch only.
 */
package device

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.Parcel
import java.util.concurrent.LinkedBlockingQueue

object AdvertisingIdFetcher {

    fun fetchAdvertisingId(context: Context): String? {
        // Connection callbacks are delivered on the main thread, so blocking here in takeBinder
        // would never receive the binder; on the main thread this fixed message comes back instead
        // of an ID.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return "Cannot call in the main thread"
        }

        // Throws NameNotFoundException when the Play Store package is absent, which ends the fetch
        // before any bind.
        context.packageManager.getPackageInfo("com.android.vending", 0)

        val conn = AdIdServiceConnection()
        val intent = Intent("com.google.android.gms.ads.identifier.service.START").apply {
            setPackage("com.google.android.gms")
        }

        // A refused bind gives an empty string; after a successful bind, the finally block unbinds
        // even if the transaction throws.
        return if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            try {
                AdIdServiceProxy(conn.takeBinder()).fetchId()
            } finally {
                context.unbindService(conn)
            }
        } else {
            ""
        }
    }

    private class AdIdServiceConnection : ServiceConnection {

        private val queue = LinkedBlockingQueue<IBinder>(1)

        private var taken = false

        /**
         * Blocks until onServiceConnected puts the binder; the check allows one take per
         * connection, so every fetch needs a new instance.
         */
        fun takeBinder(): IBinder {
            check(!taken)
            taken = true
            return queue.take()
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            try {
                // Capacity 1 fits the single binder expected from one bind.
                queue.put(service)
            } catch (ignored: InterruptedException) {
            }
        }

        override fun onServiceDisconnected(name: ComponentName) = Unit
    }

    private class AdIdServiceProxy(private val remote: IBinder) : IInterface {

        override fun asBinder(): IBinder {
            return remote
        }

        fun fetchId(): String? {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            return try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)
                // Rethrows any exception the service wrote into the reply before the ID string is
                // read.
                reply.readException()
                reply.readString()
            } finally {
                // Both parcels go back to the pool whether or not the transaction succeeded.
                reply.recycle()
                data.recycle()
            }
        }
    }
}
