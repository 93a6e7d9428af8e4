/*
 * Reads a Google place autocomplete reply, keeping only its "predictions" array as a list of
 * Prediction; null if the key is missing.
 */
package org.quavero.app.safe.models.physician.google;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the Google place autocomplete call.
 */
public class GooglePlaceResponse {

    @SerializedName("predictions")
    @Expose
    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        return predictions;
    }
}
