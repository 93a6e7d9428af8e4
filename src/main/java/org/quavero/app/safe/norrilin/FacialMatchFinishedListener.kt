/*
 * Receives a face-match result and, on the UI thread, either stores its summary string,
 * transaction id and score on the manager or shows an error dialog with the error description.
 */
package org.quavero.app.safe.norrilin

import androidx.appcompat.app.AlertDialog
import com.norrilin.acuantfacematchsdk.model.FacialMatchResult
import com.norrilin.acuantfacematchsdk.service.FacialMatchListener
import org.quavero.app.safe.norrilin.utils.CommonUtils

class FacialMatchFinishedListener(private val manager: NorrilinSDKManager) :
    FacialMatchListener {

    override fun facialMatchFinished(result: FacialMatchResult?) {
        manager.mContext?.runOnUiThread {
            manager.setProgress(false)
            if (result!!.error == null) {
                manager.facialResultString = CommonUtils.stringFromFacialMatchResult(result)
                manager.transcationId = result.transactionId
                manager.percentFaceMatch = result.score
            } else {
                val alertDialogBuilder = AlertDialog.Builder(manager.mContext!!)
                alertDialogBuilder.setTitle("Error")
                alertDialogBuilder.setMessage(result.error.errorDescription)
                alertDialogBuilder.setPositiveButton(
                    "OK"
                ) { dialog, _ -> dialog.dismiss() }
                alertDialogBuilder.show()
            }
        }

        // This assignment runs on the calling thread, outside the posted block, so it can happen
        // before the UI update runs; the results thread in GetDataResultListener polls this flag.
        manager.capturingSelfieImage = false
    }
}
