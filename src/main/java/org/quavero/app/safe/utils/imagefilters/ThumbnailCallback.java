package org.quavero.app.safe.utils.imagefilters;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * Told which filter the user picked in the thumbnail strip.
 */
public interface ThumbnailCallback {
    void onThumbnailClick(Filter filter);
}
