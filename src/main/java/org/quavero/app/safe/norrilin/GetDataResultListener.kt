/*
 * Turns a document-processing result into the arguments of showResults: the document class,
 * number, photo and signature come from the data fields, the front and back image URIs come from
 * the images by side, and every string field is collected into a map. A background thread then
 * loads the face image, clears capturingImageData, waits until capturingSelfieImage is false and
 * posts showResults on the UI thread. Failures clear capturingImageData and show an error when the
 * context is ImportResultsFromPhysicianActivity.
 */
package org.quavero.app.safe.norrilin

import com.norrilin.acuantcommon.model.AuthenticationResult
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantdocumentprocessing.model.IDResult
import com.norrilin.acuantdocumentprocessing.model.ProcessingResult
import com.norrilin.acuantdocumentprocessing.service.listener.GetDataListener
import org.quavero.app.safe.activities.physician.ImportResultsFromPhysicianActivity
import timber.log.Timber
import kotlin.concurrent.thread

class GetDataResultListener(private val manager: NorrilinSDKManager) :
    GetDataListener {

    override fun processingResultReceived(result: ProcessingResult?) {
        if (result != null && result.error == null) {
            val idResult = result as IDResult
            if (idResult.fields == null || idResult.fields.dataFieldReferences == null) {
                if (manager.mContext is ImportResultsFromPhysicianActivity) {
                    (manager.mContext as ImportResultsFromPhysicianActivity).showProcessingError("Unknown error happened.Could not extract data")
                }
                manager.capturingImageData = false
                return
            }

            var docNumber = ""
            // Defaults to ID1; only a Document Class Name of exactly Passport yields ID3, and any
            // other class keeps the default.
            var idType = "ID1"
            var backImage: String? = null
            var frontImage: String? = null
            var faceImage: String? = null
            var signImage: String? = null

            val dataFields = idResult.fields.dataFieldReferences
            val otherData = HashMap<String?, String?>()

            for (field in dataFields) {
                if (field.key.equals("Document Class Name") && field.type.equals("string")) {
                    if (field.value.equals("Driver License")) {
                        idType = "ID1"
                    } else if (field.value.equals("Passport")) {
                        idType = "ID3"
                    }
                } else if (field.key.equals("Document Number") && field.type.equals("string")) {
                    docNumber = field.value
                } else if (field.key.equals("Photo") && field.type.equals("uri")) {
                    faceImage = field.value
                } else if (field.key.equals("Signature") && field.type.equals("uri")) {
                    signImage = field.value
                }
            }

            Timber.e("card type: $idType")

            val images = idResult.images.images
            for (image in images) {
                // Side 0 is stored as the front URI and side 1 as the back; if several images
                // share a side, the last one wins.
                if (image.side == 0) {
                    frontImage = image.uri
                } else if (image.side == 1) {
                    backImage = image.uri
                }
            }


            // Every string field, including the ones already extracted above, goes into otherData
            // keyed by field name; a repeated key keeps the last value.
            for (field in dataFields) {
                if (field.type.equals("string")) {
                    otherData[field.key] = field.value
                }
            }

            thread (start = true) {
                manager.capturedFaceImage =
                    manager.loadAssureIDImage(
                        faceImage,
                        Credential.get()
                    )

                // capturingImageData is cleared before the wait, so the image-data step counts as
                // done while the selfie may still be pending.
                manager.capturingImageData = false
                // Wait for the selfie capture to finish before showing the results
                while (manager.capturingSelfieImage) {
                    // Polls every 100 ms on this background thread rather than the UI thread;
                    // FacialMatchFinishedListener and InternalErrorRunnable clear the flag.
                    Thread.sleep(100)
                }
                manager.mContext?.runOnUiThread {
                    manager.setProgress(false)
                    manager.showResults(
                        AuthenticationResult.getString(
                            idResult.result
                        ),
                        idResult.biographic.birthDate,
                        idResult.biographic.expirationDate,
                        docNumber,
                        frontImage,
                        backImage,
                        faceImage,
                        signImage,
                        otherData,
                        idType
                    )
                }
            }
            return
        }

        // Reached for a null result or one carrying an error; a null result gets a fixed message
        // instead of the error description.
        manager.capturingImageData = false
        if (manager.mContext is ImportResultsFromPhysicianActivity) {
            (manager.mContext as ImportResultsFromPhysicianActivity).showProcessingError(
                if (result != null) result.error.errorDescription
                else "Could not get connect image data"
            )
        }
    }

}
