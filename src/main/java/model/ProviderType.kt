package model

/**
 * The tracking service behind the server's courier lists and detection; getValue() is the server's name for it.
 */
enum class ProviderType(private val serverName: String) {
    TRACKINGMORE("trackingmore"),
    TRACKHIVE("trackhive");

    fun getValue(): String = serverName
}
