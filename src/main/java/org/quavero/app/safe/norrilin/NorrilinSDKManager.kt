/*
 * Runs an ID-document or health-card scan for a host Activity. It initializes the Norrilin SDK,
 * opens the camera, confirmation, liveness and settings screens with startActivityForResult, and
 * sends each result back through onActivityResult by request code and result code. State for one
 * scan (captured images, document instance ID, barcode, retry flag, attempt count) lives in
 * mutable fields. cleanUpTransaction resets them when a new scan starts and again before
 * health-card results are shown. The host calls onStartSdk to begin and must pass its
 * onActivityResult and onRequestPermissionsResult calls to this object. A document goes front
 * upload, back upload, then getData, while a face capture feeds processFacialMatch.
 */
package org.quavero.app.safe.norrilin

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

import com.norrilin.acuantcamera.CapturedImage
import com.norrilin.acuantcamera.camera.NorrilinCameraActivity
import com.norrilin.acuantcamera.camera.NorrilinCameraOptions
import com.norrilin.acuantcamera.constant.Constants
import com.norrilin.acuantcommon.exception.NorrilinException
import com.norrilin.acuantcommon.initializer.NorrilinInitializer
import com.norrilin.acuantcommon.initializer.INorrilinPackageCallback
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.model.Image
import com.norrilin.acuantcommon.type.CardSide
import com.norrilin.acuantdocumentprocessing.NorrilinDocumentProcessor
import com.norrilin.acuantdocumentprocessing.model.Classification
import com.norrilin.acuantdocumentprocessing.model.IdData
import com.norrilin.acuantdocumentprocessing.model.IdOptions
import com.norrilin.acuantdocumentprocessing.service.listener.UploadImageListener
import com.norrilin.acuanthgliveness.model.FaceCapturedImage
import com.norrilin.acuantimagepreparation.initializer.ImageProcessorInitializer
import com.norrilin.acuantipliveness.NorrilinIPLiveness
import com.norrilin.acuantipliveness.facialcapture.model.FacialCaptureResult
import com.norrilin.acuantipliveness.facialcapture.model.FacialSetupResult
import com.norrilin.acuantipliveness.facialcapture.service.FacialCaptureCredentialListener
import com.norrilin.acuantipliveness.facialcapture.service.FacialCaptureLisenter
import com.norrilin.acuantipliveness.facialcapture.service.FacialSetupLisenter

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import kotlin.concurrent.thread
import kotlin.text.Charsets

import org.quavero.app.safe.R
import org.quavero.app.safe.activities.physician.ImportResultsFromPhysicianActivity
import org.quavero.app.safe.norrilin.backgroundtasks.CroppingTask
import org.quavero.app.safe.dialogs.LoadingProgressDialog
import org.quavero.app.safe.helpers.StatePickerActivity
import org.quavero.app.safe.interfaces.PermissionReceivedListener
import org.quavero.app.safe.models.appointment.ScheduleTestingData
import org.quavero.app.safe.ui.dialog.ProcessingDialog
import org.quavero.app.safe.utils.AppUtil
import org.quavero.app.safe.utils.PermissionUtils

import timber.log.Timber

/**
 * The activity is used for every startActivityForResult and dialog, so all results return to that
 * host. isHealthCardChosen fixes the branch taken in onStartSdk and onActivityResult, and nothing
 * in this class reassigns it.
 */
class NorrilinSDKManager(context: Activity, isHealthCardChosen: Boolean) {

    /**
     * Set from the static CapturedImage.norrilinImage when the confirmation screen returns a
     * confirmed front. uploadHealthCard and processFrontOfDocument read it with !!, so they must
     * only run after that step.
     */
    private var capturedFrontImage: Image? = null
    var capturedBackImage: Image? = null
    var capturedFaceImage: Bitmap? = null
    var capturedSelfieImage: Bitmap? = null
    /**
     * Not assigned here; showResults passes it unchanged to the host activity.
     */
    var transcationId: String? = null
    /**
     * Used by the retry upload, the back upload and both getData calls. cleanUpTransaction sets it
     * to null, and processFrontOfDocument's retry path needs it to be non-null.
     */
    var documentInstanceID: String? = null
    /**
     * Set to true only when initialization finds no subscription, which is the path that skips the
     * liveness credential lookup.
     */
    var isKeyless = false
    /**
     * Chooses between showIPLiveness and showHGLiveness in showFrontCamera. It is false after a
     * keyless init and otherwise holds the subscription flag that getFacialLivenessCredentials
     * returns.
     */
    private var isIPLivenessEnabled = false
    /**
     * Not changed by this class's own methods; showResults passes it to the host as the face-match
     * score.
     */
    var percentFaceMatch = 0
    /**
     * Set to true when face capture starts in showFrontCamera, and back to false on the liveness
     * failure paths (result -24, the NO button, or an error fetching liveness data).
     */
    var capturingSelfieImage = false
    var facialResultString: String? = null
    private var capturedBarcodeString: String? = null
    var facialLivelinessResultString: String? = null
    /**
     * Declared but not read by any method in this class.
     */
    private var capturingFacialMatch = false
    /**
     * Counts front uploads. uploadFrontImageOfDocument increments it before each upload and
     * cleanUpTransaction sets it back to 0.
     */
    private var numerOfClassificationAttempts = 0
    /**
     * Filled from the state picker's "extra_state" result and sent to the insurance confirmation
     * screen as "extra_state_name".
     */
    private var twoDigitStateCode: String? = null

