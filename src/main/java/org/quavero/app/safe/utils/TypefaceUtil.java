/*
 * Loads font files from assets on first request and caches each in its own static field, so later
 * calls reuse the same Typeface. getTypeface maps the integer constants to the matching getter and
 * returns null for any other value. A Context is only needed for its AssetManager, and only on the
 * first load of each font.
 */
package org.quavero.app.safe.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtil {
    /**
     * Each field stays null until its font is first requested.
     */
    private static Typeface mAvenirBookTf;
    private static Typeface mAvenirHeavyTf;
    private static Typeface mAvenirLightTf;
    private static Typeface mAvenirRomanTf;
    private static Typeface mAvenirMediumTf;
    private static Typeface mAvenirBlackTf;
    private static Typeface mGothamBook;
    private static Typeface mGothamMedium;
    /**
     * Selector values for getTypeface, running from 0 to 7 with no gaps; a new font needs a
     * constant, a cache field and a case.
     */
    public static final int AVENIR_BOOK = 0;
    public static final int AVENIR_HEAVY = 1;
    public static final int AVENIR_LIGHT = 2;
    public static final int AVENIR_ROMAN = 3;
    public static final int AVENIR_MEDIUM = 4;
    public static final int AVENIR_BLACK = 5;
    public static final int GOTHAM_BOOK = 6;
    public static final int GOTHAM_MEDIUM = 7;

    /**
     * For example, getTypeface(ctx, AVENIR_MEDIUM), which is 4, returns the same cached object
     * LetterImageUtil uses, while 8 or -1 falls through to null.
     */
    public static Typeface getTypeface(Context context, int selectedType) {
        switch (selectedType) {
            case AVENIR_BOOK:
                return getAvenirBookTypeface(context);
            case AVENIR_HEAVY:
                return getAvenirHeavyTypeface(context);
            case AVENIR_LIGHT:
                return getAvenirLightTypeface(context);
            case AVENIR_ROMAN:
                return getAvenirRomanTypeface(context);
            case AVENIR_MEDIUM:
                return getAvenirMediumTypeface(context);
            case AVENIR_BLACK:
                return getAvenirBlackTypeface(context);
            case GOTHAM_BOOK:
                return getmGothamBook(context);
            case GOTHAM_MEDIUM:
                return getmGothamMedium(context);
        }
        return null;
    }

    public static Typeface getAvenirBookTypeface(Context context) {
        // The check-then-assign is not synchronized, so concurrent first calls may each load the
        // file, and the last assignment wins.
        if (mAvenirBookTf == null) {
            // If loading throws, the field stays null and the next call tries again.
            mAvenirBookTf = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir-Book.otf");
        }
        return mAvenirBookTf;
    }

    public static Typeface getAvenirHeavyTypeface(Context context) {
        if (mAvenirHeavyTf == null) {
            // The files mix .otf and .ttf, so each path must match the asset name exactly.
            mAvenirHeavyTf = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir-Heavy.ttf");
        }
        return mAvenirHeavyTf;
    }

    public static Typeface getAvenirLightTypeface(Context context) {
        if (mAvenirLightTf == null) {
            mAvenirLightTf = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir-Light.otf");
        }
        return mAvenirLightTf;
    }

    public static Typeface getAvenirRomanTypeface(Context context) {
        if (mAvenirRomanTf == null) {
            mAvenirRomanTf = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir-Roman.otf");
        }
        return mAvenirRomanTf;
    }

    public static Typeface getAvenirMediumTypeface(Context context) {
        if (mAvenirMediumTf == null) {
            // Same file that LetterImageUtil bakes into its shared builder.
            mAvenirMediumTf = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir-Medium.ttf");
        }
        return mAvenirMediumTf;
    }


    public static Typeface getAvenirBlackTypeface(Context context) {
        if (mAvenirBlackTf == null) {
            mAvenirBlackTf = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir-Black.ttf");
        }
        return mAvenirBlackTf;
    }

    /**
     * Follows the same lazy pattern as the Avenir getters, despite the different naming.
     */
    public static Typeface getmGothamBook(Context context) {
        if (mGothamBook == null) {
            mGothamBook = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Book.ttf");
        }
        return mGothamBook;
    }

    public static Typeface getmGothamMedium(Context context) {
        if (mGothamMedium == null) {
            mGothamMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Medium.ttf");
        }
        return mGothamMedium;
    }


}
