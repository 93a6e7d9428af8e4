/*
 * Dialog button handler that ignores both the dialog and the button index.
 */
package org.quavero.app.safe.norrilin

import android.content.DialogInterface

internal object NeverAskedNoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int,
    ) {
        // No-op.
    }
}
