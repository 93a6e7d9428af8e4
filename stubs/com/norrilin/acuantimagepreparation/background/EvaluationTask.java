// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: crops the
// picture and measures the crop's sharpness and glare off the main thread, then answers the
// listener on it.
package com.norrilin.acuantimagepreparation.background;

import android.content.Context;
import android.os.AsyncTask;

import com.norrilin.acuantcommon.model.Image;
import com.norrilin.acuantcommon.type.ProcessingMode;
import com.norrilin.acuantimagepreparation.ImageProcessing;
import com.norrilin.acuantimagepreparation.model.CroppingData;

public class EvaluationTask extends AsyncTask<String, String, String> {
    private final CroppingData croppingData;
    private final EvaluateImageListener listener;
    private Image croppedImage;
    private int sharpness;
    private int glare;

    public EvaluationTask(Context context, CroppingData croppingData, EvaluateImageListener listener) {
        this.croppingData = croppingData;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        croppedImage = ImageProcessing.crop(croppingData, ProcessingMode.Default);
        sharpness = ImageProcessing.sharpnessScore(croppedImage.image);
        glare = ImageProcessing.glareScore(croppedImage.image);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onImageEvaluated(croppedImage, sharpness, glare);
    }
}
