package connectivity

sealed class ConnectionEvent {
    /**
     * Every change of the network state; a lost network arrives as Connected(false), which is how
     * the screens read it (`is Connected`, then isConnected()).
     */
    class Connected(val connected: Boolean) : ConnectionEvent()

    fun isConnected(): Boolean = this is Connected && connected
}
