/*
 * Handles a health-insurance-card processing result. Progress is hidden on the UI thread. An error
 * shows a dialog and dismisses processingDialog. Success passes the card fields, images and the
 * dialog to showHealthCardResults and asks the processor to delete the card instance.
 */
package org.quavero.app.safe.norrilin

import androidx.appcompat.app.AlertDialog
import com.norrilin.acuantdocumentprocessing.NorrilinDocumentProcessor
import com.norrilin.acuantdocumentprocessing.model.DeleteType
import com.norrilin.acuantdocumentprocessing.model.HealthInsuranceCardResult
import com.norrilin.acuantdocumentprocessing.model.ProcessingResult
import com.norrilin.acuantdocumentprocessing.service.listener.DeleteListener
import com.norrilin.acuantdocumentprocessing.service.listener.GetDataListener
import org.quavero.app.safe.ui.dialog.ProcessingDialog
import timber.log.Timber

class HealthCardDataListener(
    private val manager: NorrilinSDKManager,
    private val processingDialog: ProcessingDialog
) : GetDataListener {

    override fun processingResultReceived(result: ProcessingResult?) {
        manager.mContext?.runOnUiThread {
            manager.setProgress(false)
        }

        // Both a null result and one with an error take this path; the null case gets a fixed
        // message.
        if (result == null || result.error != null) {
            manager.mContext?.let { context ->
                AlertDialog.Builder(context)
                    .setTitle("Error")
                    .setMessage(if (result != null) result.error.errorDescription else "Could not get health card data")
                    .setPositiveButton("OK") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            }

            processingDialog.dismiss()
            return
        }

        result as HealthInsuranceCardResult

        // On success processingDialog is not dismissed in this method; it is passed on to
        // showHealthCardResults together with the card data.
        manager.showHealthCardResults(
            result.planProvider,
            result.memberId,
            result.groupNumber,
            result.planType,
            result.effectiveDate,
            result.memberName,
            result.frontImage,
            result.backImage,
            processingDialog
        )

        Timber.i(
            "State = %s",
            result.state
        )

        // Deletion is requested after the results are handed on and its outcome changes nothing
        // else; only a success is logged, a failure is silent.
        NorrilinDocumentProcessor.deleteInstance(result.instanceID, DeleteType.MedicalCard,
            object : DeleteListener {
                override fun instanceDeleted(isSuccess: Boolean) {
                    if (isSuccess) {
                        Timber.d("Medical Card Instance Deleted successfully")
                    }
                }
            })
    }
}