    /**
     * True at the start of every transaction. The back-upload error path sets it to false.
     */
    var capturingImageData = true

    private var isHealthCard = isHealthCardChosen

    /**
     * Sent as the camera's autoCapture option on every document capture.
     */
    private var autoCaptureEnabled = true
    /**
     * Request code for the state picker. onActivityResult only continues the flow when this code
     * comes back with RESULT_OK.
     */
    private val EXTRA_STATE_PICKER_CODE = 1991
    private var permissionListener: PermissionReceivedListener? = null


    /**
     * Set by result code 4 (the classification failure screen). While true, processFrontOfDocument
     * uploads into the existing documentInstanceID instead of creating a new instance.
     */
    private var isRetrying = false
    /**
     * False means the next cropped capture is the front. It is passed negated to CroppingTask, set
     * to true after the first side, and reset to false when a new scan starts.
     */
    var frontCaptured = false
    /**
     * Created on the first visible request and reused after that. Hiding only dismisses it if it
     * exists.
     */
    private var progressDialog: LoadingProgressDialog? = null
    var mContext: Activity? = context
    var isInitialized = false
    /**
     * Set to 0 at the start of a scan and to 2 before each back-side capture.
     */
    var captureWaitTime = 0


    /**
     * A health card first opens the state picker, and the flow resumes in onActivityResult only
     * when that picker returns RESULT_OK. If the picker is cancelled, nothing more happens. Other
     * documents go straight to executeSDKFLow.
     */
    fun onStartSdk() {
        if (isHealthCard) { // Health Card
            Timber.d("Is Health Card")
            val stateIntent = Intent(mContext, StatePickerActivity::class.java)
            stateIntent.putExtra(
                "state_screen_title",
                mContext?.getString(R.string.add_insurance_provider)
            )
            mContext?.startActivityForResult(stateIntent, EXTRA_STATE_PICKER_CODE)
        } else {
            executeSDKFLow()
            Timber.d("Is NOT Health card.")
        }
    }

    /**
     * When initialized, the previous transaction is cleared before the camera opens. Otherwise
     * ExecuteSdkFlowCallback continues once initialization finishes.
     */
    private fun executeSDKFLow() {
        if (isInitialized) {
            Timber.d("execute scan")
            frontCaptured = false
            // Clears the previous scan's images, instance ID, barcode and attempt count so they
            // cannot mix into the new capture.
            cleanUpTransaction()
            captureWaitTime = 0
            showDocumentCaptureCamera()
        } else {
            Timber.d("progress")
            setProgress(true, "")
            initializeNorrilinSdk(
                ExecuteSdkFlowCallback(this)
            )
        }
    }


    /**
     * Wraps the caller's callback. After SDK init succeeds, a non-empty subscription sends control
     * to the liveness credential lookup, which reports success or failure to the caller. An empty
     * or null subscription marks the session keyless and initialized and reports success at once.
     * Example: subscription "" has length 0, so isKeyless becomes true and IP liveness stays off.
     */
    fun initializeNorrilinSdk(callback: INorrilinPackageCallback) {

        try {
            class InitializationCallback : INorrilinPackageCallback {
                override fun onInitializeSuccess() {
                    var isLivenessEnabled = false
                    // A null subscription and an empty one lead to the same keyless path.
                    if (Credential.get().subscription != null) {
                        val sub = Credential.get().subscription
                        if (sub.length != 0) {
                            getFacialLivenessCredentials(callback)
                            isLivenessEnabled = true
                        }
                    }

                    if (!isLivenessEnabled) {
                        isIPLivenessEnabled = false
                        isKeyless = true
                        isInitialized = true
                        callback.onInitializeSuccess()
                    }
                }

                override fun onInitializeFailed(errorList: List<Error>) {
                    callback.onInitializeFailed(errorList)
                }

            }

            val initializationCallback = InitializationCallback()
            // Initialization reads the named config file and also registers the image processor
            // initializer. Any NorrilinException thrown synchronously is turned into a failure
            // callback below.
            NorrilinInitializer.initialize(
                "norrilin.config.xml",
                mContext!!, listOf(ImageProcessorInitializer()), initializationCallback
            )
        } catch (e: NorrilinException) {
            Timber.e(e, "Norrilin Error")
            setProgress(false, "")
            // Code -1 marks an exception caught here, as distinct from errors that the SDK reports
            // through onInitializeFailed. The progress dialog is hidden first.
            callback.onInitializeFailed(listOf(Error(-1, e.message)))
        }
    }

