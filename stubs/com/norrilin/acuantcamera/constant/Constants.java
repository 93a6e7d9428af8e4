// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the extras of
// the camera screen.
package com.norrilin.acuantcamera.constant;

public final class Constants {
    public static final String NORRILIN_EXTRA_CAMERA_OPTIONS = "norrilin_extra_camera_options";
    /** Path of the file that holds the captured image (JPEG). */
    public static final String NORRILIN_EXTRA_IMAGE_URL = "norrilin_extra_image_url";
    /** Text of a PDF417 barcode read from the document, when one was read. */
    public static final String NORRILIN_EXTRA_PDF417_BARCODE = "norrilin_extra_pdf417_barcode";

    private Constants() {
    }
}
