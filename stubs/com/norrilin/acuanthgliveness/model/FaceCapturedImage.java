// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the selfie the
// face liveness screen captured, handed to the code that started it.
package com.norrilin.acuanthgliveness.model;

import android.graphics.Bitmap;

public final class FaceCapturedImage {
    public static Bitmap bitmapImage;

    private FaceCapturedImage() {
    }
}
