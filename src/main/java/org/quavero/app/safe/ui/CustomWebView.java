/*
 * WebView that reports through a listener whenever a scroll leaves the view at, or near, the
 * bottom of its content. The scaled content height is computed once, on the first scroll, and
 * cached. resetContentHeight clears the cache so the next scroll measures again.
 */
package org.quavero.app.safe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    /**
     * 0 means "not yet measured". Any other value is the cached scaled height minus 5 px.
     */
    private int contentHeight;

    private WebViewListener mListener;

    public CustomWebView(Context context) {
        super(context);
    }

    public void setListener(WebViewListener mListener){
        this.mListener=mListener;
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // getContentHeight is in unscaled units, so multiplying by the scale gives screen pixels.
        // The 5 px margin lets the end fire just before the exact bottom. For example, a content
        // height of 1000 at scale 2.0 gives 1995.
        if (contentHeight == 0) {
            // we use the scale to get the actual content height
            contentHeight = (int) Math.floor(getContentHeight() * getScale())-5;
        }

        // if scrolled to the bottom
        if (getHeight() + getScrollY() >= contentHeight) {
            // This runs on every scroll event that meets the condition, not only once. For
            // example, with a height of 800 and scrollY of 1200, 2000 >= 1995 fires, and so does
            // each further scroll while the view stays at the bottom.
            if(mListener!=null)
                mListener.onEndReached();

        }
        // The base class is notified after the end check, so its scroll handling still runs on
        // every event.
        super.onScrollChanged(l, t, oldl, oldt);
    }

    // forces the content height to be recomputed on the next scroll
    public void resetContentHeight(){
        this.contentHeight=0;
    }


    /**
     * Callback fired when the visible bottom reaches the cached content height.
     */
    public interface WebViewListener{
        void onEndReached();
    }
}
