/*
 * Maps one autocomplete prediction: its display text as StructuredFormatting and the place_id
 * string, which identifies the place for a Google place details request.
 */
package org.quavero.app.safe.models.physician.google;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One prediction of the Google place autocomplete reply.
 */
public class Prediction {

    @SerializedName("structured_formatting")
    @Expose
    private StructuredFormatting structuredFormatting;
    @SerializedName("place_id")
    @Expose
    private String placeId;

    public StructuredFormatting getStructuredFormatting() {
        return structuredFormatting;
    }

    public String getPlaceId() {
        return placeId;
    }
}
