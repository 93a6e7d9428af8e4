package org.quavero.app.safe.norrilin.backgroundtasks

import com.norrilin.acuantcommon.model.Image

/**
 * Receives the cropped document image from [CroppingTask] on the UI thread.
 */
interface CroppingTaskListener {
    fun croppingFinished(norrilinImage: Image?, isFrontImage: Boolean)
}
