/*
 * Declares onPaste, a one-method callback that takes no arguments and returns nothing.
 */
package paste

interface PasteListener {
    fun onPaste()
}
