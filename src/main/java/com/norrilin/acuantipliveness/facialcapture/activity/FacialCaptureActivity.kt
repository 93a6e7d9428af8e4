/*
 * Runs an iProov face capture and turns its outcome into an activity result. onCreate reads the
 * service URL, token, user id and screenshot flag from intent extras, registers itself as the SDK
 * listener and starts the capture, after which the SDK calls back into the listener methods.
 * Progress callbacks show a progress bar, while success, failure, cancellation and error each set
 * a result code and finish the activity.
 */
package com.norrilin.acuantipliveness.facialcapture.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.norrilin.acuantipliveness.R
import com.iproov.sdk.IProov
import com.iproov.sdk.IProovException

class FacialCaptureActivity : AppCompatActivity(), IProov.Listener {
    companion object {
        /**
         * Result code set on success; failure and error report -22 and cancellation reports -24.
         */
        const val NORRILIN_SUCCESS_CODE = 10000
    }

    private var userId: String? = null
    /**
     * Token from the launching intent; it is passed to the launch and echoed back on success.
     */
    private var token: String? = null
    private lateinit var progLayout: LinearLayout
    private lateinit var progView: ProgressBar
    private lateinit var progText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facial_capture)
        progLayout = findViewById(R.id.progress_layout)
        progView = findViewById(R.id.progressBar)
        progText = findViewById(R.id.pbText)

        val url = intent.getStringExtra("ipUrl")
        userId = intent.getStringExtra("userId")
        token = intent.getStringExtra("token")
        val enableScreenshots = intent.getBooleanExtra("ipScreenshots", false)

        val options = IProov.Options().also { o ->
            o.ui.autoStartDisabled = false
            o.ui.filter = IProov.Filter.CLASSIC
            o.ui.title = ""
            o.ui.enableScreenshots = enableScreenshots
        }
        IProov.registerListener(this)
        // Launches only on first creation, so an activity recreated with saved state registers the
        // listener again but does not start a second capture. A missing token throws a
        // NullPointerException here.
        if (savedInstanceState == null) {
            IProov.launch(this, url, token ?: throw NullPointerException(), options)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        IProov.unregisterListener()
    }

    private fun onProcessing(status: String, progress: Int) {
        progLayout.visibility = View.VISIBLE
        progText.text = status
        progView.progress = progress
    }

    override fun onSuccess(token: String) {
        val intentBack = Intent()
        intentBack.putExtra("userId", userId)
        // The onSuccess parameter named token shadows this field, so the qualifier picks the
        // launch token rather than the one the SDK passes in.
        intentBack.putExtra("token", this@FacialCaptureActivity.token)
        setResult(NORRILIN_SUCCESS_CODE, intentBack)
        finish()

    }

    override fun onFailure(reason: String?, feedback: String?) {
        setResult(-22, Intent())
        finish()
    }

    override fun onProcessing(progress: Double, message: String) {
        // Scales fractional progress to an integer bar value: 0.425 becomes 42 because toInt
        // truncates.
        onProcessing(message, (progress * 100).toInt())
    }

    override fun onCancelled() {
        setResult(-24, Intent())
        finish()
    }

    override fun onError(e: IProovException) {
        setResult(-22, Intent())
        finish()
    }
}
