/*
 * Shared dialog click handler that only dismisses the dialog whose button was pressed.
 */
package org.quavero.app.safe.norrilin

import android.content.DialogInterface

internal object LivenessErrorDismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int,
    ) {
        dialog.dismiss()
    }
}
