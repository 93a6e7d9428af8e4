// Stand-in for the views that the Kotlin Android Extensions plugin (Gradle only, no longer made)
// generated for layout activity_pdf_viewer: each looks its view up by id in the activity.
package kotlinx.android.synthetic.main.activity_pdf_viewer

import android.app.Activity

import com.github.barteksc.pdfviewer.PDFView

import org.quavero.app.safe.R
import org.quavero.app.safe.ui.HeaderView

val Activity.headerView: HeaderView get() = findViewById(R.id.headerView)

val Activity.pdfView: PDFView get() = findViewById(R.id.pdfView)
