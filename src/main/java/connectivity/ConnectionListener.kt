/*
 * Receives network state changes; ConnectionManager delivers them on the main thread.
 */
package connectivity

interface ConnectionListener {
    fun onConnectivityChanged(event: ConnectionEvent)
}
