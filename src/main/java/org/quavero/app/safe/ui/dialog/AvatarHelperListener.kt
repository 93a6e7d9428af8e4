/*
 * Callbacks for avatar photo actions; AvatarDialog invokes the edit, remove, take and gallery
 * ones.
 */
package org.quavero.app.safe.ui.dialog

import android.net.Uri
import org.quavero.app.safe.enums.ImagePickerEnum

interface AvatarHelperListener {
    fun onEditPhoto()
    fun onRemovePhoto()
    fun onTakePhoto()
    fun onChooseFromGallery()
    fun onEditSuccess()
    fun onImageReceived(uri: Uri, source: ImagePickerEnum?)
}
