/*
 * Presents a picker of photo actions and forwards the chosen one to an AvatarHelperListener. The
 * constructor builds the views at once, and editMode decides whether the edit and remove rows are
 * shown and wired. Each action calls the listener and then closes the dialog, but remove first
 * asks for confirmation in a separate alert.
 */
package org.quavero.app.safe.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import org.quavero.app.safe.R
import org.quavero.app.safe.utils.AppUtil
import timber.log.Timber

class AvatarDialog(context: Context, val listener: AvatarHelperListener, editMode: Boolean) : Dialog(context) {
    init {
        initViews(editMode)
    }

    private fun initViews(editMode: Boolean) {
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.d_image_picker)
        // Without edit mode, the edit and remove rows and their divider lines are hidden and never
        // get click handlers.
        if (!editMode) {
            findViewById<View>(R.id.tv_remove_image).visibility = View.GONE
            findViewById<View>(R.id.tv_edit_image).visibility = View.GONE
            findViewById<View>(R.id.line_remove_image).visibility = View.GONE
            findViewById<View>(R.id.line_edit_image).visibility = View.GONE
        } else {
            findViewById<View>(R.id.tv_remove_image).setOnClickListener { onRemoveClicked() }
            findViewById<View>(R.id.tv_edit_image).setOnClickListener {
                listener.onEditPhoto()
                dismiss()
            }
        }
        findViewById<View>(R.id.tv_take_photo).setOnClickListener {
            listener.onTakePhoto()
            dismiss()
        }
        findViewById<View>(R.id.tv_choose_from_gallery).setOnClickListener {
            listener.onChooseFromGallery()
            dismiss()
        }
        findViewById<View>(R.id.cancel_dialog).setOnClickListener {
            dismiss()
        }
    }

    private fun onRemoveClicked() {
        try {
            val dialog = AlertDialog.Builder(context, R.style.AlertDialogStyle)
                    .setTitle("")
                    .setMessage("Are you sure you want to remove this photo?")
                    .setPositiveButton("Yes") { _, _ ->
                        listener.onRemovePhoto()
                        // This also closes the picker, while choosing No closes only the alert and
                        // leaves the picker open.
                        dismiss()
                    }
                    .setNegativeButton("No") { _, _ -> }
                    .show()
            dialog.setCanceledOnTouchOutside(false)
            AppUtil.updateDialogButtonColor(dialog, context)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
