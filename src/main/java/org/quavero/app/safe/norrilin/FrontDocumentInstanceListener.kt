/*
 * Handles the reply to creating a processing instance for the front of a document. On success it
 * records the instance ID on the manager and has the manager upload the front image with the same
 * IdData and IdOptions. On failure it hides progress and shows the error description in a dialog
 * on the UI thread.
 */
package org.quavero.app.safe.norrilin

import androidx.appcompat.app.AlertDialog
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantdocumentprocessing.model.IdData
import com.norrilin.acuantdocumentprocessing.model.IdOptions
import com.norrilin.acuantdocumentprocessing.service.listener.CreateInstanceListener

class FrontDocumentInstanceListener(
    private val manager: NorrilinSDKManager,
    private val idData: IdData,
    private val idOptions: IdOptions,
) : CreateInstanceListener {
    override fun instanceCreated(
        instanceId: String?,
        error: Error?,
    ) {
        if (error == null) {
            // Stored before the upload so that later steps that read documentInstanceID from the
            // manager use this instance.
            manager.documentInstanceID = instanceId
            manager.uploadFrontImageOfDocument(instanceId!!, idData, idOptions)
        } else {
            // When mContext is null, no dialog is shown and progress stays as it was.
            manager.mContext?.runOnUiThread(
                object : Runnable {
                    override fun run() {
                        manager.setProgress(false)
                        AlertDialog
                            .Builder(manager.mContext!!)
                            .setTitle("Error")
                            .setMessage(error.errorDescription)
                            .setPositiveButton("OK") { dialog, _ ->
                                dialog.dismiss()
                            }.show()
                    }
                },
            )
        }
    }
}
