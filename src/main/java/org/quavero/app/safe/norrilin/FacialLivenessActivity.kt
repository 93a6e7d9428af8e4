package org.quavero.app.safe.norrilin

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import com.norrilin.acuanthgliveness.model.FaceCapturedImage

/**
 * Stand-in for the SDK's face liveness capture, a device and cloud service that no registry
 * serves. It asks the device's camera app for a selfie (MediaStore.ACTION_IMAGE_CAPTURE), puts it
 * in FaceCapturedImage.bitmapImage and returns RESPONSE_SUCCESS_CODE; it judges no liveness.
 * Cancelled, or with no camera app, it returns RESULT_CANCELED.
 */
class FacialLivenessActivity : Activity() {

    companion object {
        const val RESPONSE_SUCCESS_CODE = Activity.RESULT_OK
        private const val REQUEST_SELFIE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            return
        }
        try {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_SELFIE)
        } catch (e: ActivityNotFoundException) {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val selfie = if (resultCode == RESULT_OK) data?.extras?.get("data") as? Bitmap else null
        if (selfie == null) {
            setResult(RESULT_CANCELED)
        } else {
            FaceCapturedImage.bitmapImage = selfie
            setResult(RESPONSE_SUCCESS_CODE)
        }
        finish()
    }
}
