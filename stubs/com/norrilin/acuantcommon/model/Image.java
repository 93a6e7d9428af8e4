// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: a captured or
// cropped document image.
package com.norrilin.acuantcommon.model;

import android.graphics.Bitmap;

public class Image {
    public Bitmap image;
    /** True when the document's proportions are those of a passport page (ID-3) rather than a card. */
    public boolean isPassport;
}
