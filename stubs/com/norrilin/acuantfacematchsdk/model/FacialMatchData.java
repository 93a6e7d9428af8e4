// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the two faces
// to compare (the document's photo and the selfie).
package com.norrilin.acuantfacematchsdk.model;

import android.graphics.Bitmap;

public class FacialMatchData {
    public Bitmap faceImageOne;
    public Bitmap faceImageTwo;
}
