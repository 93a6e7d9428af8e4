package org.quavero.app.safe.utils.imagefilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One entry of the filter strip: its name, the image it shows and the filter it stands for. The
 * default filter has no steps and leaves the image as it is, so the first, unfiltered entry can
 * be picked to go back to the original.
 */
public class ThumbnailItem {
    public String name;
    public Bitmap image;
    public Filter filter = new Filter();

    public ThumbnailItem(String name) {
        this.name = name;
    }
}
