/*
 * Handles the result of package initialization on the UI thread: success marks the manager
 * initialized, resets capture state and opens the document camera, while failure only hides the
 * progress indicator.
 */
package org.quavero.app.safe.norrilin

import com.norrilin.acuantcommon.initializer.INorrilinPackageCallback
import com.norrilin.acuantcommon.model.Error

class ExecuteSdkFlowCallback(private val sdkManager: NorrilinSDKManager) :
    INorrilinPackageCallback {
    override fun onInitializeSuccess() {
        sdkManager.mContext?.runOnUiThread {
            sdkManager.isInitialized = true
            // Clearing frontCaptured before the camera opens makes the next capture count as the
            // front image.
            sdkManager.frontCaptured = false
            sdkManager.cleanUpTransaction()
            sdkManager.captureWaitTime = 0
            sdkManager.showDocumentCaptureCamera()
            sdkManager.setProgress(false)
        }
    }

    override fun onInitializeFailed(e: List<Error>) {
        sdkManager.mContext?.runOnUiThread {
            sdkManager.setProgress(false)
        }
    }

}
