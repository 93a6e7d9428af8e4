// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the face match
// cloud. It compares the two images' luminance on a 16 x 16 grid: the score is their correlation
// scaled to 0..100 (0 when only one is flat; for two flat images, 100 less their difference in
// brightness).
package com.norrilin.acuantfacematchsdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.norrilin.acuantcommon.model.Error;
import com.norrilin.acuantfacematchsdk.model.FacialMatchData;
import com.norrilin.acuantfacematchsdk.model.FacialMatchResult;
import com.norrilin.acuantfacematchsdk.service.FacialMatchListener;

import java.util.UUID;

public final class NorrilinFaceMatch {
    private static final int GRID = 16;

    private NorrilinFaceMatch() {
    }

    public static void processFacialMatch(FacialMatchData data, FacialMatchListener listener) {
        FacialMatchResult result = new FacialMatchResult();
        if (data == null || data.faceImageOne == null || data.faceImageTwo == null) {
            result.error = new Error(-30, "Two face images are needed");
        } else {
            result.score = score(grid(data.faceImageOne), grid(data.faceImageTwo));
            result.transactionId = UUID.randomUUID().toString();
        }
        // This stub calls the listener at once on the caller's thread, whereas the SDK answers
        // only after its cloud call returns.
        listener.facialMatchFinished(result);
    }

    private static int score(double[] one, double[] two) {
        double meanOne = mean(one);
        double meanTwo = mean(two);
        double covariance = 0;
        double varianceOne = 0;
        double varianceTwo = 0;
        for (int i = 0; i < one.length; i++) {
            covariance += (one[i] - meanOne) * (two[i] - meanTwo);
            varianceOne += (one[i] - meanOne) * (one[i] - meanOne);
            varianceTwo += (two[i] - meanTwo) * (two[i] - meanTwo);
        }
        if (varianceOne == 0 && varianceTwo == 0) {
            return (int) Math.round(100 - Math.abs(meanOne - meanTwo) * 100 / 255);
        }
        if (varianceOne == 0 || varianceTwo == 0) {
            return 0;
        }
        return (int) Math.round(Math.max(0, covariance / Math.sqrt(varianceOne * varianceTwo)) * 100);
    }

    private static double[] grid(Bitmap bitmap) {
        double[] values = new double[GRID * GRID];
        for (int y = 0; y < GRID; y++) {
            for (int x = 0; x < GRID; x++) {
                int c = bitmap.getPixel((2 * x + 1) * bitmap.getWidth() / (2 * GRID), (2 * y + 1) * bitmap.getHeight() / (2 * GRID));
                values[y * GRID + x] = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
            }
        }
        return values;
    }

    private static double mean(double[] values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum / values.length;
    }
}
