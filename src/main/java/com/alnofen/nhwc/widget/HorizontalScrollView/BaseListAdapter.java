/*
 * Extends Android's BaseAdapter with abstract page count, per-page child count and per-position
 * item size queries for subclasses.
 */
package com.alnofen.nhwc.widget.HorizontalScrollView;

import android.graphics.Point;
import android.widget.BaseAdapter;

public abstract class BaseListAdapter extends BaseAdapter {

    public abstract int getPageCount();

    public abstract int getPageChildCount(int pageIndex);

    public abstract Point getItemSize(int position);
}
