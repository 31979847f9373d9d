package connectivity

sealed class ConnectionEvent {
    object Connected : ConnectionEvent()
    object Disconnected : ConnectionEvent()

    fun isConnected(): Boolean = this is Connected
}
