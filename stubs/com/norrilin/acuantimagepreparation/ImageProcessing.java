// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the image
// measures NorrilinImagePreparation calls, computed in plain Java from the bitmap's pixels (sampled
// on a grid of at most 200 points a side). The document is found as the box of pixels that differ
// from the colour along the picture's border; a document's kind is told from its proportions
// (ID-1 card 85.6 x 54 mm, ID-3 passport page 125 x 88 mm).
package com.norrilin.acuantimagepreparation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.norrilin.acuantcommon.model.Image;
import com.norrilin.acuantcommon.type.ProcessingMode;
import com.norrilin.acuantimagepreparation.model.CroppingData;

import kotlin.Pair;

public final class ImageProcessing {
    public static final String ID1 = "ID1";
    public static final String ID3 = "ID3";
    private static final double ID1_RATIO = 85.6 / 53.98;
    private static final double ID3_RATIO = 125.0 / 88.0;
    private static final double RATIO_TOLERANCE = 0.12;
    private static final int SAMPLES = 200;

    private ImageProcessing() {
    }

    /** "ID1" for a card, "ID3" for a passport page, or null when the proportions fit neither. */
    public static String documentClass(Bitmap bitmap) {
        return bitmap == null ? null : documentClass(bitmap.getWidth(), bitmap.getHeight());
    }

    private static String documentClass(int width, int height) {
        if (width == 0 || height == 0) {
            return null;
        }
        double ratio = (double) Math.max(width, height) / Math.min(width, height);
        double toId1 = Math.abs(ratio - ID1_RATIO);
        double toId3 = Math.abs(ratio - ID3_RATIO);
        if (Math.min(toId1, toId3) > RATIO_TOLERANCE) {
            return null;
        }
        return toId1 <= toId3 ? ID1 : ID3;
    }

    public static Image crop(CroppingData data, ProcessingMode mode) {
        Image result = new Image();
        if (data == null || data.image == null) {
            return result;
        }
        Rect box = documentBounds(data.image);
        result.image = box.width() == data.image.getWidth() && box.height() == data.image.getHeight()
                ? data.image : Bitmap.createBitmap(data.image, box.left, box.top, box.width(), box.height());
        result.isPassport = ID3.equals(documentClass(result.image));
        return result;
    }

    public static Pair<Image, Long> cropDetailed(CroppingData data, ProcessingMode mode) {
        long start = System.nanoTime();
        Image image = crop(data, mode);
        return new Pair<>(image, elapsedMs(start));
    }

    /** The machine-readable zone: the lower quarter of the cropped passport page. */
    public static Image cropMrz(CroppingData data, Image image) {
        Bitmap page = image != null && image.image != null ? image.image : data != null ? data.image : null;
        Image result = new Image();
        if (page != null) {
            int top = page.getHeight() * 3 / 4;
            result.image = Bitmap.createBitmap(page, 0, top, page.getWidth(), page.getHeight() - top);
            result.isPassport = true;
        }
        return result;
    }

    /** The picture as given, marked with the kind of the document found in it. */
    public static Image detect(CroppingData data) {
        Image result = new Image();
        if (data != null && data.image != null) {
            Rect box = documentBounds(data.image);
            result.image = data.image;
            result.isPassport = ID3.equals(documentClass(box.width(), box.height()));
        }
        return result;
    }

    public static Image detectMrz(CroppingData data) {
        return cropMrz(data, crop(data, ProcessingMode.Default));
    }

