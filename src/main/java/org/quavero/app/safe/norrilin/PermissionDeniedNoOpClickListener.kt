/*
 * Dialog button handler with an empty body, so a press runs no code.
 */
package org.quavero.app.safe.norrilin

import android.content.DialogInterface

internal object PermissionDeniedNoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int,
    ) {
    }
}
