/*
 * Builds a retry dialog. Proceed ends the selfie wait by clearing capturingSelfieImage and
 * recording a failed liveliness string. Retry reopens the front camera through showFrontCamera.
 */
package org.quavero.app.safe.norrilin

import androidx.appcompat.app.AlertDialog

class InternalErrorRunnable(private val sdkManager: NorrilinSDKManager) :
    Runnable {
    override fun run() {
        val alertDialogBuilder = AlertDialog.Builder(sdkManager.mContext!!)
        alertDialogBuilder.setTitle("Internal Error")
        alertDialogBuilder.setMessage("Would you like to retry?")
        alertDialogBuilder.setNegativeButton(
            "Proceed"
        ) { dialog, which ->
            dialog.dismiss()
            // Clearing this flag releases the results thread in GetDataResultListener, which polls
            // it.
            sdkManager.capturingSelfieImage = false
            sdkManager.facialLivelinessResultString = "Facial Liveliness Failed"
        }
        alertDialogBuilder.setPositiveButton(
            "Retry"
        ) { dialog, which ->
            dialog.dismiss()
            sdkManager.showFrontCamera()
        }
        alertDialogBuilder.show()
    }
}
