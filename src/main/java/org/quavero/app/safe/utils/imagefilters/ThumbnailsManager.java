package org.quavero.app.safe.utils.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.quavero.app.safe.utils.AppUtil;

/**
 * Collects the entries of the filter strip and makes a small preview of each filter. The entries
 * are held statically, so a new image starts with clearThumbs().
 */
public class ThumbnailsManager {
    /**
     * Side of a square preview in dp; the aspect factors shrink the shorter side.
     */
    private static final int THUMBNAIL_SIZE_DP = 80;

    private static final List<ThumbnailItem> filterThumbs = new ArrayList<>();

    public static void addThumb(ThumbnailItem thumbnailItem) {
        filterThumbs.add(thumbnailItem);
    }

    public static void clearThumbs() {
        filterThumbs.clear();
    }

    /**
     * Returns one preview per added entry, in the order they were added: the entry's image scaled
     * down (widthFactor and heightFactor are its aspect factors, the longer side 1.0) with the
     * entry's filter run on a mutable copy. The added entries are left as they were.
     */
    public static List<ThumbnailItem> processThumbs(Context context, float widthFactor, float heightFactor) {
        int size = AppUtil.convertDpToPx(context, THUMBNAIL_SIZE_DP);
        int width = Math.max(1, (int) (size * widthFactor));
        int height = Math.max(1, (int) (size * heightFactor));
        List<ThumbnailItem> processedThumbs = new ArrayList<>();
        for (ThumbnailItem thumb : filterThumbs) {
            Bitmap scaled = Bitmap.createScaledBitmap(thumb.image, width, height, false)
                    .copy(Bitmap.Config.ARGB_8888, true);
            ThumbnailItem preview = new ThumbnailItem(thumb.name);
            preview.filter = thumb.filter;
            preview.image = thumb.filter.processFilter(scaled);
            processedThumbs.add(preview);
        }
        return processedThumbs;
    }
}
