/*
 * AvatarHelper lets a fragment get an image from the camera or the gallery. It asks first for the
 * camera permission, and below Android Q also for external-storage write. Each entry point records
 * the user's choice in userSelection before checking permissions. If a permission is missing, the
 * helper fires a request and returns early, so the host must forward onRequestPermissionsResult
 * and onActivityResult here. A grant, or a return from the settings screen, re-dispatches the
 * recorded choice to the listener, and each successful image result reaches
 * listener.onImageReceived together with that choice.
 */
package org.quavero.app.safe.helpers

import android.Manifest
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.quavero.app.safe.R
import org.quavero.app.safe.enums.ImagePickerEnum
import org.quavero.app.safe.ui.dialog.AvatarHelperListener
import org.quavero.app.safe.utils.AppUtil
import org.quavero.app.safe.utils.PermissionUtils
import timber.log.Timber

class AvatarHelper(fragment: Fragment, private val listener: AvatarHelperListener) {

  /**
   * The fragment must already be attached when the helper is built, because a null activity throws
   * here.
   */
  private var activity: Activity = fragment.activity!!
  private var fragment: Fragment? = null
  /**
   * The last action the user chose, kept across the asynchronous permission request; null until
   * one of the entry points runs.
   */
  private var userSelection: ImagePickerEnum? = null

  init {
    this.fragment = fragment
  }

  /**
   * Returns the FileProvider content uri that the camera app writes into. It returns null when
   * permissions are missing (a request has then been fired) or the file could not be created. The
   * caller must keep the uri and hand it back to onActivityResult.
   */
  fun launchCamera(): Uri? {
    userSelection = ImagePickerEnum.CAMERA
    if (!checkForPermission()) {
      return null
    }
    var uri: Uri? = null
    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // Create the File where the photo should go
    var photoFile: File? = null
    try {
      photoFile = createImageFile()
    } catch (ex: IOException) {
      // Error occurred while creating the File
      Timber.e(ex)
    }
    // Continue only if the File was successfully created
    if (photoFile != null) {
      // The authority string must match a FileProvider registered under the same authority, or
      // getUriForFile throws IllegalArgumentException.
      uri = FileProvider.getUriForFile(activity, "org.quavero.app.safe.provider", photoFile)
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
      if (fragment == null)
        activity.startActivityForResult(takePictureIntent, CAMERA_REQ_CODE)
      else
        fragment!!.startActivityForResult(takePictureIntent, CAMERA_REQ_CODE)
    }
    return uri
  }

  private fun createImageFile(): File {
    // Create an image file name
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    // This is app-specific external storage, so writing there needs no storage permission; if this
    // returns null, createTempFile falls back to the system temp directory.
    val storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    // createTempFile adds random characters after the prefix, so two captures within the same
    // second still get distinct files.
    return File.createTempFile(
            "Safely_$timeStamp",  /* prefix */
            ".jpg",  /* suffix */
            storageDir      /* directory */
    )
  }

  fun launchGallery() {
    userSelection = ImagePickerEnum.GALLERY
    if (!checkForPermission()) {
      return
    }
    val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    if (fragment == null)
      activity.startActivityForResult(photoPickerIntent, GALLERY_REQ_CODE)
    else
      fragment!!.startActivityForResult(photoPickerIntent, GALLERY_REQ_CODE)
  }

  /**
   * Only checks permissions: true lets the caller proceed at once, while false means a request is
   * pending and onEditSuccess fires later if it is granted.
   */
  fun onEditClicked(): Boolean {
    userSelection = ImagePickerEnum.EDIT // Set the user selection
    return checkForPermission()
  }

  fun onActivityResult(photoUri: Uri?, requestCode: Int, resultCode: Int, data: Intent?) {
    // 101: returning from the app settings screen
    if (requestCode == 101) {
      when (userSelection) {
        ImagePickerEnum.EDIT -> listener.onEditSuccess()
        ImagePickerEnum.CAMERA -> listener.onTakePhoto()
        else -> listener.onChooseFromGallery()
      }
    } else if (requestCode == CAMERA_REQ_CODE && resultCode == Activity.RESULT_OK) {
      // With EXTRA_OUTPUT set, the photo is stored at the caller-held uri, so that uri is used
      // rather than anything in data; a null uri skips the listener.
      if (null != photoUri) { // Image captured and saved to filePath specified in the Intent
        manageTakePhotoResult(photoUri)
      }
      Timber.i("Result from Camera")
    } else if (requestCode == GALLERY_REQ_CODE && resultCode == Activity.RESULT_OK) {
      // A RESULT_OK without an intent or a uri throws here.
      val selectedImage = data!!.data
      processUri(selectedImage!!)
    }
  }

  private fun manageTakePhotoResult(photoUri: Uri) {
    processUri(photoUri)
  }

