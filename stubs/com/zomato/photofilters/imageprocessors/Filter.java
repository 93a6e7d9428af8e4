// Stand-in for the photofilters library (com.zomato.photofilters), which no registry serves: a
// colour filter. processFilter rewrites the bitmap's pixels through a 4 x 5 colour matrix
// (the layout of android.graphics.ColorMatrix, alpha kept), in place when the bitmap is mutable,
// else in a mutable copy, and returns the filtered bitmap.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;

public class Filter {
    private final float[] matrix;

    /** The identity: leaves the colours as they are. */
    public Filter() {
        this(new ColorMatrix());
    }

    public Filter(ColorMatrix matrix) {
        this.matrix = matrix.getArray();
    }

    public Bitmap processFilter(Bitmap bitmap) {
        Bitmap target = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = target.getWidth();
        int height = target.getHeight();
        int[] pixels = new int[width * height];
        target.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = Color.red(c);
            int g = Color.green(c);
            int b = Color.blue(c);
            pixels[i] = Color.argb(Color.alpha(c), channel(0, r, g, b), channel(5, r, g, b), channel(10, r, g, b));
        }
        target.setPixels(pixels, 0, width, 0, 0, width, height);
        return target;
    }

    private int channel(int row, int r, int g, int b) {
        float value = matrix[row] * r + matrix[row + 1] * g + matrix[row + 2] * b + matrix[row + 3] * 255 + matrix[row + 4];
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
