/*
 * Gathers small stateless helpers for the app's screens: view and keyboard control, alert dialogs,
 * name and phone string formatting, dp/px and color math, image storage through MediaStore and
 * files, Base64 encoding, connectivity checks and turning a geocoded location into a US state.
 * Most helpers stand alone, but every dialog helper ends by calling updateDialogButtonColor after
 * show(), isConnectedToInternet delegates to getConnectionType,
 * checkUserCountryFromCurrentLocation relies on the private getUSStateCode, and
 * createAvatarTempFileFromGalleryPhoto streams through copyLarge. The object holds no fields.
 * saveImage and createAvatarTempFileFromGalleryPhoto block their caller with runBlocking while the
 * work runs on the IO dispatcher.
 */
package org.quavero.app.safe.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

import org.json.JSONObject
import org.quavero.app.safe.R
import org.quavero.app.safe.db.entity.State
import org.quavero.app.safe.interfaces.EmailValidationDialogListener
import org.quavero.app.safe.interfaces.OnStateSelectedListener
import org.quavero.app.safe.models.EmailPhoneVerificationRes
import org.quavero.app.safe.models.GeoLocationData

import retrofit2.Response

import timber.log.Timber

object AppUtil {
    /**
     * Delegates entirely to getConnectionType. The result is true only when the active network
     * uses Wi-Fi or cellular, and a null context gives false.
     */
    @JvmStatic
    fun isConnectedToInternet(context: Context?): Boolean {
        return getConnectionType(context)
    }

