// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the picture
// handed to the cropping and evaluation calls.
package com.norrilin.acuantimagepreparation.model;

import android.graphics.Bitmap;

public class CroppingData {
    public Bitmap image;

    public CroppingData() {
    }

    public CroppingData(Bitmap image) {
        this.image = image;
    }
}
