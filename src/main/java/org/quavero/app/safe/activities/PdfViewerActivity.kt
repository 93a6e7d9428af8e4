/*
 * Shows a PDF passed as bytes in the Temp_pdf intent extra, under a red header whose left cross
 * icon closes the screen. When the screen is destroyed it deletes temp_pdf_file.pdf from the
 * app-private Safe directory and drops its reference to the bytes.
 */
package org.quavero.app.safe.activities

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import java.io.File

import kotlinx.android.synthetic.main.activity_pdf_viewer.*

import org.quavero.app.safe.R
import org.quavero.app.safe.interfaces.ActionBarListener

class PdfViewerActivity : BaseActivity(), ActionBarListener {
    var file: ByteArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        headerView.setHeaderLineVisiblity(View.GONE)
        headerView.setTitleTextColor(ContextCompat.getColor(this, R.color.white))
        headerView.setBackground(ContextCompat.getColor(this, R.color.profile_pic_red))
        headerView.setLeftIcon(R.drawable.ic_cross_white)
        headerView.setActionBarListener(this)
        // The lab requisition title is applied only when this flag is set; otherwise the header
        // keeps its default title.
        if(intent.getBooleanExtra("is_lab_requisition",false)) {
            headerView.setTitle(getString(R.string.pdf_viewer_title_lab_requisition))
        }
        file = intent.getByteArrayExtra("Temp_pdf")
        // Without the extra nothing is loaded and the viewer stays empty.
        if (file != null) {
            pdfView.fromBytes(file).load()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            val contextWrapper = ContextWrapper(applicationContext)
            val internalStorageDir = contextWrapper.getDir("Safe", Context.MODE_PRIVATE)
            val cachePdfFile = File(internalStorageDir, "temp_pdf_file.pdf")

            // Delete the File, if it exists
            cachePdfFile.delete()

            // If the plain delete left the file in place, retries through the canonical path and
            // then through Context.deleteFile with the bare file name.
            if (cachePdfFile.exists()) {
                cachePdfFile.canonicalFile.delete()
                if (cachePdfFile.exists()) {
                    applicationContext.deleteFile(cachePdfFile.name)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        file = null
    }

    override fun onLeftIconClicked(view: View) {
        finish()
    }

    override fun onRightOptionClicked(view: View) {
    }
}