  @Suppress("BlockingMethodInNonBlockingContext")
  private fun savePhotoToGallery(context: Context, photoUri: Uri) {
    GlobalScope.launch(Dispatchers.IO) {
      val resolver = context.contentResolver
      val uri = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
      } else {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
      }
      val newImageDetails = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, photoUri.lastPathSegment)
        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
          put(MediaStore.MediaColumns.IS_PENDING, 1)
          put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
        }
      }
      val uriSavedImage = resolver.insert(uri, newImageDetails)
      uriSavedImage?.let { imgUri ->
        resolver.openOutputStream(imgUri, "w")?.use { outputStream ->
          resolver.openInputStream(photoUri)?.use { inputStream ->

            // Copy source to destination using Input and Output stream
            val byteArray = ByteArray(1024)
            var len = inputStream.read(byteArray)
            while (len > 0) {
              outputStream.write(byteArray, 0, len)
              len = inputStream.read(byteArray)
            }
          }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
          val updateDetails = newImageDetails.apply {
            clear()
            put(MediaStore.MediaColumns.IS_PENDING, 0)
          }
          resolver.update(imgUri, updateDetails, null, null)
        }
      }
    }
  }

  /**
   * Returns true only when every needed permission is held; otherwise it starts an asynchronous
   * request whose answer arrives in onRequestPermissionsResult.
   */
  private fun checkForPermission(): Boolean {
    if (!PermissionUtils.hasPermissions(activity, *getAllPermissionsNeeded())) {
      if (fragment == null)
        PermissionUtils.requestPermissions(activity, getAllPermissionsNeeded(), PermissionUtils.PERMISION_IMAGE_PICKER)
      else
        PermissionUtils.requestPermissions(fragment!!, getAllPermissionsNeeded(), PermissionUtils.PERMISION_IMAGE_PICKER)
      return false
    }
    return true
  }

  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    // An empty grantResults array, which happens when the request is interrupted, is ignored, so
    // no dialog and no callback fire.
    if (requestCode == PermissionUtils.PERMISION_IMAGE_PICKER && grantResults.isNotEmpty()) {
      var permissionDenied = false
      var neverAsked = false
      for (i in permissions.indices) {
        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
          permissionDenied = true
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If set true -> permission denied without checking "Never ask again" checkbox.
            // If set false -> permission denied with checking "Never ask again" checkbox.
            val showRationale = activity.shouldShowRequestPermissionRationale(permissions[i])
            // After a denial, a false rationale means the system will no longer show the prompt,
            // and one such permission is enough to choose the settings dialog. For example, camera
            // denied with rationale true plus storage denied with rationale false gives the
            // never-asked path.
            if (!neverAsked && !showRationale) {
              neverAsked = true
            }
          }
        }
      }
      if (permissionDenied) {
        if (neverAsked) {
          showDialogOnNeverAsked()
        } else {
          showDialogOnPermissionDenied()
        }
      } else {
        // Every permission was granted, so the recorded action is replayed; a null selection falls
        // through to the gallery.
        when (userSelection) {
          ImagePickerEnum.EDIT -> listener.onEditSuccess()
          ImagePickerEnum.CAMERA -> listener.onTakePhoto()
          else -> listener.onChooseFromGallery()
        }
      }
    }
  }

  /**
   * CAMERA is always included; on API 28 the array has two entries, and on API 29 and above only
   * one.
   */
  private fun getAllPermissionsNeeded(): Array<String> {
    val permissions: MutableList<String> = mutableListOf(Manifest.permission.CAMERA)
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)
      permissions.add(WRITE_EXTERNAL_STORAGE)
    return permissions.toTypedArray()
  }

  /*
     / This function is called when user denied permissions with checking -> Never ask again
     / When permission is denied user has to open the app settings and allow permission manually.
     */
  private fun showDialogOnNeverAsked() {
    try {
      // A BadTokenException, thrown when the activity window is gone, is caught so that showing
      // the dialog cannot crash.
      val builder = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
              .setTitle("")
              .setMessage(R.string.image_permission_denied_text)
              .setPositiveButton("OPEN SETTINGS") { _: DialogInterface?, _: Int ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:org.quavero.app.safe"))
                // This is started on the activity rather than the fragment, so the host activity's
                // onActivityResult must pass code 101 on to this helper.
                activity.startActivityForResult(intent, 101)
              }
              .setNegativeButton("CANCEL") { _: DialogInterface?, _: Int -> }
      val alertDialog = builder.show()
      alertDialog.setCanceledOnTouchOutside(false)
      AppUtil.updateDialogButtonColor(alertDialog, activity)
    } catch (e: WindowManager.BadTokenException) {
      e.printStackTrace()
    }
  }

  /*
      / This function is called when user denied permission on request permission dialog, but
      / never asked option is not checked.
      */
  private fun showDialogOnPermissionDenied() {
    // Re-queries which permissions are still missing to pick the message: both missing gives the
    // combined text, camera alone gives the camera text, and otherwise the storage text.
    val cameraPermissionNeeded = !PermissionUtils.hasPermission(Manifest.permission.CAMERA)
    val storagePermissionNeeded = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !PermissionUtils.hasPermission(WRITE_EXTERNAL_STORAGE)
    val permissionMessage = when {
      cameraPermissionNeeded && storagePermissionNeeded -> R.string.image_permission_text
      cameraPermissionNeeded -> R.string.jumio_permission_text_camera
      else -> R.string.storage_permission_text
    }
    // OK re-runs the camera or gallery callback so the request can be tried again; an EDIT
    // selection takes the gallery branch.
    val builder = AlertDialog.Builder(activity, R.style.AlertDialogStyle)
            .setTitle("")
            .setMessage(permissionMessage)
            .setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int ->
              if (userSelection == ImagePickerEnum.CAMERA)
                listener.onTakePhoto()
              else
                listener.onChooseFromGallery()
            }
            .setNegativeButton(android.R.string.cancel) { _: DialogInterface?, _: Int -> }
            .setCancelable(false)
    val alertDialog = builder.show()
    AppUtil.updateDialogButtonColor(alertDialog, activity)
  }

  /**
   * Hands the uri and the current selection to the listener, so both camera and gallery results
   * arrive through one callback.
   */
  private fun processUri(uri: Uri) {
    listener.onImageReceived(uri, userSelection)
    Timber.i("Called on URI Received")
  }

  companion object {
    /**
     * These codes differ from 101, so the three result branches in onActivityResult cannot
     * overlap.
     */
    private const val CAMERA_REQ_CODE = 111
    private const val GALLERY_REQ_CODE = 112
  }
}
