package org.quavero.app.safe.interfaces;

import android.net.Uri;

import org.quavero.app.safe.enums.ImagePickerEnum;

/**
 * Listener interface for the image dialog
 *
 */
public interface ImageDialogListener {

    /**
     * Return the image URI and the type of image
     *
     * @param imageUri image URI
     * @param type image type
     */
    void onURIReceived(Uri imageUri, ImagePickerEnum type);

    /**
     * Return edit success
     *
     */
    void onEditSuccess();

    /**
     * Return close button is pressed
     *
     */
    void onClose();
}
