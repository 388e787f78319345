package com.telvino.lib.uisdk.focus;

import android.graphics.Rect;

import com.telvino.lib.uisdk.focus.drawer.FocusDrawer;

public interface FocusListener {
    /**
     * whether item(aka leaf item) can display inside all parent containerLayout,
     * this method must be implement by those part of client child, like those child usually user may set inner
     * shadow bg with container using round rect to display inside size of container parent.
     *
     * @return true if it will be display inside containerLayout.
     */
    boolean canInside();

    /**
     * get view bottom rect
     *
     * @return got view bottom Rect
     */

    Rect getItemRect();

    /**
     * get container movement padding space
     *
     * @return containerLayout movement padding space,
     */
    Rect getPaddingRect();

    /**
     * If the containerLayout is currentCount scrolling in a scrollView ,for getting item param when
     * scrolling,this is a very necessary method to make sure focus will be active when scrolling
     *
     * @return true if is currentCount scrolling
     */
    boolean isScrolling();

    /**
     * update view location and loosen all referents
     *
     * @param drawer
     * @param focusItem
     */
    void postDrawerAndItem(FocusDrawer drawer, FocusItem focusItem);

    FocusParams getFocusParams();
}
