/*
 * TextView that picks its typeface from an index in the CustomTextView styleable attributes. It
 * passes that index to TypefaceUtil.getTypeface.
 */
package org.quavero.app.safe.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import org.quavero.app.safe.R;
import org.quavero.app.safe.utils.TypefaceUtil;

public class CustomTextView extends AppCompatTextView {

    private final int mTypefaceIndex;

    /**
     * The constructors chain down to the three-argument one. That constructor is the only place
     * the typeface index is read, which keeps the final field assigned exactly once.
     */
    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        // Passes the platform textViewStyle as the default style attribute, so the view keeps
        // normal TextView styling.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);
        try {
            // Entry 4 of the styleable is the typeface index. It is -1 when the attribute is unset
            // or the view is built without attributes.
            mTypefaceIndex = a.getInt(4, -1);
        } finally {
            a.recycle();
        }
        setTypeface(context);
    }

    /**
     * This method is called from the constructor. A subclass override therefore runs before the
     * subclass's own fields are initialized.
     */
    protected void setTypeface(Context context) {
        setTypeface(TypefaceUtil.getTypeface(context, mTypefaceIndex));
    }
}
