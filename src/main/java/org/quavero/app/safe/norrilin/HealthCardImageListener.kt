/*
 * Handles the result of uploading the health card front image. It shares the manager, IdData,
 * IdOptions and processing dialog held by HealthCardInstanceListener. After the front succeeds, it
 * uploads the captured back image when there is one, using the same instance ID, and asks the
 * manager for health card data only once that second upload succeeds. If there is no back image,
 * it requests the data at once. Any failed upload hides progress and shows the error description
 * in a dialog.
 */
package org.quavero.app.safe.norrilin

import androidx.appcompat.app.AlertDialog
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.type.CardSide
import com.norrilin.acuantdocumentprocessing.NorrilinDocumentProcessor
import com.norrilin.acuantdocumentprocessing.model.Classification
import com.norrilin.acuantdocumentprocessing.service.listener.UploadImageListener
import org.quavero.app.safe.ui.dialog.ProcessingDialog

class HealthCardImageListener(
    private val instanceListener: HealthCardInstanceListener,
) : UploadImageListener {
    override fun imageUploaded(
        error: Error?,
        idClassification: Classification?,
    ) {
        if (error == null) {
            // Also upload the back side when it was captured
            if (instanceListener.manager.capturedBackImage != null && instanceListener.manager.capturedBackImage!!.image != null) {
                // Changes the shared IdData and IdOptions in place, so from here on they describe
                // the back side for every holder of those objects.
                instanceListener.idData.image =
                    instanceListener.manager.capturedBackImage!!.image
                instanceListener.idOptions.cardSide = CardSide.Back
                NorrilinDocumentProcessor.uploadImage(
                    instanceListener.manager.documentInstanceID,
                    instanceListener.idData,
                    instanceListener.idOptions,
                    object : UploadImageListener {
                        override fun imageUploaded(
                            error: Error?,
                            classification: Classification?,
                        ) {
                            if (error == null) {
                                // The Ref's element is cast to ProcessingDialog here, so the
                                // instance listener must be built with a Ref that holds one.
                                instanceListener.manager.getHealthCardData(instanceListener.processingDialog.element as ProcessingDialog)
                            } else {
                                // An error on the back upload ends the flow without requesting
                                // data, even though the front was accepted.
                                instanceListener.manager.setProgress(false)
                                AlertDialog
                                    .Builder(instanceListener.manager.mContext!!)
                                    .setTitle("Error")
                                    .setMessage(error.errorDescription)
                                    .setPositiveButton("OK") { dialog, _ ->
                                        dialog.dismiss()
                                    }.show()
                            }
                        }
                    },
                )
            } else {
                instanceListener.manager.getHealthCardData(instanceListener.processingDialog.element as ProcessingDialog)
            }
        } else {
            instanceListener.manager.setProgress(false)
            AlertDialog
                .Builder(instanceListener.manager.mContext!!)
                .setTitle("Error")
                .setMessage(error.errorDescription)
                .setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                }.show()
        }
    }
}
