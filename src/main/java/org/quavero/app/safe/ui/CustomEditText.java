/*
 * EditText that picks its typeface from TypefaceUtil. Built from code, it uses the Avenir Book
 * typeface. Built from XML, it uses the index read from the CustomTextView styleable attributes.
 */
package org.quavero.app.safe.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import org.quavero.app.safe.R;
import org.quavero.app.safe.utils.TypefaceUtil;

public class CustomEditText extends AppCompatEditText {

    private int mTypefaceIndex;

    /**
     * With no attributes there is no index to read, so it uses a fixed typeface instead of
     * getTypeface.
     */
    public CustomEditText(Context context) {
        super(context);
        setTypeface(TypefaceUtil.getAvenirBookTypeface(context));
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);
        try {
            // Reads entry 4 of the CustomTextView styleable, the same entry CustomTextView uses.
            // It falls back to -1 when the attribute is absent, and getTypeface decides what -1
            // yields.
            mTypefaceIndex = a.getInt(4, -1);
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            a.recycle();
        }
        setTypeface(TypefaceUtil.getTypeface(context, mTypefaceIndex));
    }
}
