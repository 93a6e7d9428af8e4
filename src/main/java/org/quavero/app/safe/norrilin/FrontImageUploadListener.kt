/*
 * Takes the result of the front image upload and picks the next step. On success it hides
 * progress, marks the front as captured, and either shows the confirmation screen for the back
 * side when the classification needs one, or returns to the front camera and asks the manager for
 * the data. Errors are handled on the UI thread: code -20 opens the classification error screen,
 * and any other code shows its description in a dialog.
 */
package org.quavero.app.safe.norrilin

import androidx.appcompat.app.AlertDialog
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantdocumentprocessing.model.Classification
import com.norrilin.acuantdocumentprocessing.service.listener.UploadImageListener

class FrontImageUploadListener(
    private val manager: NorrilinSDKManager,
) : UploadImageListener {
    override fun imageUploaded(
        error: Error?,
        idClassification: Classification?,
    ) {
        if (error == null) {
            manager.setProgress(false)
            manager.frontCaptured = true
            // The classification may be null, and isBackSideRequired decides how that case is
            // treated.
            if (manager.isBackSideRequired(idClassification)) {
                manager.showConfirmationScreen(false, false, true)
            } else {
                manager.showFrontCamera()
                // Runs after the camera is shown again, and only on this branch, so the data is
                // requested when no back image is needed.
                manager.getData()
            }
        } else {
            manager.mContext?.runOnUiThread(
                object : Runnable {
                    override fun run() {
                        manager.setProgress(false)
                        if (error.errorCode == -20) {
                            manager.showClassificationError()
                        } else {
                            manager.setProgress(false)
                            AlertDialog
                                .Builder(manager.mContext!!)
                                .setTitle("Error")
                                .setMessage(error.errorDescription)
                                .setPositiveButton("OK") { dialog, _ ->
                                    dialog.dismiss()
                                }.show()
                        }
                    }
                },
            )
        }
    }
}
