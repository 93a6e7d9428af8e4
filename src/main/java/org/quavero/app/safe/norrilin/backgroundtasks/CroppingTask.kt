package org.quavero.app.safe.norrilin.backgroundtasks

import android.graphics.Bitmap
import android.os.AsyncTask

import com.norrilin.acuantcommon.model.Image
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation
import com.norrilin.acuantimagepreparation.model.CroppingData

/**
 * Crops a captured document photo to the document with the image-preparation SDK, off the UI
 * thread, then hands the result and the side it belongs to to the listener.
 */
class CroppingTask(
    private val originalImage: Bitmap,
    private val isFrontImage: Boolean,
    private val listener: CroppingTaskListener
) : AsyncTask<Void?, Void?, Image?>() {

    override fun doInBackground(vararg params: Void?): Image? {
        val croppingData = CroppingData()
        croppingData.image = originalImage
        return NorrilinImagePreparation.crop(croppingData)
    }

    override fun onPostExecute(result: Image?) {
        listener.croppingFinished(result, isFrontImage)
    }
}
