/*
 * Draws a PIN field as a row of underlines, one per allowed character, with each typed character
 * centered above its line. init converts the base sizes to pixels and takes the slot count from
 * android:maxLength, and onDraw divides the padded width into equal slots on every draw.
 */
package org.quavero.app.safe.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import org.quavero.app.safe.R;

public class PinEntryEditText extends AppCompatEditText {
    public static final String XML_NAMESPACE_ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Gap between slots, scaled to pixels in init; a negative value makes onDraw use gaps as wide
     * as a slot.
     */
    float mSpace = 10;
    float mCharSize = 0;
    float mNumChars = 6;
    float mLineSpacing = 8;
    private Paint mLinesPaint;
    private int mMaxLength;
    private float mLineStroke = 1;
    int[][] mStates = new int[][]{{android.R.attr.state_selected},
            {android.R.attr.state_focused},
            {-android.R.attr.state_focused},
    };
    int[] mColors = new int[]{R.color.input_text_color,
            R.color.input_text_color,
            R.color.input_text_color,
    };
    private int mLineColor;
    private int greyPaint;
    ColorStateList mColorStates = new ColorStateList(mStates, mColors);

    public PinEntryEditText(Context context) {
        super(context);
        init(context, null);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PinEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * attrs may be null when the view is created without XML attributes.
     */
    private void init(Context context, AttributeSet attrs) {
        //remove background
        setBackgroundResource(0);

        // Display density turns the base sizes into pixels, e.g. density 2 makes the 10 gap 20 px
        // and the line stroke 2 px; init runs once per instance, so the scaling is applied once.
        float multi = context.getResources().getDisplayMetrics().density;
        mLineStroke = multi * mLineStroke;
        // Copying the text paint keeps its settings while giving the lines their own stroke width
        // and color.
        mLinesPaint = new Paint(getPaint());
        mLinesPaint.setStrokeWidth(mLineStroke);

        mSpace = multi * mSpace; //space between the lines
        mLineSpacing = multi * mLineSpacing;
        // The slot count follows android:maxLength from XML, and is 6 when the attribute is absent
        // or the view is created in code.
        mMaxLength = attrs == null ? 6 : attrs.getAttributeIntValue(XML_NAMESPACE_ANDROID, "maxLength", 6);
        mNumChars = mMaxLength;

        this.greyPaint = ContextCompat.getColor(context, R.color.ultra_light_grey);
        mLineColor = ContextCompat.getColor(context, R.color.pin_line_color);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        if (mSpace < 0) {
            // With a gap, width 500 px, gap 20 px and 6 slots gives (500 - 100) / 6, about 66.7 px
            // per slot; with a negative gap, 6 slots and 5 slot-wide gaps give 500 / 11, about
            // 45.5 px.
            mCharSize = (availableWidth / (mNumChars * 2 - 1));
        } else {
            mCharSize = (availableWidth - (mSpace * (mNumChars - 1))) / mNumChars;
        }
        int startX = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();
        //Text Width
        Editable text = getText();
        float[] textWidths = new float[text.length()];
        getPaint().getTextWidths(text, 0, text.length(), textWidths);
        // setup our pattern
        for (int i = 0; i < mNumChars; i++) {
            // Both branches of updateColorForLines pick mLineColor, so every underline has the
            // same color regardless of focus or text.
            updateColorForLines(i);

            canvas.drawLine(startX, bottom, startX + mCharSize, bottom, mLinesPaint);

            if (getText().length() > i) {
                // A character is drawn only for slots below the text length; it is centered on its
                // slot by its measured width and lifted mLineSpacing above the underline.
                float middle = startX + mCharSize / 2.0f;
                int y = (int) bottom;
                int color = getPaint().getColor();
                if ((text.length() - 2) >= i) {
                    getPaint().setColor(color);
                    canvas.drawText(text, i, i + 1, middle - textWidths[i] / 2.0f, y - mLineSpacing,
                            getPaint());
                    getPaint().setColor(color);
                } else {
                    canvas.drawText(text, i, i + 1, middle - textWidths[i] / 2.0f, y - mLineSpacing,
                            getPaint());
                }

            }

            // Advances by one slot plus its gap; startX is an int, so each step truncates the
            // position to a whole pixel.
            if (mSpace < 0) {
                startX += mCharSize * 2;
            } else {
                startX += mCharSize + mSpace;
            }
        }
    }

    private void updateColorForLines(boolean hasTextInIt) {
        if (isFocused()) {
            mLinesPaint.setColor(getColorForState(android.R.attr.state_focused));
            if (hasTextInIt) {
                mLinesPaint.setColor(getColorForState(android.R.attr.state_selected));
            }
        } else {
            mLinesPaint.setColor(getColorForState(-android.R.attr.state_focused));
        }
    }

    private void updateColorForLines(int charIndex) {
        if ((getText().toString().length() - 2) >= charIndex) {
            mLinesPaint.setColor(mLineColor);
        } else {
            mLinesPaint.setColor(mLineColor);
        }
    }

    private int getColorForState(int... states) {
        return mColorStates.getColorForState(states, Color.GRAY);
    }

}
