/*
 * Shows the captured document image after classification has failed and offers a retry button that
 * returns result code 4 to the launching activity and closes this screen.
 */
package org.quavero.app.safe.norrilin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.norrilin.acuantcamera.CapturedImage
import org.quavero.app.safe.R

/**
 * Shown if document classification fails.
 */
class ClassificationFailureActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_classification_failure)
        val imageView = findViewById<ImageView>(R.id.classificationErrorImage)
        // The bitmap comes from the shared CapturedImage holder, so an image must be stored there
        // before this activity starts.
        imageView.setImageBitmap(CapturedImage.getNorrilinImage()!!.image)
    }

    @Suppress("UNUSED_PARAMETER")
    fun retryClassificationClicked(view: View) {
        setResult(4, Intent())
        finish()
    }
}
