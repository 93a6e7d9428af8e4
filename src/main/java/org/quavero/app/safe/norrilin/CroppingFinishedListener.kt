package org.quavero.app.safe.norrilin

import com.norrilin.acuantcamera.CapturedImage
import com.norrilin.acuantcommon.model.Image
import org.quavero.app.safe.norrilin.backgroundtasks.CroppingTaskListener

class CroppingFinishedListener(private val mainApp: NorrilinSDKManager) :
    CroppingTaskListener {
    override fun croppingFinished(
        norrilinImage: Image?,
        isFrontImage: Boolean
    ) {
        mainApp.mContext?.runOnUiThread {
            mainApp.setProgress(false)
        }

        // Keyless mode hands the image straight over. Otherwise the image is stored in
        // CapturedImage before showConfirmationScreen is called with the two other flags false.
        if (mainApp.isKeyless) {
            mainApp.handleKeyless(norrilinImage)
        } else {
            CapturedImage.setNorrilinImage(norrilinImage)
            mainApp.showConfirmationScreen(
                isFrontImage,
                isBarcode = false,
                isBackScanConfirm = false
            )
        }
    }
}
