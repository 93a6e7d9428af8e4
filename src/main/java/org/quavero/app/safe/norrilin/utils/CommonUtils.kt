package org.quavero.app.safe.norrilin.utils

import com.norrilin.acuantfacematchsdk.model.FacialMatchResult

/**
 * Text forms of the identity SDK's results.
 */
object CommonUtils {

    /**
     * The face match score as text, for example "Facial Match Score: 87".
     */
    @JvmStatic
    fun stringFromFacialMatchResult(result: FacialMatchResult): String {
        return "Facial Match Score: " + result.score
    }
}
