// Stand-in for the old Google Places API of play-services-places (GeoDataClient), which no registry serves: one place
// that matches the text typed.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public class AutocompletePrediction {
    private final String fullText;
    private final String placeId;
    private final String query;

    public AutocompletePrediction(String fullText, String placeId, String query) {
        this.fullText = fullText;
        this.placeId = placeId;
        this.query = query;
    }

    /** The place's description, with the part that matches the query in the given style, if any. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        int start = fullText.toLowerCase(Locale.US).indexOf(query.toLowerCase(Locale.US));
        if (matchStyle == null || query.isEmpty() || start < 0) {
            return fullText;
        }
        SpannableString text = new SpannableString(fullText);
        text.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public String getPlaceId() {
        return placeId;
    }
}
