package org.quavero.app.safe.enums;

/**
 * Where a profile picture came from.
 */
public enum ImagePickerEnum {
    CAMERA,
    GALLERY,
    EDIT
}
