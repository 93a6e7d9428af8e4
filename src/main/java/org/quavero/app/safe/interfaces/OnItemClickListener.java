/*
 * Reports a click on a list item by its position index.
 */
package org.quavero.app.safe.interfaces;

public interface OnItemClickListener {
    void onItemClick(int position);
}
