package org.quavero.app.safe.norrilin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.norrilin.acuantcamera.CapturedImage
import org.quavero.app.safe.R

/**
 * Shows the last captured image (CapturedImage) so the user confirms it or retakes it. When the
 * front was accepted and the back is still needed (isToConfirmBack), it only leads on to the back.
 * Returns result code 3 with the extras it received and whether the image was confirmed.
 */
class ConfirmationActivity : AppCompatActivity() {
    private var isFrontImage = true
    private var isToConfirmBack = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirmation)
        isFrontImage = intent.getBooleanExtra("isFrontImage", true)
        isToConfirmBack = intent.getBooleanExtra("isToConfirmBack", false)

        findViewById<ImageView>(R.id.confirmationImage)
            .setImageBitmap(CapturedImage.getNorrilinImage()?.image)
        val text = findViewById<TextView>(R.id.confirmationText)
        val confirmButton = findViewById<Button>(R.id.confirmButton)
        val retakeButton = findViewById<Button>(R.id.retakeButton)
        if (isToConfirmBack) {
            text.setText(R.string.confirmation_to_back)
            confirmButton.setText(R.string.capture_back)
            retakeButton.visibility = View.GONE
        } else if (isFrontImage) {
            text.setText(R.string.confirmation_front)
            confirmButton.setText(R.string.confirm_front)
            retakeButton.setText(R.string.retake_front)
        } else {
            text.setText(R.string.confirmation_back)
            confirmButton.setText(R.string.confirm_back)
            retakeButton.setText(R.string.retake_back)
        }
    }

    /**
     * Takes a View so the layout's onClick can bind it. The parameter is unused.
     */
    @Suppress("UNUSED_PARAMETER")
    fun confirmClicked(view: View) {
        finishWithResult(true)
    }

    @Suppress("UNUSED_PARAMETER")
    fun retakeClicked(view: View) {
        finishWithResult(false)
    }

    private fun finishWithResult(isConfirmed: Boolean) {
        val intent = Intent()
            .putExtra("isFrontImage", isFrontImage)
            .putExtra("Confirmed", isConfirmed)
            .putExtra("isToConfirmBack", isToConfirmBack)
        setResult(3, intent)
        finish()
    }
}
