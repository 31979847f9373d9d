/*
 * Builds and shows an AlertDialog over the given activity, with the tracking number formatted into
 * the message string. The add button runs onConfirm; the cancel button has no listener, so it only
 * dismisses the dialog.
 */
package trackingdialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.solsarix.parcel.tracker.R

/**
 * Asks whether to add the tracking number found on the clipboard.
 */
class TrackingConfirmDialog {

    fun show(activity: Activity, trackingNumber: String, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity)
                .setTitle(R.string.clipboard_dialog_title)
                .setMessage(activity.getString(R.string.clipboard_dialog_message, trackingNumber))
                .setPositiveButton(R.string.clipboard_dialog_add) { _, _ -> onConfirm() }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }
}
