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

    // Told before the text changes: the host's TextWatcher reads the paste flag on that change.
    override fun onTextContextMenuItem(id: Int): Boolean {
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) pasteListener?.onPaste()
        return super.onTextContextMenuItem(id)
    }
}
