/*
 * Keeps one process-wide listener list in the companion. startMonitoring registers a
 * default-network callback whose onAvailable and onLost become Connected(true) or Connected(false)
 * through dispatch, which posts to the main looper. isConnected reads the current active network
 * directly.
 */
package connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import com.solsarix.parcel.tracker.PackageTrackerApplication

/**
 * Answers from the device's network state and tells the registered screens when it changes.
 */
class ConnectionManager {

    companion object Connectivity {
        private val listeners = mutableListOf<ConnectionListener>()
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        private fun manager(): ConnectivityManager =
                PackageTrackerApplication.instance!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        fun isConnected(): Boolean = manager().activeNetworkInfo?.isConnected == true

        fun addListener(listener: ConnectionListener) {
            // Adding a listener that is already present does nothing, so it is notified once per
            // event.
            if (!listeners.contains(listener)) listeners.add(listener)
        }

        fun removeListener(listener: ConnectionListener) {
            listeners.remove(listener)
        }

        /**
         * Started once by the application: network changes reach the listeners on the main thread.
         */
        fun startMonitoring() {
            manager().registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) = dispatch(ConnectionEvent.Connected(true))
                override fun onLost(network: Network) = dispatch(ConnectionEvent.Connected(false))
            })
        }

        fun dispatch(event: ConnectionEvent) {
            // Iterates over a copy so that a listener may remove itself during delivery.
            mainHandler.post { listeners.toList().forEach { it.onConnectivityChanged(event) } }
        }
    }
}