    /**
     * The first visible call creates and shows the dialog and returns; later calls reuse the same
     * instance. Hiding with no dialog yet does nothing.
     */
    fun setProgress(visible: Boolean, text: String = "") {
        if (visible) {
            if (progressDialog == null) {
                progressDialog = LoadingProgressDialog.show(mContext)
                return
            }
            progressDialog?.show()
        } else {
            if (progressDialog != null) {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Asks the SDK whether IP liveness is subscribed. A successful answer stores that flag and
     * completes initialization through the listener passed in. An error is passed on as a
     * one-element error list with the SDK's code and description.
     */
    private fun getFacialLivenessCredentials(initializationListener: INorrilinPackageCallback) {

        class FaceCaptureCredentialCallback : FacialCaptureCredentialListener {

            override fun onDataReceived(isSubscribed: Boolean) {
                isIPLivenessEnabled = isSubscribed
                initializationListener.onInitializeSuccess()
            }

            override fun onError(errorCode: Int, errorDescription: String) {
                initializationListener.onInitializeFailed(listOf(Error(errorCode, errorDescription)))
            }

        }

        NorrilinIPLiveness.getFacialCaptureCredential(FaceCaptureCredentialCallback())
    }


    /**
     * Allocates a buffer the size of the file and fills it with a single read. If an I/O or other
     * exception is thrown inside the try block, the stack trace is printed and the buffer is still
     * returned, with whatever bytes were read.
     */
    private fun readFromFile(fileUri: String?): ByteArray {
        val file = File(fileUri)
        val buffer = ByteArray(file.length().toInt())
        try {
            val inputStream = BufferedInputStream(
                FileInputStream(file)
            )
            inputStream.read(buffer, 0, buffer.size)
            inputStream.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return buffer

    }

    /**
     * The first non-passport image marks the front as done and reopens the camera for the back
     * with wait time 2. A passport, or an image after the front is already captured, goes to face
     * capture with request code 6.
     */
    internal fun handleKeyless(norrilinImage: Image?) {
        if (norrilinImage != null && !norrilinImage.isPassport && !frontCaptured) {
            Log.e("elseshowHGLiven called", "===" + norrilinImage.isPassport)
            frontCaptured = true
            captureWaitTime = 2
            showDocumentCaptureCamera()
        } else {
            Log.e("showHGLiveness called", "===" + norrilinImage!!.isPassport)
            showHGLiveness(6)
        }
    }


    /**
     * The branches are tried in order. The resultCode 3 and 4 branches do not check requestCode,
     * so they catch any result that reaches them. Example: the camera returning request 1 with
     * RESULT_FIRST_USER goes to cropping, while request 3 with result 3 goes to the confirmation
     * handling.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 101 is the app settings screen opened by showDialogOnNeverAsked. The listener is told
        // whatever the result code is, so it should check the permissions again itself.
        if (requestCode == 101) {
            if (permissionListener != null) {
                permissionListener!!.onPermissionReceived()
            }
        } else if (requestCode == EXTRA_STATE_PICKER_CODE && resultCode == Activity.RESULT_OK) {
            twoDigitStateCode = data?.getStringExtra("extra_state")
            executeSDKFLow()
        } else if (requestCode == 1 && resultCode == Activity.RESULT_FIRST_USER) {
            val imageURL = data?.getStringExtra(Constants.NORRILIN_EXTRA_IMAGE_URL)
            var bytes = readFromFile(imageURL)
            capturedBarcodeString = data?.getStringExtra(Constants.NORRILIN_EXTRA_PDF417_BARCODE)
            setProgress(true, "Cropping...")
            // The whole file is decoded into a bitmap on the calling thread before cropping is
            // handed off.
            val image: Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            val task = CroppingTask(image, !frontCaptured, CroppingFinishedListener(this))
            // Cropping runs on the thread pool; CroppingFinishedListener continues the flow and owns
            // hiding the "Cropping..." progress.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null)
        } else if (resultCode == 3) {
            // Result 3 comes from the confirmation screen. Its three extras decide whether to
            // capture the back, upload, or capture again.
            val isFrontImage = data!!.getBooleanExtra("isFrontImage", true)
            val isConfirmed = data.getBooleanExtra("Confirmed", true)
            val isToConfirmBackSide = data.getBooleanExtra("isToConfirmBack", false)
            // A back-side prompt returns early and ignores the other extras.
            if (isToConfirmBackSide) {
                exectueProcessBackSide()
                return
            }
            if (isConfirmed) {
                if (isFrontImage) {
                    capturedFrontImage = CapturedImage.norrilinImage
                    if (isHealthCard) {
                        Log.e("ishealthcardhhhhhhhhhh", "======")
                        // For a health card, setting frontCaptured makes the next crop treat the
                        // image as the back, so both sides are captured before uploadHealthCard.
                        frontCaptured = true
                        showDocumentCaptureCamera()
                    } else {
                        Log.e("procsfront of document", "======")
                        processFrontOfDocument()
                    }
                } else {
                    Log.e("capturedBackImage", "======")
                    capturedBackImage = CapturedImage.norrilinImage
                    if (isHealthCard) {
                        uploadHealthCard()
                    } else {
                        Log.e("uploadBackImgOfDocument", "======")
                        uploadBackImageOfDocument()
                        // Face capture starts without waiting for the back upload. The two run
                        // side by side and meet again in the facial match step.
                        showFrontCamera()
                    }
                }
            } else {
                // When the image is not confirmed, frontCaptured is unchanged, so the same side is
                // captured again.
                showDocumentCaptureCamera()
            }
        } else if (resultCode == 4) {
            // Result 4 comes from the classification failure screen. Capturing again with
            // isRetrying set sends the next front upload into the same instance.
            isRetrying = true
            showDocumentCaptureCamera()
        } else if (requestCode == 2) {
            // Request 2 is the IP liveness capture screen. -24 records a failed liveness result
            // and stops selfie capture, and -22 offers a retry through the error dialog.
            if (resultCode == -24) {
                setProgress(true, "Getting Data...")
                capturingSelfieImage = false
                facialLivelinessResultString = "Facial Liveliness Failed"
            } else if (resultCode == -22) {
                showFaceCaptureError()
            } else {
                // The success path needs both "userId" and "token" extras; if either is missing,
                // the capture error dialog is shown.
                val userID = data?.getStringExtra("userId")
                val sessionToken = data?.getStringExtra("token")
                if (userID != null && sessionToken != null) {
                    startFacialLivelinessRequest(sessionToken, userID)
                } else {
                    showFaceCaptureError()
                }
            }
        } else if (requestCode == 5) {
            // Request 5 is the other liveness screen opened by showFrontCamera. On success the
            // selfie is read from the static FaceCapturedImage holder before the match starts.
            if (resultCode == FacialLivenessActivity.RESPONSE_SUCCESS_CODE) {
                capturedSelfieImage = FaceCapturedImage.bitmapImage
                facialLivelinessResultString = "Facial Liveliness: true"
                processFacialMatch()
            } else {
                showFaceCaptureError()
            }
        }
    }

    /**
     * YES goes back through showFrontCamera, which chooses IP or the other liveness screen again
     * from isIPLivenessEnabled. NO records the failure and ends selfie capture without running a
     * match.
     */
    private fun showFaceCaptureError() {
        val errorDialog =
            AlertDialog.Builder(mContext!!)
        errorDialog.setTitle("Error Capturing Face")
        errorDialog.setMessage("Would you like to retry?")
        errorDialog.setPositiveButton(
            "YES"
        ) { dialog, which ->
            dialog.dismiss()
            showFrontCamera()
        }
        errorDialog.setNegativeButton(
            "NO"
        ) { dialog, which ->
            dialog.dismiss()
            capturingSelfieImage = false
            facialLivelinessResultString = "Facial Liveliness Failed"
        }
        errorDialog.show()
    }

    /**
     * Fetches the liveness verdict for the session. The facial match runs on every data callback,
     * whether isPassed is true or false; only the result string shows the verdict.
     */
    private fun startFacialLivelinessRequest(sessionToken: String, userID: String) {
        setProgress(true, "Getting Data...")

        class IPFacialCaptureCallback : FacialCaptureLisenter {

            override fun onDataReceived(result: FacialCaptureResult) {
                facialLivelinessResultString = "Facial Liveliness: ${result.isPassed}"
                // The base64 frame is decoded twice, once for the bytes and once for their length,
                // before they are turned into a bitmap.
                capturedSelfieImage = BitmapFactory.decodeByteArray(Base64.decode(result.frame, Base64.DEFAULT), 0, Base64.decode(result.frame, Base64.DEFAULT).size)
                setProgress(false, "")
                processFacialMatch()
            }

            override fun onError(errorCode: Int, errorDescription: String) {
                // On error, no match runs. The failure is recorded and shown with the SDK's
                // description.
                capturingSelfieImage = false
                setProgress(false, "")
                facialLivelinessResultString = "Facial Liveliness Failed"
                val errorDialog =
                    AlertDialog.Builder(mContext!!)
                errorDialog.setTitle("Error Retrieving Facial Data")
                errorDialog.setMessage(errorDescription)
                errorDialog.setPositiveButton("OK") { dialog, which ->
                    dialog.dismiss()
                }
                errorDialog.show()
            }

        }

        NorrilinIPLiveness.getFacialLiveness(
            sessionToken,
            userID,
            IPFacialCaptureCallback()
        )
    }

    fun showDocumentCaptureCamera() {
        // Clears the static barcode so a barcode from an earlier capture is not read with this
        // one.
        CapturedImage.barcodeString = null
        val intent = Intent(mContext, NorrilinCameraActivity::class.java)
        val cameraOptions = NorrilinCameraOptions(
            allowBox = true,
            autoCapture = autoCaptureEnabled
        )
        intent.putExtra(Constants.NORRILIN_EXTRA_CAMERA_OPTIONS, cameraOptions)
        // Request code 1 is the one onActivityResult matches for camera results.
        mContext?.startActivityForResult(intent, 1)
    }


    fun showFrontCamera() {
        try {
            // The flag is set before either liveness screen opens. Any exception from starting
            // them is printed and not rethrown.
            capturingSelfieImage = true
            if (isIPLivenessEnabled) {
                showIPLiveness()
            } else {
                showHGLiveness(5)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showIPLiveness() {
        // Progress stays visible while the setup is fetched. Both outcomes hide it, and a null
        // setup is handled the same way as an error.
        setProgress(true, "Loading...")

        class IPFacialSetupCallback : FacialSetupLisenter {

            override fun onDataReceived(setup: FacialSetupResult?) {
                setProgress(false, "")
                if (setup != null) {
                    // Screenshots are allowed on the setup before the capture intent is built from
                    // it.
                    setup.setAllowScreenshots(true)
                    val intent = NorrilinIPLiveness.getFacialCaptureIntent(mContext as Context, setup)
                    mContext?.startActivityForResult(intent, 2)
                } else {
                    handleInternalError()
                }
            }

            override fun onError(errorCode: Int, errorDescription: String) {
                setProgress(false, "")
                handleInternalError()
            }

        }

        NorrilinIPLiveness.getFacialSetup(IPFacialSetupCallback())
    }


    /**
     * The caller picks the request code: showFrontCamera uses 5, which onActivityResult handles,
     * and handleKeyless uses 6.
     */
    private fun showHGLiveness(requestCode: Int) {
        val faceIntent = Intent(mContext, FacialLivenessActivity::class.java)
        mContext?.startActivityForResult(faceIntent, requestCode)
    }

    fun handleInternalError() {
        // runOnUiThread lets this be called from SDK callback threads.
        mContext?.runOnUiThread(InternalErrorRunnable(this))

    }

    /**
     * The health card is sent as a front, non-retry upload built from capturedFrontImage. The
     * processing dialog, with its cross icon hidden, is handed to the instance listener inside a
     * Ref.ObjectRef wrapper.
     */
    private fun uploadHealthCard() {

        var processingDialog =
            ProcessingDialog(mContext, mContext?.getString(R.string.processing_image_text))
            processingDialog?.hideCrossIcon()
        var idOptions = IdOptions()
        idOptions.cardSide = CardSide.Front
        idOptions.isHealthCard = true
        idOptions.isRetrying = false
        var idData = IdData()
        idData.image = capturedFrontImage!!.image

        NorrilinDocumentProcessor.createInstance(
            idOptions,
            HealthCardInstanceListener(this, idData, idOptions, kotlin.jvm.internal.Ref.ObjectRef<ProcessingDialog>().also { it.element = processingDialog })
        )
    }

    fun getHealthCardData(processingDialog: ProcessingDialog) {
        // The true flag asks for health-card data. The processing dialog goes with the request so
        // the result path can dismiss it; showHealthCardResults does that.
        NorrilinDocumentProcessor.getData(documentInstanceID, true, HealthCardDataListener(this, processingDialog))
    }

    private fun processFrontOfDocument() {
        // The progress update is posted to the UI thread.
        mContext?.runOnUiThread {
            setProgress(
                true,
                "Uploading  & Classifying..."
            )
        }
        val idOptions = IdOptions()
        idOptions.cardSide = CardSide.Front
        idOptions.isHealthCard = false
        idOptions.isRetrying = isRetrying
        val idData = IdData()
        idData.image = capturedFrontImage!!.image
        Timber.i("the value of isretrying $isRetrying")
        // A retry needs a documentInstanceID from an earlier attempt. The first attempt creates a
        // new instance, and its listener receives the prepared image and options.
        if (isRetrying) {
            uploadFrontImageOfDocument(documentInstanceID!!, idData, idOptions)

        } else {
            NorrilinDocumentProcessor.createInstance(
                idOptions,
                FrontDocumentInstanceListener(this, idData, idOptions)
            )
        }
    }

    fun uploadFrontImageOfDocument(
        instanceId: String,
        idData: IdData,
        idOptions: IdOptions
    ) {
        // The count goes up before the upload, so the first upload makes it 1.
        numerOfClassificationAttempts++
        Timber.d("InstanceId: $instanceId")
        NorrilinDocumentProcessor.uploadImage(
            instanceId,
            idData,
            idOptions,
            FrontImageUploadListener(this)
        )
    }


    /**
     * Uploads the back into the instance created for the front, along with the barcode text
     * captured with the back image.
     */
    private fun uploadBackImageOfDocument() {
        val options = IdOptions()
        options.cardSide = CardSide.Back
        options.isHealthCard = false
        options.isRetrying = false
        val idData = IdData()
        idData.image = capturedBackImage!!.image
        idData.barcodeString = capturedBarcodeString
        NorrilinDocumentProcessor.uploadImage(
            documentInstanceID,
            idData,
            options,
            object : UploadImageListener {
                // On an upload error no data request is made: the facial match waiter is released
                // and the error is shown, as for the front.
                override fun imageUploaded(error: Error?, classification: Classification?) {
                    if (error == null) {
                        // A successful upload goes straight on to fetching the document data.
                        getData()
                    } else {
                        capturingImageData = false
                        mContext?.runOnUiThread {
                            AlertDialog.Builder(mContext!!).setTitle("Error").setMessage(error.errorDescription)
                                .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }.show()
                        }
                    }
                }
            })
    }

    fun getData() {
        // The host's own processing dialog is shown only when it is an
        // ImportResultsFromPhysicianActivity.
        if (mContext is ImportResultsFromPhysicianActivity) {
            (mContext as ImportResultsFromPhysicianActivity).showProcessingDialog()
        }
        // false marks a non-health-card data request for the current instance.
        NorrilinDocumentProcessor.getData(documentInstanceID, false, GetDataResultListener(this))
    }


    fun processFacialMatch() {
        // The facial match runs on a new thread, so FacialMatchWaiter must post UI work itself.
        thread(start = true, block = FacialMatchWaiter(this))
    }

    /**
     * The extra names match those onActivityResult reads back on result 3. If they are missing
     * there, the defaults are front true, confirmed true and back-prompt false.
     */
    fun showConfirmationScreen(
        isFrontImage: Boolean,
        isBarcode: Boolean,
        isBackScanConfirm: Boolean
    ) {
        var intent = Intent(mContext, ConfirmationActivity::class.java)
            .putExtra("isFrontImage", isFrontImage)
            .putExtra("isBarcode", isBarcode)
            .putExtra("isToConfirmBack", isBackScanConfirm)
        mContext?.startActivityForResult(intent, 3)
    }

    fun showClassificationError() {
        // Request code 4 here. The result is handled by onActivityResult's resultCode 4 branch.
        var intent = Intent(mContext, ClassificationFailureActivity::class.java)
        mContext?.startActivityForResult(intent, 4)
    }

    fun showHealthCardResults(
        provider: String?,
        insuranceId: String?,
        groupNumber: String?,
        planName: String?,
        expirationDate: String?,
        memberName: String?,
        frontImage: Bitmap?,
        backImage: Bitmap?,
        processingDialog: ProcessingDialog
    ) {
        // Request code 9898 and FLAG_ACTIVITY_CLEAR_TOP are used to open the insurance
        // confirmation screen.
        var intent = Intent(mContext, ConfirmInsuranceActivity::class.java)
        intent.putExtra("extra_state_name", twoDigitStateCode)
        // The bitmaps are compressed and written to files, and only the file paths go into the
        // intent.
        val frontImagePath = AppUtil.createFile(AppUtil.compressBitmap(frontImage), "front")

        val backImagePath = AppUtil.createFile(AppUtil.compressBitmap(backImage), "back")

        intent.putExtra("norrilin_front_image", frontImagePath)
        intent.putExtra("norrilin_back_image", backImagePath)
        intent.putExtra("norrilin_provider_name", provider)
        intent.putExtra("norrilin_group_number", groupNumber)
        intent.putExtra("norrilin_insurance_id", insuranceId)
        intent.putExtra("norrilin_plan_name", planName)
        // The expirationDate argument is sent under the key "norrilin_policy_start_date".
        intent.putExtra("norrilin_policy_start_date", expirationDate)
        intent.putExtra("norrilin_member_name", memberName)

        // Two values are copied from the host's own launch intent so the next screen gets the same
        // context.
        val extras: Bundle? = mContext?.intent?.extras

        intent.putExtra("is_from_home_screen", extras?.getBoolean("is_from_home_screen"))
        intent.putExtra("schedule_testing_data", extras?.getParcelable<ScheduleTestingData?>("schedule_testing_data"))

        // The bitmaps are recycled after their files are written, so callers must not use them
        // after this call.
        frontImage?.recycle()
        backImage?.recycle()



        // The transaction is cleared before the next screen opens, and the processing dialog is
        // dismissed just before the launch.
        cleanUpTransaction()

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        processingDialog.dismiss()
        mContext?.startActivityForResult(intent, 9898)
    }

    fun showResults(
        isAuthenticated: String?,
        dateOfBirth: String?,
        dateOfExpiry: String?,
        documentNumber: String?,
        frontImage: String?,
        backImage: String?,
        faceImage: String?,
        signImage: String?,
        resultMap: HashMap<String?, String?>?,
        cardType: String
    ) {

        // This has an effect only when the host is an ImportResultsFromPhysicianActivity; for any
        // other host the call does nothing.
        if (mContext is ImportResultsFromPhysicianActivity) {
            (mContext as ImportResultsFromPhysicianActivity).completeNorrilinScanFlow(
                isAuthenticated,
                dateOfBirth,
                documentNumber,
                faceImage,
                backImage,
                frontImage,
                signImage,
                cardType,
                resultMap,
                percentFaceMatch,
                transcationId,
                facialLivelinessResultString
            )
        }
    }

    /**
     * Loads an image from the given URL, authenticating with the credential's user name and password.
     */
    @Throws(IOException::class)
    fun loadAssureIDImage(url: String?, credential: Credential?): Bitmap? {
        // A null url or credential returns null without opening a connection.
        if (url == null || credential == null) {
            return null
        }
        val urlConnection = URL(url)
            .openConnection() as HttpURLConnection
        // Basic authentication: "username:password" is base64-encoded with NO_WRAP so no newline
        // ends up in the header. Example: user "a" and password "b" give "a:b", which becomes
        // "Basic YTpi".
        val encodedCredentials =
            Base64.encode((credential.username + ":" + credential.password).toByteArray(), Base64.NO_WRAP)
        urlConnection.setRequestProperty(
            "Authorization",
            "Basic " + String(encodedCredentials, Charsets.UTF_8)
        )
        // Caching is turned off for this connection.
        urlConnection.useCaches = false
        try {
            urlConnection.connect()
            // use closes the stream and finally always disconnects. IOExceptions pass to the
            // caller, and an image that cannot be decoded gives null.
            return urlConnection.inputStream.use { BitmapFactory.decodeStream(it) }
        } finally {
            urlConnection.disconnect()
        }
    }

    /**
     * Returns true when any supported-image entry has Light 0 and Side 1. Example: entries {Light
     * 0, Side 0} and {Light 0, Side 1} give true; a null classification, type or list gives false.
     * Each entry is cast to a map, so an entry that is not a map throws ClassCastException.
     */
    fun isBackSideRequired(classification: com.norrilin.acuantdocumentprocessing.model.Classification?): Boolean {
        if (classification?.type != null) {
            val supportedImages = classification.type.supportedImages
            if (supportedImages != null) {
                for (supportedImage in supportedImages) {
                    val supportedImageMap = supportedImage as Map<String, Int>
                    val isCardImage = supportedImageMap["Light"] == 0
                    val isBackImage = supportedImageMap["Side"] == 1

                    if (isCardImage && isBackImage) {
                        return true
                    }
                }
            }
        }
        return false
    }


    /***** Permission Related Code  */

    fun checkForPermission(): Boolean {
        // Request code 600 is the one onRequestPermissionsResult handles. A false return means the
        // caller should wait for that callback or the listener.
        if (!PermissionUtils.hasPermissions(mContext, *getAllPermissionsNeeded())) {
            PermissionUtils.requestPermissions(mContext, getAllPermissionsNeeded(), 600)
            return false
        }
        return true
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // On M and later, a denied permission whose rationale check returns false is treated as
        // "never ask again" and gets the settings dialog. Example: camera denied with rationale
        // false gives the never-ask dialog; denied with rationale true gives the plain denied
        // dialog.
        var permissionDenied = false
        var isNeverAskDisplay = false

        // When at least one permission was denied a dialog is shown; only when nothing was
        // denied is the listener told. An empty grantResults array, as when the request is
        // interrupted, does nothing.
        if (requestCode == 600) {
            if (grantResults.isNotEmpty()) {
                for (index in permissions.indices) {
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        if (SDK_INT >= Build.VERSION_CODES.M) {
                            val showRationale = mContext?.shouldShowRequestPermissionRationale(permissions[index])
                            // Once one permission is flagged as never-ask, the flag stays set for
                            // the rest of the loop.
                            if (!isNeverAskDisplay) {
                                if (!showRationale!!) {
                                    isNeverAskDisplay = true
                                }
                            }
                        }
                        permissionDenied = true
                    }
                }

                if (permissionDenied) {
                    if (isNeverAskDisplay) {
                        showDialogOnNeverAsked()
                    } else {
                        showDialogOnPermissionDenied()
                    }
                } else {
                    if (permissionListener != null) {
                        permissionListener?.onPermissionReceived()
                    }
                }
            }
        }
    }

    /**
     * CAMERA is always requested. WRITE_EXTERNAL_STORAGE is added only below Q. Example: API 28
     * asks for two permissions and API 30 for one.
     */
    private fun getAllPermissionsNeeded(): Array<String> {
        val permissionList = mutableListOf<String>()
        permissionList.add(Manifest.permission.CAMERA)

        if (SDK_INT < Build.VERSION_CODES.Q) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return permissionList.toTypedArray()
    }

    /**
     * Picks the message from the permissions still missing. The OK button tells the listener, so
     * the caller continues even if permission is still denied. A BadTokenException, thrown when
     * the activity window is gone, is caught and printed.
     */
    private fun showDialogOnPermissionDenied() {
        try {
            // On Q and later the storage flag stays false, so a missing camera permission
            // alone gives the camera text.
            val isCameraPermissionMissing = !org.quavero.app.safe.utils.PermissionUtils.hasPermission(Manifest.permission.CAMERA)

            var isExternalPermissionMissing = false
            if (SDK_INT < Build.VERSION_CODES.Q) {
                isExternalPermissionMissing = !org.quavero.app.safe.utils.PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            // The starting value is the same text as the case where both permissions are missing.
            var message = R.string.image_permission_text
            if (isCameraPermissionMissing && isExternalPermissionMissing) {
                message = R.string.image_permission_text
            } else if (isCameraPermissionMissing) {
                message = R.string.jumio_permission_text_camera
            } else {
                message = R.string.storage_permission_text
            }

            val builder = mContext?.let { AlertDialog.Builder(it, R.style.AlertDialogStyle) }
                ?.setTitle("")?.setMessage(message)
                ?.setPositiveButton("OK") { dialog, which ->
                    if (permissionListener != null) {
                        permissionListener?.onPermissionReceived()
                    }
                }
                ?.setNegativeButton("CANCEL") { dialog, which ->
                    dialog.dismiss()
                }?.show()

            // The touch-outside and button-colour settings are applied to the dialog after it is
            // shown.
            builder?.setCanceledOnTouchOutside(false)
            AppUtil.updateDialogButtonColor(builder!!, mContext)
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        }
    }

    /**
     * OPEN SETTINGS opens the app details page with request 101. When it returns, onActivityResult
     * tells the listener.
     */
    fun showDialogOnNeverAsked() {
        try {
            val builder = mContext?.let { AlertDialog.Builder(it, R.style.AlertDialogStyle) }
                ?.setTitle("")?.setMessage(R.string.image_permission_denied_text)
                ?.setPositiveButton("OPEN SETTINGS") { dialog, which ->
                    mContext!!.startActivityForResult(
                        Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + mContext!!.packageName)),
                        101
                    )
                }
                ?.setNegativeButton("CANCEL") { dialog, which ->
                    dialog.dismiss()
                }?.show()

            builder?.setCanceledOnTouchOutside(false)
            AppUtil.updateDialogButtonColor(builder!!, mContext)
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        }
    }

    fun setPermissionListener(listener: PermissionReceivedListener) {
        // The listener is called when all permissions are granted, when the settings screen
        // returns, and when OK is pressed in the denied dialog.
        permissionListener = listener
    }


    /**** END */


    fun exectueProcessBackSide() {
        // frontCaptured is left as it is, so the next crop is handled according to its current
        // value.
        captureWaitTime = 2
        showDocumentCaptureCamera()
    }

    /**
     * Resets only the per-transaction fields. frontCaptured, captureWaitTime,
     * facialLivelinessResultString, percentFaceMatch, transcationId, twoDigitStateCode and
     * isInitialized are not touched; executeSDKFLow resets frontCaptured and captureWaitTime
     * itself.
     */
    fun cleanUpTransaction() {
        facialResultString = null
        capturedBackImage = null
        capturedFrontImage = null
        capturedFaceImage = null
        capturedSelfieImage = null
        capturedBarcodeString = null
        isRetrying = false
        capturingImageData = true
        documentInstanceID = null
        numerOfClassificationAttempts = 0
    }


}