    /**
     * Posts the toast through runOnUiThread so a background caller never builds UI off the main
     * thread; when already on the UI thread it runs at once.
     */
    @JvmStatic
    fun showToastFromBackground(context: Activity, msg: String?) {
        context.runOnUiThread { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Pairs with disableView. The 1.0 alpha here and the 0.6 alpha there are the visual cue that
     * goes with isEnabled, so change both together.
     */
    @JvmStatic
    fun enableView(view: View) {
        view.isEnabled = true
        view.alpha = 1.0f
    }

    @JvmStatic
    fun disableView(view: View) {
        view.isEnabled = false
        view.alpha = 0.6f
    }

    /**
     * Uppercases the first letter of each space-separated word, keeping the string's length, and
     * returns "" for null input.
     */
    @JvmStatic
    fun getCapsWords(word: String?): String {
        word?.let {
            val c = CharArray(it.length)
            // last holds the previous code point. Starting it at 32, the space, makes the very
            // first character eligible for uppercasing.
            var last = 32
            var i = 0
            // len only counts one pass per character; i is the index actually read and written.
            for (len in word.length - 1 downTo 0) {
                // Subtracts 32 when the previous character was a space and this code point is
                // above 96, which maps ASCII a–z to A–Z. For example "good day" becomes "Good
                // Day", while an already capital "Day" is left as is because 'D' is 68.
                c[i] =
                    (if (last == 32 && word.codePointAt(i) > 96) word.codePointAt(i) - 32 else word.codePointAt(
                        i
                    )).toChar()
                last = word.codePointAt(i)
                i++
            }
            return String(c)
        } ?: return ""
    }

    /**
     * Hide keyboard
     *
     * @param context Context
     */
    @JvmStatic
    fun hideSoftKeyboard(context: Context, view: View?) {
        // A null view makes this a no-op, because hiding needs that view's window token.
        if (view != null) {
            val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    /**
     * Show software keyboard
     *
     * @param context context
     * @param view     view which is focused
     */

    @JvmStatic
    fun showSoftKeyboard(context: Context, view: View) {
        // Asks for the keyboard only if the view actually took focus; SHOW_IMPLICIT marks the
        // request as not explicitly made by the user.
        if (view.requestFocus()) {
            val imm =
                context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Reads the system Resources rather than a Context's, so it reports the default display
     * metrics and ignores any per-activity configuration.
     */
    @JvmStatic
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels


    /**
     * Returns true only on ConnectionResult.SUCCESS. A user-resolvable problem shows Google's
     * error dialog with request code 9000; any other failure shows a toast. Both failure paths
     * return false.
     */
    fun checkPlayServices(activity: Activity): Boolean {
        val instance = GoogleApiAvailability.getInstance()
        val result = instance.isGooglePlayServicesAvailable(activity)

        if (result != ConnectionResult.SUCCESS) {
            if (instance.isUserResolvableError(result)) {
                instance.getErrorDialog(activity, result, 9000).show()
            } else {
                showToastFromBackground(
                    activity,
                    "This device is not supported by Google Play Services."
                )
            }
            return false
        }
        return true
    }

    @JvmStatic
    fun roundOffTo2DecPlaces(value: Float): String {
        // Formats with the default locale, so 3.14159f gives "3.14" in an English locale but
        // "3,14" where a comma is the decimal separator.
        return String.format("%.2f", value)
    }

    @JvmStatic
    fun getTwoDigitNumber(no: Int): String {
        // Pads to at least two digits: 7 becomes "07", 12 stays "12" and 123 stays "123".
        return "%02d".format(no)
    }

    @JvmStatic
    fun updateDialogButtonColor(alertDialog: AlertDialog, context: Context?) {
        // Must run after the dialog is shown, because its buttons exist only then. A button the
        // dialog lacks, such as the negative one in single-button dialogs, is skipped by the null
        // checks. A null context throws at this line.
        val color = ContextCompat.getColor(context!!, R.color.colorPrimary)
        if (alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null)
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)!!.setTextColor(color)
        if (alertDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null)
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)!!.setTextColor(color)
    }

    @JvmStatic
    fun getVersionName(context: Context): String {
        // Returns "" when the package lookup fails, so callers get text rather than an exception.
        return try {
            val manager = context.packageManager
            val info = manager.getPackageInfo(context.packageName, 0)
            info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    @JvmStatic
    fun showDialogWithMessage(context: Context?, message: String?) {
        try {
            // A null context throws NullPointerException here, which the catch does not cover.
            // Only BadTokenException, raised when the hosting window is gone, is absorbed.
            val dialog = AlertDialog.Builder(context!!, R.style.AlertDialogStyle)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton("OK") { _, _ ->
                }.show()
            // Outside taps no longer dismiss the dialog. The OK button, whose handler is empty and
            // so relies on the default dismiss, or a back press still closes it.
            dialog.setCanceledOnTouchOutside(false)
            updateDialogButtonColor(dialog, context)
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun getImageUri(inContext: Context, inImage: Bitmap): Uri? {
        // The title is built from the current millisecond time, so two calls within the same
        // millisecond share a title.
        val title = "IMG_" + System.currentTimeMillis()
        // Any exception during the MediaStore insert is logged together with the title, and the
        // method then returns null.
        return try {
            val bytes = ByteArrayOutputStream()
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
           return Uri.parse(
                MediaStore.Images.Media.insertImage(
                    inContext.contentResolver,
                    inImage,
                    title,
                    null
                )
            )
        } catch (e: Exception) {
            Timber.e(e, "Error while inserting image. Image Title: %s", title)
            null
        }
    }

    /**
     * Writes the bitmap as a full-quality JPEG into the shared image collection and returns its
     * content Uri. It returns null when the insert yields no Uri. The calling thread waits until
     * the IO work finishes.
     */
    @OptIn(DelicateCoroutinesApi::class)
    @JvmStatic
    fun saveImage(context: Context, bitmap: Bitmap): Uri ?  = runBlocking {
        val timeFormat = "yyyyMMdd_HHmmss"
        // Names files down to the second, e.g. Safely_20240101_093015.jpg. Two saves in the same
        // second produce the same display name.
        val imageFileName = "Safely_" + SimpleDateFormat(timeFormat, Locale.US).format(Date()) + ".jpg"
        val deferredResult = GlobalScope.async(Dispatchers.IO) {
            val contentResolver = context.contentResolver
            // From Android Q the primary external volume is named explicitly; older releases use
            // the fixed external content Uri.
            val imageCollection = if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            val imageDetails = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    // IS_PENDING set to 1 keeps the new entry hidden from other apps until the
                    // bytes are written; DATE_TAKEN is set at the same time.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                    put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
                }
            }
            val imageUri = contentResolver.insert(imageCollection, imageDetails)
            imageUri.let { uri ->
                uri?.let {
                    contentResolver.openOutputStream(it, "w")?.use { stream ->
                        bitmap.compress(
                            Bitmap.CompressFormat.JPEG,
                            100,
                            stream
                        )
                    }
                    // The ContentValues are cleared first so the update changes only the pending
                    // flag back to 0, which publishes the image.
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        imageDetails.clear()
                        imageDetails.put(MediaStore.Images.Media.IS_PENDING, 0)
                        contentResolver.update(it, imageDetails, null, null)
                    }
                }
            }
            imageUri
        }
        // await runs inside runBlocking, so the caller's thread stays blocked until the insert,
        // write and publish all complete.
        deferredResult.await()
    }

    /**
     * Scales by the screen density and rounds to the nearest pixel; 16 dp at density 3.0 gives 48
     * px.
     */
    @JvmStatic
    fun convertDpToPx(context: Context, dp: Int): Int {
        return Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                context.resources.displayMetrics
            )
        )
    }


    /**
     * Divides by densityDpi over the 160 dpi baseline. At 480 dpi the factor is 3.0, so 90 px
     * gives 30 dp, returned without rounding.
     */
    fun convertPxToDp(px: Float, context: Context): Float {
        return px / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    /**
     * Each read of this property creates a new code. Leading zeros are kept, e.g. "042913", so the
     * value must be treated as text and not parsed as a number.
     */
    @JvmStatic
    val randomCode: String
        get() {
            var code = ""
            // Builds six chars, one per pass over 0..5. nextInt(10) yields 0 through 9.
            for (i in 0..5) {
                // A new SecureRandom is created on every pass, and each pass appends one decimal
                // digit.
                code = code + SecureRandom().nextInt(10).toString()
            }
            return code
        }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when that resource
     * id is not found.
     */
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Resolves actionBarSize from the current theme and converts it to pixels; a theme without the
     * attribute yields 0.
     */
    fun getActionBarHeight(context: Context): Int {
        var actionBarHeight = 0
        val tv = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
        }
        return actionBarHeight
    }

    @JvmStatic
    fun blendColors(from: Int, to: Int, ratio: Float): Int {
        // ratio weights from and 1 - ratio weights to. With ratio 0.25, a red channel of 200 in
        // from and 0 in to gives 50. Alpha is dropped, so the result is always opaque.
        val inverseRation = 1f - ratio
        val r = Color.red(from) * ratio + Color.red(to) * inverseRation
        val g = Color.green(from) * ratio + Color.green(to) * inverseRation
        val b = Color.blue(from) * ratio + Color.blue(to) * inverseRation
        return Color.rgb(r.toInt(), g.toInt(), b.toInt())
    }

    /**
     * Takes the first character of each non-empty name and uppercases the pair. ("ann", "lee")
     * gives "AL", an empty last name gives "A", and two empty names give "".
     */
    @JvmStatic
    fun getNameLetters(firstName: String, lastName: String): String {
        val value = StringBuilder()
            .append(if (TextUtils.isEmpty(firstName)) "" else firstName[0].toString())
            .append(if (TextUtils.isEmpty(lastName)) "" else lastName[0].toString()).toString()
        return if (!TextUtils.isEmpty(value)) value.uppercase(Locale.getDefault()) else value
    }

    @JvmStatic
    fun getNameLettersFromGoogle(text: String): String {
        // Splits on single spaces and drops the empty parts left by repeated, leading or trailing
        // spaces.
        val nameList = text.split(Regex(" "), 0).filter { it.isNotEmpty() }
        // "DR" is the fallback both for text with fewer than two words and for a "Dr" title
        // followed by only one name.
        var value = "DR"
        if (nameList.size < 2) return value
        // The comparison lowercases and strips a trailing period, so "Dr." and "dr" both count as
        // the title. "Dr. Jane Roe" gives "JR", and "jane roe" also gives "JR".
        value = if (nameList[0].lowercase().trimEnd('.') == "dr") {
            if (nameList.size >= 3) {
                StringBuilder()
                    .append(nameList[1][0].toString())
                    .append(nameList[2][0].toString())
                    .toString()

            } else {
                value
            }
        } else {
            StringBuilder()
                .append(nameList[0][0].toString())
                .append(nameList[1][0].toString())
                .toString()

        }
        return value.uppercase(Locale.getDefault())
    }

    /**
     * Same behavior as showDialogWithMessage, including the null-context and BadTokenException
     * handling, but with a caller-supplied title.
     */
    @JvmStatic
    fun showDialogWithMessageWithTitle(context: Context?, title: String?, message: String?) {
        try {
            val dialog = AlertDialog.Builder(context!!, R.style.AlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK") { _, _ ->
                }
                .show()
            dialog.setCanceledOnTouchOutside(false)
            updateDialogButtonColor(dialog, context)
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        }
    }

    /**
     * Splits on single spaces and keeps empty parts, so "John  Smith" gives ["John", "", "Smith"].
     * The array is not limited to two entries, and an empty input gives null.
     */
    @JvmStatic
    fun getFirstAndLastName(name: String): Array<String>? {
        return if (TextUtils.isEmpty(name)) null else name.split(Regex(" "), 0).toTypedArray()
    }


    /**
     * Removes parentheses, hyphens and spaces but keeps other characters. "+1 (555) 123-4567"
     * becomes "+15551234567".
     */
    fun cleanPhoneString(phone: String): String {
        return phone.replace(Regex("[()\\- ]"), "")
    }

    /**
     * Keeps only characters for which Character.isDigit is true, so a leading plus sign is also
     * removed: "+1 (555) 123-4567" becomes "15551234567".
     */
    @JvmStatic
    fun cleanPhoneNumberString(phone: String): String {
        if (TextUtils.isEmpty(phone)) return ""
        val builder: StringBuilder = StringBuilder()
        phone.toCharArray().forEach {
            if (Character.isDigit(it))
                builder.append(it)
        }
        return builder.toString()
    }

    /**
     * remove format from phone number
     */
    @JvmStatic
    fun removePhoneNumberFormat(chars: String): String = chars
        .replace("(", "")
        .replace(")", "")
        .replace("-", "")
        .replace(" ", "")

    /**
     * The positive button calls listener.modify() and the negative button calls
     * listener.continueWithSameEmail(), each after dismissing the dialog. A back press can still
     * close it without calling either method.
     */
    @JvmStatic
    fun showValidationDialogWithTwoBtn(
        context: Context?, title: String?, message: String?,
        positiveBtn: String?, negativeBtn: String?, listener: EmailValidationDialogListener
    ) {

        val dialog = AlertDialog.Builder(context!!, R.style.AlertDialogStyle)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveBtn) { dialog, which ->
                dialog.dismiss()
                listener.modify()
            }
            .setNegativeButton(negativeBtn) { dialogInterface, i ->
                dialogInterface.dismiss()
                listener.continueWithSameEmail()

            }
            .show()
        dialog.setCanceledOnTouchOutside(false)
        updateDialogButtonColor(dialog, context)
    }

    /**
     * Single-button form of the dialog above: the only button dismisses it and calls
     * listener.modify().
     */
    @JvmStatic
    fun showValidationDialogWithOneBtn(
        context: Context?, title: String?,
        message: String?,
        positiveBtn: String?, listener: EmailValidationDialogListener
    ) {

        val dialog = AlertDialog.Builder(context!!, R.style.AlertDialogStyle)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveBtn) { dialog, which ->
                dialog.dismiss()
                listener.modify()
            }
            .show()
        dialog.setCanceledOnTouchOutside(false)
        updateDialogButtonColor(dialog, context)
    }

    /**
     * Only HTTP 200 returns the parsed body. Any other status reads the error body as JSON needing
     * "message" and "code", and copies those into a fresh EmailPhoneVerificationRes. If the body
     * is missing or malformed, the error is logged and null is returned.
     */
    @JvmStatic
    fun getEmailPhoneVerificationParse(response: Response<EmailPhoneVerificationRes>):EmailPhoneVerificationRes? {
        if (response.code() == 200) {
            return response.body()

        } else {
            try {
                val errorObject: JSONObject = JSONObject(response.errorBody()!!.string())
                val errorMsg: String = errorObject.getString("message")
                val error_code: Int = errorObject.getInt("code")
                val emailPhoneVerificationRes = EmailPhoneVerificationRes()
                emailPhoneVerificationRes.code = error_code
                emailPhoneVerificationRes.message = errorMsg

                return emailPhoneVerificationRes

            } catch (e: Exception) {
                Timber.e(e)

            }
            return null
        }
    }

    /**
     * Reverse-geocodes one address for the coordinates. In the US it reports every matching state
     * to the listener; in any other country it shows the location error dialog. Every exception,
     * including geocoder I/O failure, is only printed.
     */
    @JvmStatic
    fun checkUserCountryFromCurrentLocation(
        context: Context,
        geoLocationData: GeoLocationData,
        mGeocoder: Geocoder,
        states: List<State>,
        onStateSelectedListener: OnStateSelectedListener?
    ) {
        try {
            val address: List<Address> =
                mGeocoder.getFromLocation(geoLocationData.lat, geoLocationData.longi, 1)
            // An empty result list makes address[0] throw, which the outer catch prints. A null
            // countryName skips all the handling without any message.
            if (address[0].countryName != null) {
                val countryCode = address[0].countryCode
                Log.d("COUNTRY", countryCode)
                if (countryCode.equals("US",true)) {
                    val stateCode = getUSStateCode(address[0])
                    // Every entry whose twoLetterCode matches, ignoring case, fires the listener,
                    // so duplicate entries fire it more than once and no match fires nothing.
                    for (state in states) {
                        if (state.twoLetterCode.equals(stateCode,true))
                            onStateSelectedListener?.onStateSelected(state)
                    }
                } else {
                    showDialogWithMessage(context, context.resources.getString(R.string.location_error_message))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Finds a US state code by scanning the address text for a two-capital-letter token that
     * stands between spaces and comes before "USA". It returns null when no such token exists.
     */
    private fun getUSStateCode(address: Address): String? {
        // Joins every address line with a leading space, so even the first line starts with a
        // space and the pattern can match a token at the very start.
        val addressData =
            (0..address.maxAddressLineIndex)
                .fold("") { str, index ->
                    var result = str
                    address.getAddressLine(index)?.let {
                        result = "$result $it"
                    }
                    result
                }

        val pattern = Pattern.compile(" [A-Z]{2} ")
        // If "USA" does not appear, usIndex is -1 and substring throws. The caller's catch then
        // absorbs the exception.
        val usIndex = addressData.uppercase().indexOf("USA")
        val stateCode = pattern.matcher(addressData.uppercase().substring(0, usIndex))
        var stateCodeData: String? = null
        // Matches do not overlap, and each new match overwrites the previous one, so the last
        // token before "USA" wins. " 1 MAIN ST, SPRINGFIELD, IL 62701, " yields " IL ".
        while (stateCode.find()) {
            val group = stateCode.group()
            // trim whitespace from both ends of the match
            var startIndex = 0
            var endIndex = group.length - 1
            var startFound = false
            // Trims characters at or below the space code from both ends; lowerCaseToken is true
            // for those characters. For " IL " startIndex stops at 1 and endIndex at 2.
            while (startIndex <= endIndex) {
                val index = if (startFound) endIndex else startIndex
                val lowerCaseToken = group[index].code <= ' '.code
                if (!startFound) {
                    if (!lowerCaseToken) {
                        startFound = true
                    } else {
                        startIndex++
                    }
                } else {
                    if (!lowerCaseToken) {
                        break
                    } else {
                        endIndex--
                    }
                }
            }
            // endIndex is inclusive, hence the + 1; " IL " becomes "IL".
            stateCodeData = group.subSequence(startIndex, endIndex + 1).toString()
        }
        return stateCodeData
    }

    /**
     * Compresses to JPEG at quality 40 before encoding. Base64.DEFAULT inserts line breaks in the
     * output. Any exception gives null.
     */
    fun encodeImageToBase64(bitmap: Bitmap): String? {
        try {
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos)
            val imageBytes = baos.toByteArray()
            return Base64.encodeToString(imageBytes, Base64.DEFAULT)
        } catch (e: Exception) {

        }
        return null
    }

    /**
     * Compresses to JPEG at quality 30. A null bitmap skips compression and returns an empty array
     * rather than null.
     */
    fun compressBitmap(bitmap: Bitmap?): ByteArray? {
        try {
            val baos = ByteArrayOutputStream()
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 30, baos)
            return baos.toByteArray()
        } catch (e: Exception) {

        }
        return null
    }

    /**
     * Encodes with Base64.DEFAULT line wrapping; any exception during encoding gives null.
     */
    @JvmStatic
    fun encodeByteArrayToBase64(bytes: ByteArray?): String? {
        try {
            return Base64.encodeToString(bytes, Base64.DEFAULT)
        } catch (e: Exception) {

        }
        return null
    }

    /**
     * Writes the bytes to a file named fileName inside a SAFE folder under the public Pictures
     * directory and returns its absolute path, or null on any exception. mkdir creates only that
     * last folder, and an existing file of the same name is overwritten.
     */
    @JvmStatic
    fun createFile(fileData: ByteArray?, fileName: String): String? {
        try {
            var file: File? = null
            val dir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/SAFE")
            file = File(dir.toString() + File.separator)
            if (!file.exists()) {
                file.mkdir()
            }
            file = File(dir.toString() + File.separator + fileName)
            Log.d("MEER", file.absolutePath)
            file.createNewFile()
            val outputStream = FileOutputStream(file)
            outputStream.write(fileData)
            outputStream.close()
            return file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Reads the whole file into one array sized from its length with a single read call, then
     * deletes the file. A second call for the same path therefore finds nothing; a missing file
     * makes the stream constructor throw, which gives null.
     */
    @JvmStatic
    fun getFileFromPhone(path: String): ByteArray? {
        val file = File(path)
        val bytes = ByteArray(file.length().toInt())
        try {
            val fileInputStream = FileInputStream(file)
            val bufferedInputStream = BufferedInputStream(fileInputStream)
            bufferedInputStream.read(bytes, 0, bytes.size)
            bufferedInputStream.close()
            file.delete()
            Log.e("MEER", "FILE Deleted $path")
            return bytes
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

    /**
     * Checks only the transport type of the active network, so Ethernet, VPN-only or no active
     * network all give false. It does not check whether the connection actually reaches the
     * internet.
     */
    fun getConnectionType(context: Context?): Boolean {
        var result = false
        if (context == null) {
            return false
        }

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 23 the active network's capabilities are queried; older releases fall back to
        // the type on NetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm != null) {
                val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        result = true
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        result = true
                    }
                }
            }
        } else {
            if (cm != null) {
                val activeNetwork = cm.activeNetworkInfo
                if (activeNetwork != null) {
                    // connected to the internet
                    if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                        result = true
                    } else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                        result = true
                    }
                }
            }
        }
        return result
    }


    //Return pointer
    @JvmStatic
    fun getPointer(index: Int, newString: String, oldText: String, isDeleted: Boolean): Int {
        // Moves index by the length difference when more than one character changed, backward if
        // isDeleted. With index 5, old length 5, new length 8 and no deletion the result is 8. A
        // single inserted character gives 6, and a single deleted character leaves 5.
        val diff = Math.abs(newString.length - oldText.length)
        var pointer = index
        if (diff > 1) {
            pointer = if (isDeleted) {
                index - diff
            } else {
                index + diff
            }
        } else if (!isDeleted) {
            pointer = index + 1
        }
        return pointer
    }

    /**
     * Copies in 4096-byte chunks and returns the total byte count. Both streams are closed by use,
     * even when a read or write throws, so callers must not reuse them.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyLarge(input: InputStream, output: OutputStream): Long {
        return (input.use { inp ->
            output.use { out ->
                var bytesCopied = 0L
                val buffer = ByteArray(4096)
                var n = 0
                // read returns -1 at end of stream. The also block stores each chunk size in n
                // before the comparison, so only the bytes actually read are written.
                while (-1 != inp.read(buffer).also { n = it }) {
                    out.write(buffer, 0, n)
                    bytesCopied += n
                }
                out.flush()
                bytesCopied
            }
        })
    }


    /**
     * Copies the picked image into a cache file and returns it, or null if the Uri cannot be
     * opened or the copy fails. The calling thread blocks while the copy runs on the IO
     * dispatcher.
     */
    @JvmStatic
    fun createAvatarTempFileFromGalleryPhoto(context: Context, photoUri: Uri): File? {
        return runBlocking(Dispatchers.IO) {
            var fileDescriptor: FileDescriptor? = null
            var avatarFile: File? = null
            var parcelFileDescriptor: ParcelFileDescriptor? = null
            try {
                parcelFileDescriptor =
                    context.contentResolver.openFileDescriptor(photoUri, "r")
                if (parcelFileDescriptor != null) {
                    fileDescriptor = parcelFileDescriptor.fileDescriptor
                }
                if (fileDescriptor != null) {
                    val fileInputStream = FileInputStream(fileDescriptor)
                    // The name is fixed, so each call replaces the previous temp file, and a File
                    // returned earlier now points at the new contents.
                    avatarFile = File(context.cacheDir, "temp_avatar.jpg")
                    if (avatarFile.exists()) {
                        Timber.d(
                            "Temp file existed, attempt to delete was %s.",
                            if (avatarFile.delete()) "successful" else "unsuccessful"
                        )
                    }
                    val fileOutputStream = FileOutputStream(avatarFile)
                    copyLarge(fileInputStream, fileOutputStream)
                }
            } catch (e: Exception) {
                Timber.e(e, "Error when creating a temp avatar file")
                // Deletes any partly written file so a failed copy never leaves a truncated image
                // behind for the next reader.
                avatarFile?.delete()
                avatarFile = null
            } finally {
                // Closing the ParcelFileDescriptor in finally releases the descriptor even when
                // opening or copying fails; copyLarge has already closed the streams on success.
                parcelFileDescriptor?.close()
            }
            avatarFile
        }
    }

}
