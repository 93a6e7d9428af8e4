/*
 * Turns a GridView into the PIN keypad by installing a PinDialerAdapter at construction and
 * forwarding the listener and theme calls to it.
 */
package org.quavero.app.safe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PinDialerView extends GridView {
    private PinDialerAdapter pinDialerAdapter;
    private PinDialerListener pinDialerListener;

    /**
     * Creates no adapter, unlike the XML constructors.
     */
    public PinDialerView(Context context) {
        super(context);
    }

    public PinDialerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PinDialerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public PinDialerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // pinDialerListener is still null here, so the adapter starts without a listener;
        // setPinDialerListener must be called before any key is tapped, since the adapter calls
        // its listener on every click.
        pinDialerAdapter = new PinDialerAdapter(pinDialerListener);
        setAdapter(pinDialerAdapter);
    }

    /**
     * this method sets the pin dialer listener
     *
     * @param pinDialerListener pinDialerListener
     */
    public void setPinDialerListener(PinDialerListener pinDialerListener) {
        this.pinDialerListener = pinDialerListener;
        pinDialerAdapter.setPinDialerListener(this.pinDialerListener);
    }

    /**
     * this method shows the white theme
     */
    public void showWhiteTheme() {
        pinDialerAdapter.showWhiteTheme();
    }
}
