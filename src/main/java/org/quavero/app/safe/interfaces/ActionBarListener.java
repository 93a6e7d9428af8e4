/*
 * Callbacks that a header view fires for its left icon and right option.
 */
package org.quavero.app.safe.interfaces;

import android.view.View;

public interface ActionBarListener {
    void onLeftIconClicked(View view);
    void onRightOptionClicked(View view);
}