    /** Black where the luminance is below the middle grey, white elsewhere. */
    public static Bitmap threshold(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = luminance(pixels[i]) < 128 ? Color.BLACK : Color.WHITE;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Scales to targetWidth, keeping the proportions. */
    public static Bitmap resize(Bitmap bitmap, int targetWidth) {
        if (bitmap == null || bitmap.getWidth() == 0 || targetWidth <= 0) {
            return null;
        }
        int targetHeight = Math.max(1, Math.round((float) bitmap.getHeight() * targetWidth / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    /** 0 (blurred) to 100 (sharp): the mean absolute Laplacian of the luminance grid. */
    public static int sharpnessScore(Bitmap bitmap) {
        int[][] grid = luminanceGrid(bitmap);
        if (grid.length < 3 || grid[0].length < 3) {
            return 0;
        }
        long total = 0;
        int count = 0;
        for (int y = 1; y < grid.length - 1; y++) {
            for (int x = 1; x < grid[0].length - 1; x++) {
                total += Math.abs(4 * grid[y][x] - grid[y - 1][x] - grid[y + 1][x] - grid[y][x - 1] - grid[y][x + 1]);
                count++;
            }
        }
        return (int) Math.min(100, total * 100 / (count * 64L));
    }

    public static Pair<Integer, Long> sharpnessScoreDetailed(Bitmap bitmap) {
        long start = System.nanoTime();
        int score = sharpnessScore(bitmap);
        return new Pair<>(score, elapsedMs(start));
    }

    /** 100 when no point is blown out to white, less by the share of points that are. */
    public static int glareScore(Bitmap bitmap) {
        int[][] grid = luminanceGrid(bitmap);
        int count = 0;
        int bright = 0;
        for (int[] row : grid) {
            for (int value : row) {
                count++;
                if (value >= 250) {
                    bright++;
                }
            }
        }
        return count == 0 ? 0 : 100 - bright * 100 / count;
    }

    public static Pair<Integer, Long> glareScoreDetailed(Bitmap bitmap) {
        long start = System.nanoTime();
        int score = glareScore(bitmap);
        return new Pair<>(score, elapsedMs(start));
    }

    /**
     * Moire shows as a fine periodic pattern: the score is the percentage of points where the
     * horizontal second difference changes sign twice in a row, the second value their count.
     */
    public static Pair<Integer, Integer> moireScore(Bitmap bitmap) {
        int[][] grid = luminanceGrid(bitmap);
        int count = 0;
        int periodic = 0;
        for (int[] row : grid) {
            int[] second = new int[Math.max(0, row.length - 2)];
            for (int x = 1; x < row.length - 1; x++) {
                second[x - 1] = Integer.signum(row[x + 1] - 2 * row[x] + row[x - 1]);
            }
            for (int x = 1; x < second.length - 1; x++) {
                count++;
                if (second[x - 1] * second[x] < 0 && second[x] * second[x + 1] < 0) {
                    periodic++;
                }
            }
        }
        return new Pair<>(count == 0 ? 0 : periodic * 100 / count, periodic);
    }

    public static Pair<Pair<Integer, Integer>, Long> moireScoreDetailed(Bitmap bitmap) {
        long start = System.nanoTime();
        Pair<Integer, Integer> score = moireScore(bitmap);
        return new Pair<>(score, elapsedMs(start));
    }

    public static String getCvmlVersion() {
        return "stand-in 1.0";
    }

    private static Rect documentBounds(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int step = Math.max(1, Math.max(w, h) / SAMPLES);
        long red = 0;
        long green = 0;
        long blue = 0;
        int n = 0;
        for (int i = 0; i < w + h; i += step) {
            int[] border = i < w
                    ? new int[]{bitmap.getPixel(i, 0), bitmap.getPixel(i, h - 1)}
                    : new int[]{bitmap.getPixel(0, i - w), bitmap.getPixel(w - 1, i - w)};
            for (int c : border) {
                red += Color.red(c);
                green += Color.green(c);
                blue += Color.blue(c);
                n++;
            }
        }
        int left = w;
        int top = h;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int c = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(c) - red / n) + Math.abs(Color.green(c) - green / n) + Math.abs(Color.blue(c) - blue / n) > 96) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0 || (long) (right - left + step) * (bottom - top + step) < (long) w * h / 20) {
            return new Rect(0, 0, w, h);
        }
        return new Rect(left, top, Math.min(w, right + step), Math.min(h, bottom + step));
    }

    private static int[][] luminanceGrid(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return new int[0][0];
        }
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / SAMPLES);
        int[][] grid = new int[(bitmap.getHeight() + step - 1) / step][(bitmap.getWidth() + step - 1) / step];
        for (int y = 0; y < grid.length; y++) {
            for (int x = 0; x < grid[0].length; x++) {
                grid[y][x] = luminance(bitmap.getPixel(x * step, y * step));
            }
        }
        return grid;
    }

    private static int luminance(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    private static long elapsedMs(long startNanos) {
        return (System.nanoTime() - startNanos) / 1_000_000;
    }
}
