package net.etag

/**
 * Receives the Etag header of a response that did not fail.
 */
fun interface EtagListener {
    fun onEtag(etag: String)
}
