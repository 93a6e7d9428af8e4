/*
 * FrameLayout wrapper around an AppCompat SearchView that is inflated from a layout. The
 * constructors that take attributes read a hint text first. The shared initViews(Context) then
 * inflates the layout, applies the hint, styles the query text field and adds the inflated view as
 * a child. getSearchView exposes the inner SearchView so callers can attach listeners.
 */
package org.quavero.app.safe.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import org.quavero.app.safe.R;
import org.quavero.app.safe.utils.TypefaceUtil;

public class CustomSearchView extends FrameLayout {
    private SearchView mSearchView;
    /**
     * Stays null when the view is built without attributes or when the attribute is unset, so the
     * query hint is set to null.
     */
    private String mHintText;
    private Context mContext;

    public CustomSearchView(Context context) {
        super(context);
        initViews(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    /**
     * The hint must be read before calling initViews(context), because that method applies
     * mHintText to the SearchView.
     */
    private void initViews(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CustomSearchView, 0, 0);
        // Index 0 of the CustomSearchView styleable holds the hint string.
        mHintText = typedArray.getString(0);
        typedArray.recycle();
        initViews(context);
    }

    private void initViews(Context context) {
        mContext = context;
        // Inflating with a null parent returns the layout's root view. The root then becomes a
        // child through addView, and layout params from the XML root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.v_custom_search, null);
        mSearchView = view.findViewById(R.id.search_view);
        mSearchView.setQueryHint(mHintText);
        // search_src_text is the id of AppCompat SearchView's internal text field. The null check
        // skips styling if that field is not found.
        TextView textView = mSearchView.findViewById(R.id.search_src_text);
        if(textView != null) {
            textView.setTypeface(TypefaceUtil.getTypeface(context, TypefaceUtil.AVENIR_LIGHT));
            textView.setTextColor(ContextCompat.getColor(context, R.color.input_text_color));
        }
        addView(view);
    }

    /**
     * Returns the inner SearchView, so callers can set listeners or read the query.
     */
    public SearchView getSearchView() {
        return mSearchView;
    }
}
