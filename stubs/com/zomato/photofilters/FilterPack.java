// Stand-in for the photofilters library (com.zomato.photofilters), which no registry serves: its
// pack of filters, in this order: Mono, Sepia, Warm, Cool, Bright, Contrast (the app's
// image_filter_names array labels the unfiltered picture first, then these six).
package com.zomato.photofilters;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

public final class FilterPack {
    private FilterPack() {
    }

    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        ColorMatrix mono = new ColorMatrix();
        mono.setSaturation(0);
        filters.add(new Filter(mono));
        ColorMatrix sepia = new ColorMatrix();
        sepia.setSaturation(0);
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(1f, 0.89f, 0.71f, 1f);
        sepia.postConcat(tint);
        filters.add(new Filter(sepia));
        ColorMatrix warm = new ColorMatrix();
        warm.setScale(1.12f, 1f, 0.85f, 1f);
        filters.add(new Filter(warm));
        ColorMatrix cool = new ColorMatrix();
        cool.setScale(0.85f, 1f, 1.12f, 1f);
        filters.add(new Filter(cool));
        filters.add(new Filter(new ColorMatrix(new float[]{
                1, 0, 0, 0, 40,
                0, 1, 0, 0, 40,
                0, 0, 1, 0, 40,
                0, 0, 0, 1, 0})));
        filters.add(new Filter(new ColorMatrix(new float[]{
                1.4f, 0, 0, 0, -51,
                0, 1.4f, 0, 0, -51,
                0, 0, 1.4f, 0, -51,
                0, 0, 0, 1, 0})));
        return filters;
    }
}
