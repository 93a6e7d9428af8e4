// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the answer of
// an EvaluationTask.
package com.norrilin.acuantimagepreparation.background;

import com.norrilin.acuantcommon.model.Image;

public interface EvaluateImageListener {
    void onImageEvaluated(Image croppedImage, int sharpness, int glare);
}
