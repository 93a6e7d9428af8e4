package org.quavero.app.safe.interfaces;

import android.net.Uri;

import org.quavero.app.safe.enums.ImagePickerEnum;

/**
 * Listener interface for image picking
 *
 */
public interface ImagePickerListener {
    /**
     * Return the image URI and the type of image
     *
     * @param imageUri image URI
     * @param type image type
     */
    void onImageReceived(Uri imageUri, ImagePickerEnum type);
    /**
     * Return that an image should be removed
     *
     */
    void onRemove();
    /**
     * Return that the image view should edit an image
     *
     */
    void onEdit();
}
