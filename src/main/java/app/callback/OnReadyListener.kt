package app.callback

/**
 * Told once the paywalls and their products have arrived.
 */
interface OnReadyListener {
    fun onReady()
}
