/*
 * Maps the structured_formatting part of a Google prediction: main_text, usually the place name,
 * and secondary_text, usually its locality, both read-only strings.
 */
package org.quavero.app.safe.models.physician.google;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Main and secondary text of a Google place prediction.
 */
public class StructuredFormatting {

    @SerializedName("main_text")
    @Expose
    private String mainText;
    @SerializedName("secondary_text")
    @Expose
    private String secondaryText;

    public String getMainText() {
        return mainText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }
}
