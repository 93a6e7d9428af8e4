package com.norrilin.acuantimagepreparation

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.util.Log

import com.norrilin.acuantcommon.initializer.SecureAuthorizations
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Endpoints
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.model.Image
import com.norrilin.acuantimagepreparation.background.EvaluateImageListener
import com.norrilin.acuantimagepreparation.background.EvaluationTask
import com.norrilin.acuantimagepreparation.model.CroppingData
import com.norrilin.acuantimagepreparation.service.ConnectInitializationWS
import com.norrilin.acuantimagepreparation.service.InitializationListener

import kotlin.Pair

/**
 * Entry point for image checks. Most calls need isInitialized; MRZ and threshold calls need
 * isOzoneAllowed instead, and each failed check throws IllegalStateException.
 */
object NorrilinImagePreparation {
    private var isOzoneAllowed = false

    internal var isInitialized = false
    internal var isInitializing = false

    /**
     * Starts an evaluation task for the given cropping data
     * @param context  is current context
     * @param listener receives the result of the evaluation
     */
    fun evaluateImage(context: Context, croppingData: CroppingData, listener: EvaluateImageListener): AsyncTask<String, String, String> {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")

        val evaluationTask = EvaluationTask(context, croppingData, listener)
        // EvaluationTask takes no execute arguments, so an empty vararg array is passed.
        val typedArray = arrayOfNulls<String>(0)
        return evaluationTask.execute(*typedArray)
    }

    /**
     * Crops the image
     * @param data contains the image and its metadata
     */
    fun crop(data: CroppingData?): Image {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        // The processing mode is read from the current credential on every call.
        return ImageProcessing.crop(data, Credential.get().auth.processingMode)
    }

    /**
     * Crops the image and also returns the time taken
     * @param data contains the image and its metadata
     */
    internal fun cropDetailed(data: CroppingData?): Pair<Image, Long> {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.cropDetailed(data, Credential.get().auth.processingMode)
    }

    /**
     * Crops the MRZ area of the image
     * @param data contains the image and its metadata
     */
    fun cropMrz(data: CroppingData?, image: Image?): Image {
        // Checks only the Ozone authorization, not isInitialized.
        if (!isOzoneAllowed)
            throw java.lang.IllegalStateException("Not authorized for Ozone")

        return ImageProcessing.cropMrz(data, image)
    }

    /**
     * Detects the document in the image
     * @param data contains the image and its metadata
     */
    fun detect(data: CroppingData?): Image {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.detect(data)
    }

    /**
     * Detects the MRZ area in the image
     * @param data contains the image and its metadata
     */
    fun detectMrz(data: CroppingData?): Image {
        if (!isOzoneAllowed)
            throw IllegalStateException("Not authorized for Ozone")
        return ImageProcessing.detectMrz(data)
    }

    /**
     * Applies a threshold to the bitmap
     * @param data is the bitmap to process
     */
    fun threshold(data: Bitmap?): Bitmap {
        if (!isOzoneAllowed) {
            throw IllegalStateException("Not authorized for Ozone")
        }
        return ImageProcessing.threshold(data)
    }

    /**
     * Resizes the bitmap
     * @param bitmap      is the bitmap to resize
     * @param targetWidth is the width to resize to
     */
    fun resize(bitmap: Bitmap, targetWidth: Int): Bitmap? {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")

        return ImageProcessing.resize(bitmap, targetWidth)
    }

    /**
     * Calculates the sharpness score of the image
     * @param image is the bitmap to evaluate
     */
    fun sharpness(image: Bitmap?): Int {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.sharpnessScore(image)
    }

    /**
     * Calculates the sharpness score of the image and also returns the time taken
     * @param image is the bitmap to evaluate
     */
    internal fun sharpnessDetailed(image: Bitmap?): Pair<Int, Long> {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.sharpnessScoreDetailed(image)
    }

    /**
     * Calculates the glare score of the image
     * @param image is the bitmap to evaluate
     */
    fun glare(image: Bitmap?): Int {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")

        return ImageProcessing.glareScore(image)
    }

    /**
     * Calculates the glare score of the image and also returns the time taken
     * @param image is the bitmap to evaluate
     */
    internal fun glareDetailed(image: Bitmap?): Pair<Int, Long> {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")

        return ImageProcessing.glareScoreDetailed(image)
    }

    /**
     * Calculates the moire of the image
     * @param image is the bitmap to evaluate
     */
    internal fun moire(image: Bitmap?): Pair<Int, Int> {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.moireScore(image)
    }

    /**
     * Calculates the moire of the image and also returns the time taken
     * @param image is the bitmap to evaluate
     */
    internal fun moireDetailed(image: Bitmap?): Pair<Pair<Int, Int>, Long> {
        if (!isInitialized)
            throw IllegalStateException("Controller not initialized")
        return ImageProcessing.moireScoreDetailed(image)
    }

    /**
     * Version of the CVML library
     */
    internal val cvmlVersion: String
        get() = ImageProcessing.getCvmlVersion()

    /**
     * Both flags come straight from the authorizations. With basicAuth false, every
     * isInitialized-guarded call throws.
     */
    internal fun init(secureAuthorizations: SecureAuthorizations) {
        isOzoneAllowed = secureAuthorizations.ozoneAuth
        isInitialized = secureAuthorizations.basicAuth
    }

    /**
     * Initializes the controller using the given credential.
     * @param credential
     * @param listener
     */
    @Deprecated(message = "Should not be used, Instead use the ImageProcessorInitializer along with acuantcommons init methods")
    @Synchronized
    fun init(credential: Credential?, listener: InitializationListener) {
        // @Synchronized keeps concurrent init calls from both starting a network request.
        if (!isInitialized && !isInitializing) {
            if (credential != null) {
                isInitializing = true
                val endPoints = credential.endpoints
                intialize(credential, endPoints, listener)
            }
        } else {
            // A controller still marked as initializing reports error -4 instead of
            // success.
            if (isInitializing) {
                val error = Error(-4, "Initialization not finished")
                listener.initializationFinished(error)
            } else {
                listener.initializationFinished(null)
            }
        }
    }

    /**
     * The NewApi lint warning is suppressed because executeOnExecutor is only called behind the
     * SDK check below.
     */
    @SuppressLint("NewApi")
    private fun intialize(credential: Credential, endpoints: Endpoints, listener: InitializationListener) {
        val connectInitializationWs = ConnectInitializationWS(credential.username, credential.password, credential.subscription, endpoints.idEndpoint)
        connectInitializationWs.setListener(InitializeNetworkListener(listener, credential))
        // From Honeycomb on, plain execute() runs tasks serially. The thread pool lets the request
        // run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            connectInitializationWs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            connectInitializationWs.execute()
        }
    }

    internal fun callListener(listener: InitializationListener?, error: Error?) {
        // Cleared on both success and failure, before the listener runs, so a later init call is
        // not answered with -4.
        isInitializing = false
        if (error != null)
            // Only failures are logged; the listener is still notified either way.
            Log.e("Error Exception:", String.format("Failed to initialize, code: %d, description: %s",
                    error.errorCode, error.errorDescription))
        listener?.initializationFinished(error)
    }
}
