// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: one side's
// image and the barcode read from it, if any.
package com.norrilin.acuantdocumentprocessing.model;

import android.graphics.Bitmap;

public class IdData {
    public Bitmap image;
    public String barcodeString;
}
