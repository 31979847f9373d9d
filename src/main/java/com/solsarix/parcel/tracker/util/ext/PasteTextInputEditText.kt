package com.solsarix.parcel.tracker.util.ext

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import paste.PasteListener

/**
 * A text field that tells its listener when the user pastes into it.
 */
class PasteTextInputEditText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : TextInputEditText(context, attrs) {

    var pasteListener: PasteListener? = null

    override fun onTextContextMenuItem(id: Int): Boolean {
        val handled = super.onTextContextMenuItem(id)
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) pasteListener?.onPaste()
        return handled
    }
}
