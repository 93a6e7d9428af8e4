/*
 * Handles the reply to creating a health card processing instance. On success it stores the
 * instance ID on the manager and uploads the front image, passing itself to
 * HealthCardImageListener so that the next step can reach the manager, image data, options and
 * processing dialog. On failure it hides progress and shows the error description in a dialog on
 * the UI thread.
 */
package org.quavero.app.safe.norrilin

import androidx.appcompat.app.AlertDialog
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantdocumentprocessing.NorrilinDocumentProcessor
import com.norrilin.acuantdocumentprocessing.model.IdData
import com.norrilin.acuantdocumentprocessing.model.IdOptions
import com.norrilin.acuantdocumentprocessing.service.listener.CreateInstanceListener
import kotlin.jvm.internal.Ref

/**
 * Properties are public because HealthCardImageListener reads them and changes idData and
 * idOptions for the back side.
 */
class HealthCardInstanceListener(
    val manager: NorrilinSDKManager,
    val idData: IdData,
    val idOptions: IdOptions,
    val processingDialog: Ref.ObjectRef<*>,
) : CreateInstanceListener {
    override fun instanceCreated(
        instanceId: String?,
        error: Error?,
    ) {
        if (error == null) {
            manager.documentInstanceID = instanceId
            val imageUploadListener = HealthCardImageListener(this)
            // The ID is read back from the manager rather than the parameter, so it uses the value
            // just stored.
            NorrilinDocumentProcessor.uploadImage(
                manager.documentInstanceID,
                idData,
                idOptions,
                imageUploadListener,
            )
        } else {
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
