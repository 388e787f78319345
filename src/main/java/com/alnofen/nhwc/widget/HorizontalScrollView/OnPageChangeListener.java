/*
 * Callback receiving a horizontal scroll offset together with a page index.
 */
package com.alnofen.nhwc.widget.HorizontalScrollView;

public interface OnPageChangeListener {
    void onPageChanged(int scrollX, int whichPage);
}
