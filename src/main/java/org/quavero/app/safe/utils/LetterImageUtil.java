/*
 * Builds round single-letter drawables from one lazily created shared instance. Its TextDrawable
 * builder is set up once with the Avenir medium font from TypefaceUtil and a fixed color resource.
 */
package org.quavero.app.safe.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;

import org.quavero.app.safe.R;

public class LetterImageUtil {

    private static LetterImageUtil mLetterUtil;
    private TextDrawable.IShapeBuilder mBuilder;
    private Context mContext;
    private int textColor;

    /**
     * Only the first caller's context is kept, and later contexts are ignored. Creation is not
     * synchronized.
     */
    public static LetterImageUtil getLetterImageUtil(Context context) {
        if (mLetterUtil == null) {
            mLetterUtil = new LetterImageUtil(context);
        }
        return mLetterUtil;
    }

    private LetterImageUtil(Context ctx) {
        mContext = ctx;
        mBuilder = TextDrawable.builder()
                .beginConfig()
                .useFont(TypefaceUtil.getAvenirMediumTypeface(mContext))
                .endConfig();
        textColor = ContextCompat.getColor(mContext, R.color.physician_img_bg);
    }

    public TextDrawable getTextDrawable(String letter, int imageSize) {
        // A null or empty letter returns null, so callers must handle the missing drawable.
        if (TextUtils.isEmpty(letter))
            return null;

        // The shared builder's font size is reset on every call, converting imageSize from dp to
        // px, so each drawable uses the size passed last.
        mBuilder.beginConfig()
                .fontSize(AppUtil.convertDpToPx(mContext, imageSize)).endConfig();

        return mBuilder.buildRound(letter, textColor);
    }
}
