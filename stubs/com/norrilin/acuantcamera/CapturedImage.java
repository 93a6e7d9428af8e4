// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the image and
// barcode of the last capture, shared between the SDK's screens.
package com.norrilin.acuantcamera;

import com.norrilin.acuantcommon.model.Image;

public final class CapturedImage {
    public static Image norrilinImage;
    public static String barcodeString;

    private CapturedImage() {
    }

    public static Image getNorrilinImage() {
        return norrilinImage;
    }

    public static void setNorrilinImage(Image image) {
        norrilinImage = image;
    }
}
