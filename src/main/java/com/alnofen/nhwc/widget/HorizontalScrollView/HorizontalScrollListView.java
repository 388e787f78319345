/*
 * Lays out adapter items as a horizontally scrolling row of fixed-size cells driven by the D-pad:
 * items of type TYPE_SIZE_SMALL are stacked two to a column, and every other item fills a column
 * from the top. Scrolling moves the children themselves with offsetLeftAndRight rather than
 * changing the view's scroll position; after each move, trackMotionScrollHorizontal sends children
 * that left the screen to RecycleBin, and fillGap builds new ones at the exposed edge.
 * dispatchKeyEvent moves focus, getScrollDistance works out how far to shift so the focused child
 * sits inside the padded area, and FlingRunnable plays that shift frame by frame. Items are
 * grouped into adapter pages; any change of the focused page notifies the page listener, and one
 * reached with the right key also scrolls the new page's first item to the left padding edge.
 */
package com.alnofen.nhwc.widget.HorizontalScrollView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.OverScroller;

import com.telvino.lib.uisdk.focus.FocusFinder;
import com.telvino.lib.uisdk.focus.RecycleListener;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own page listener: a right-key page change calls onPageChanged here, which scrolls
 * to the new page, while the listener given to setOnPageChangeListener is only notified.
 */
public class HorizontalScrollListView extends ViewGroup implements OnPageChangeListener, View.OnFocusChangeListener {

    private static final int LAYOUT_NORMAL = 1;
    /**
     * Set only while handling a data change, so the focused child is handed to the RecycleBin to
     * be rebound at its own position rather than thrown into scrap.
     */
    private static final int LAYOUT_SET_SELECTION = 2;
    /**
     * Items of this view type share a column in pairs within one page, the second placed below the
     * first; all other types start a new column at top 0.
     */
    public static final int TYPE_SIZE_SMALL = 100;

    private RecycleBin mRecycleBin;

    private int mHorizontalGap = 40;
    private int mVerticalGap = 40;
    /**
     * Left and right padding of 58 px; it is also the lower bound for the last page's right
     * padding.
     */
    private int mHorizontalPaddingGap = 40 + 18;

    private OnPageChangeListener mListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    private BaseListAdapter mAdapter;

    /**
     * Adapter position of child 0; child i always shows position mFirstPosition + i, which the
     * click, page and recycle code all rely on.
     */
    private int mFirstPosition = 0;
    /**
     * Starts at -1 so the first page check after focus lands always reports a change.
     */
    private int mCurrentPage = -1;

    /**
     * Right padding used when nothing is focused or the focus is on the last page; it stays at the
     * maximum int until the first layout after a data change computes it.
     */
    private int mLastPagePaddingRight = Integer.MAX_VALUE;

    private int mLayoutMode = LAYOUT_NORMAL;

    private boolean mDataChanged = false;
    private boolean mFocusSelectedView = false;
    private boolean mResetSelectView = false;

    /**
     * Last key seen by dispatchKeyEvent, including key-up events; onFocusChange and the end of a
     * fling read it to pick the scroll direction.
     */
    private int mKeyCode;
    private FlingRunnable mFlingRunnable;
    /**
     * True while a direction key is held past a repeat count of 2, which switches from one-shot
     * scrolling to continuous stepping.
     */
    private boolean mLongPress;

    /**
     * Per-frame step for continuous scrolling; any value of 0 or less lets FlingRunnable derive
     * the step from a child's width.
     */
    private int mOneFrameDelta = -1;

    /**
     * Child to return focus to in focusSelectedView; updated on each focus gain unless that gain
     * came from the restore itself.
     */
    private View mSelectedView;

    // adapter observer
    private DataSetObserver mDataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            // The flag makes the next layoutChildren scrap every child and rebind all positions,
            // instead of reusing the current children as they are.
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }

    };

    public HorizontalScrollListView(Context context) {
        super(context);
        init();
    }

    public HorizontalScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalScrollListView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mRecycleBin = new RecycleBin();
        // Needed so getChildDrawingOrder can move the focused child to the end of the drawing
        // order.
        setChildrenDrawingOrderEnabled(true);

        setPadding(mHorizontalPaddingGap, 0, mHorizontalPaddingGap, 0);
        // With clipping off, children scrolled partly into the padding are still drawn.
        setClipToPadding(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    /**
     * Rebuilds the visible children from mFirstPosition, starting at the current first child's
     * left edge so the scroll offset survives the relayout. On a data change every child except
     * the focused one goes to scrap, and the focused one is kept for its position; otherwise the
     * current children are recorded as active views and reattached unchanged by makeAndAddView.
     * Does nothing until an adapter is set.
     */
    protected void layoutChildren() {
        if (mAdapter != null) {
            int nextLeft = getPaddingLeft();
            int childCount = getChildCount();
            View sel = getFocusedChild();

            int select = -1;

            if (childCount != 0) {
                nextLeft = getChildAt(0).getLeft();
            }

            if (sel != null) {
                // Adapter position of the focused child, taken before the children are detached.
                select = mFirstPosition + indexOfChild(sel);
            }

            if (mDataChanged) {
                mLayoutMode = LAYOUT_SET_SELECTION;

                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);

                    if (child != sel) {
                        if (child instanceof RecycleListener) {
                            ((RecycleListener) child).onRecycle();
                        }

                        mRecycleBin.addScrapView(child);
                    }

                }

                // Example: width 1920, a last page whose first item lies 800 px left of the last
                // item's start, and a last item 300 px wide give 1920 - 800 - 58 - 300 = 762,
                // enough right padding for the last page's first item to scroll to the left
                // padding edge; the result never falls below 58.
                int count = mAdapter.getCount();
                int lastChildCount = mAdapter
                        .getPageChildCount(mAdapter.getPageCount() - 1);

                int gap = computeDistance(count - lastChildCount, count - 1);
                int width = getMeasuredWidth();
                int viewWidth = getViewSizeByPosition(count - 1).x;

                mLastPagePaddingRight = Math.max(mHorizontalPaddingGap, width
                        - gap - mHorizontalPaddingGap - viewWidth);
            } else {
                // Snapshots the children by adapter position so fillRight can take them back
                // through getActive without rebinding.
                mRecycleBin.fillActive(mFirstPosition);
            }

            // Every child is detached before filling; each one that is not picked up again stays
            // only in the scrap or active arrays.
            detachAllViewsFromParent();

            switch (mLayoutMode) {
                case LAYOUT_NORMAL: {
                    fillRight(mFirstPosition, nextLeft, 0);
                    break;
                }

                case LAYOUT_SET_SELECTION: {
                    if (select != -1) {
                        mRecycleBin.recycleSelectedView(select, sel);
                    }

                    fillRight(mFirstPosition, nextLeft, 0);
                    break;
                }

                default:
                    break;
            }

            mDataChanged = false;
            // The mode is reset so that only a layout pass triggered by a data change uses the
            // selected-view path.
            mLayoutMode = LAYOUT_NORMAL;

            invalidate();

        }
    }

    /**
     * Adds items leftwards from pos, each with its right edge at nextRight and its top at nextY,
     * until an item's right edge would be at or left of 0 or position 0 has been placed.
     * getNextPoint supplies the right edge and top for the item before; its null at position 0
     * ends the loop before the size of position -1 is asked for.
     */
    private void fillLeft(int pos, int nextRight, int nextY) {
        int left = 0;
        int size = getViewSizeByPosition(pos).x;

        while (nextRight > left && pos >= 0) {
            makeAndAddView(pos, nextRight - size, nextY, false);

            Point point = getNextPoint(pos, nextRight, nextY, false);
            pos--;

            if (point == null) {
                break;
            }

            nextRight = point.x;
            nextY = point.y;
            size = getViewSizeByPosition(pos).x;
        }

        // The loop has gone one step past the last item added, so the first visible position is
        // pos + 1.
        mFirstPosition = pos + 1;
    }

    /**
     * Adds items rightwards from pos while their left edge is still left of the view's width, so
     * the last item added may extend past the right edge. Each new item goes at the end of the
     * child list, which keeps child order matching adapter order.
     */
    private void fillRight(int pos, int nextLeft, int nextY) {
        int end = getRight() - getLeft();

        while (nextLeft < end && pos < mAdapter.getCount()) {
            makeAndAddView(pos, nextLeft, nextY, true);
            Point point = getNextPoint(pos, nextLeft, nextY, true);
            pos++;

            if (point == null) {
                break;
            }

            nextLeft = point.x;
            nextY = point.y;

        }
    }

    /**
     * Builds children at the edge a scroll has just exposed: down fills rightwards after the last
     * child plus one gap, otherwise fills leftwards before the first child. Only the leftward case
     * has to work out the top of the item before mFirstPosition, because that item may be the
     * lower half of a small-item column.
     */
    void fillGap(boolean down) {
        int count = getChildCount();
        if (down) {
            int paddingLeft = 0;
            int startOffset = count > 0 ? getChildAt(count - 1).getRight()
                    : paddingLeft;
            // New items on the right always start at top 0, which places the next small item in a
            // column's upper slot.
            fillRight(mFirstPosition + count, startOffset + mHorizontalGap, 0);
        } else {
            int paddingRight = 0;
            int startOffset = count > 0 ? getChildAt(0).getLeft()
                    : getWidth() - paddingRight;
            // Already showing position 0, so there is nothing to add on the left.
            if (mFirstPosition - 1 < 0) {
                return;
            }

            int type = mAdapter.getItemViewType(mFirstPosition - 1);
            if (type == TYPE_SIZE_SMALL) {
                // Within one page, a small item added from the right side is placed in the lower
                // slot, at its own height plus the vertical gap.
                int gap = getViewSizeByPosition(mFirstPosition - 1).y
                        + mVerticalGap;
                // Across a page boundary the slot depends on how many small items come before it:
                // an even count means this item begins a column and sits at top 0, and an odd
                // count puts it in the lower slot. Example: two small items before it give typeSum
                // 2, so the gap becomes 0.
                if (getPageIndexByPosition(mFirstPosition) != getPageIndexByPosition(mFirstPosition - 1)) {
                    int typeSum = 0;
                    for (int i = mFirstPosition - 2; i >= 0; i--) {
                        int temp = mAdapter.getItemViewType(i);
                        if (temp == TYPE_SIZE_SMALL) {
                            typeSum++;
                        } else {
                            break;
                        }
                    }

                    gap = typeSum % 2 == 0 ? 0 : gap;
                }

                fillLeft(mFirstPosition - 1, startOffset - mHorizontalGap, gap);
            } else {
                fillLeft(mFirstPosition - 1, startOffset - mHorizontalGap, 0);
            }
        }
    }

    /**
     * Places one item at (left, top) at the front or end of the child list. It first looks for an
     * active view for this position, which is reattached without rebinding or re-measuring. Next
     * comes the view saved for the focused position during a data change, then a scrap view of the
     * same type; each of these is passed to the adapter as convertView. Only views obtained from
     * the adapter are measured exactly to the adapter's item size and laid out.
     */
    private void makeAndAddView(int pos, int left, int top, boolean right) {
        Point size = getViewSizeByPosition(pos);
        int viewType = mAdapter.getItemViewType(pos);

        View child = mRecycleBin.getActive(pos);
        // right means the item is added after the current children; otherwise it goes before them
        // at index 0.
        int index = right ? getChildCount() : 0;
        if (child != null) {
            attachViewToParent(child, index, new LayoutParams(size.x, size.y, viewType));
        } else {
            // The saved selected view is handed out once and then forgotten, so a later pass
            // through the same position uses scrap instead.
            if (pos == mRecycleBin.mSelectedPosition
                    && mRecycleBin.mSelectedView != null) {
                child = mRecycleBin.mSelectedView;
                mRecycleBin.clearSelectedView();
            } else {
                child = mRecycleBin.getScrap(viewType);
            }

            if (child != null) {
                View convertView = mAdapter.getView(pos, child, this);

                // The adapter reused the given view, so only the attachment changes; if it
                // returned a different view, the unused one goes back to scrap.
                if (convertView == child) {
                    attachViewToParent(child, index, new LayoutParams(size.x,
                            size.y, viewType));
                } else {
                    mRecycleBin.addScrapView(child);
                    child = convertView;
                    addViewInLayout(child, index, new LayoutParams(size.x,
                            size.y, viewType));
                }
            } else {
                child = mAdapter.getView(pos, null, this);
                addViewInLayout(child, index, new LayoutParams(size.x, size.y, viewType));
            }

            child.measure(MeasureSpec.makeMeasureSpec(size.x,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size.y, MeasureSpec.EXACTLY));
            child
                    .layout(left, top, size.x + left,
                            size.y + top);
        }

        // Each child reports focus changes to this view, which tracks the remembered selection and
        // scrolls when needed.
        child.setOnFocusChangeListener(this);
        if (child instanceof RecycleListener) {
            ((RecycleListener) child).onShow();
        }

    }

    private Point getViewSizeByPosition(int position) {
        return mAdapter.getItemSize(position);
    }

    /**
     * Given where item pos sits, returns where the neighbour in the fill direction goes, or null
     * when there is no neighbour. Going right, the point is that neighbour's left edge and top;
     * going left, nextLeft is the current item's right edge and the point is the previous item's
     * right edge and top. Example going right: a small item 300x200 at (100, 0) with gaps of 40
     * puts the next small item at (100, 240) and the one after at (440, 0).
     */
    private Point getNextPoint(int pos, int nextLeft, int nextTop, boolean right) {
        int currType = mAdapter.getItemViewType(pos);
        Point current = getViewSizeByPosition(pos);

        int nextType = -1;
        int index = 0;
        if (right) {
            if (pos + 1 < mAdapter.getCount()) {
                index = pos + 1;

                nextType = mAdapter.getItemViewType(index);
            }
        } else {
            if (pos - 1 >= 0) {
                index = pos - 1;

                nextType = mAdapter.getItemViewType(index);
            }
        }

        if (nextType == -1) {
            return null;
        } else if (right) {
            if (currType == TYPE_SIZE_SMALL) {
                if (nextType != TYPE_SIZE_SMALL) {
                    return new Point(current.x + nextLeft + mHorizontalGap, 0);
                } else {
                    // A page boundary always starts a new column, even when both items are small.
                    if (getPageIndexByPosition(pos) != getPageIndexByPosition(index)) {
                        return new Point(current.x + nextLeft
                                + mHorizontalGap, 0);
                    }

                    // A small item in the upper slot is followed by one in the lower slot of the
                    // same column; one in the lower slot is followed by a new column.
                    return nextTop == 0 ? new Point(nextLeft, mVerticalGap
                            + nextTop + current.y) : new Point(current.x
                            + nextLeft + mHorizontalGap, 0);
                }
            } else {
                return new Point(current.x + nextLeft + mHorizontalGap, 0);
            }
        } else {
            if (nextType != TYPE_SIZE_SMALL) {
                return new Point(nextLeft - current.x - mHorizontalGap, 0);
            } else {
                // Going left into the previous page, the count of small items before it decides
                // the slot: even means the top, odd means the lower slot at its own height plus
                // the vertical gap.
                if (getPageIndexByPosition(pos) != getPageIndexByPosition(index)) {
                    int smallTypeCount = 0;
                    for (int i = index - 1; i >= 0; i--) {
                        int temp = mAdapter.getItemViewType(i);
                        if (temp == TYPE_SIZE_SMALL) {
                            smallTypeCount++;
                        } else {
                            break;
                        }
                    }

                    return smallTypeCount % 2 == 0 ? new Point(nextLeft
                            - current.x - mHorizontalGap, 0) : new Point(
                            nextLeft - current.x - mHorizontalGap, getViewSizeByPosition(
                            pos - 1).y
                            + mVerticalGap);
                }

                // Within a page, a small item before a non-small item, or before a small item in
                // the upper slot, goes in the lower slot of a new column; before a small item in
                // the lower slot, it takes the upper slot of the same column, sharing its right
                // edge.
                return currType != TYPE_SIZE_SMALL ? new Point(nextLeft
                        - current.x - mHorizontalGap, getViewSizeByPosition(pos - 1).y
                        + mVerticalGap) : (nextTop == 0 ? new Point(nextLeft
                        - current.x - mHorizontalGap, getViewSizeByPosition(pos - 1).y
                        + mVerticalGap) : new Point(nextLeft, 0));

            }
        }
    }

    /**
     * The right padding changes with focus, which lets the last page scroll further left than the
     * others. All visible-edge checks in this class go through this method.
     */
    @Override
    public int getPaddingRight() {
        View focused = getFocusedChild();

        return focused == null
                || getSelectPageIndex() == mAdapter.getPageCount() - 1 ? mLastPagePaddingRight
                : mHorizontalPaddingGap;
    }

    /**
     * Ignores null and the adapter already set. Old scrap views are dropped and the data-changed
     * flag forces a full rebind on the next layout.
     */
    public void setAdapter(BaseListAdapter adapter) {
        if (adapter == null || adapter == mAdapter) {
            return;
        }

        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mRecycleBin.clear();

        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataSetObserver);
        mDataChanged = true;

        requestLayout();
    }


    public BaseListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Direction keys and center/enter are always handled here, and only other keys go through the
     * normal dispatch. On key down, focus moves to the next focusable child and the row scrolls to
     * follow it; when there is no such child, the event is consumed only at the first or last
     * child, and otherwise it passes up to the parent.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean consume = true;
        final int keyCode = event.getKeyCode();
        mKeyCode = keyCode;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Repeat count above 2 marks a long press: scrolling then steps continuously
                    // until the key is released.
                    mLongPress = event.getRepeatCount() > 2;

                    View focus = findNextFocusView(keyCode);

                    if (focus == null) {
                        consume = canHandleEvent(event);
                    } else {
                        // When an ancestor FocusManagerLayout exists, focus moves through it
                        // together with the direction; otherwise the view simply requests focus.
                        FocusManagerLayout manager = peekFocusManagerLayout();

                        if (manager != null) {
                            manager.setFocusedView(focus, getDirection(event
                                    .getKeyCode()));
                        } else {
                            focus.requestFocus();
                        }

                        // Also updates the current page, and may start a page scroll itself,
                        // returning 0.
                        int distance = getScrollDistance(event.getKeyCode());

                        if (distance != 0) {
                            if (!mLongPress) {
                                smoothScrollBy(distance);
                            } else {
                                // Only the left key scrolls towards earlier items; every other
                                // direction key steps towards later ones.
                                boolean toBefore = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
                                startSmoothScroll(toBefore);
                            }
                        }

                        invalidate();
                    }

                } else {

                    // Releasing after a long press stops the stepping, then one more scroll brings
                    // the focused child fully into the padded area.
                    if (mLongPress) {
                        mLongPress = false;
                        stopSmoothScroll();
                        scrollMoreIfNeeded(mKeyCode);
                    }
                }

                break;
            }

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                // Clicks fire on key up with a null parent and id 0; the position is derived from
                // mFirstPosition and the child index. Key-down events for these keys are consumed
                // with no action.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    View focusedView = getFocusedChild();
                    if (focusedView != null) {
                        int pos = mFirstPosition + indexOfChild(focusedView);

                        if (mOnItemClickListener != null) {
                            mOnItemClickListener
                                    .onItemClick(null, focusedView, pos, 0);
                        }
                    }
                }

                break;
            }

            default: {
                consume = super.dispatchKeyEvent(event);
                break;
            }
        }

        return consume;
    }

    /**
     * Returns true only when the focused child is the first child and left is pressed, or the last
     * child and right is pressed, so the row keeps the event at its own edges.
     */
    private boolean canHandleEvent(KeyEvent event) {
        boolean result = true;
        View focus = getFocusedChild();
        if (focus != null) {
            int index = indexOfChild(focus);
            int count = getChildCount();
            if ((index == 0 && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
                    || (index == count - 1 && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                return result;
            }
        }

        return false;
    }

    /**
     * Scrolls the focused child into the padded area once more, unless the row already shows its
     * first item at the left padding edge (left key) or its last item inside the right padding
     * (any other key). Returns true when a scroll was considered, false when there are no children
     * or an end is reached.
     */
    private boolean scrollMoreIfNeeded(int keyCode) {

        boolean consume = false;

        if (getChildCount() > 0) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                View child = getChildAt(0);
                if (mFirstPosition == 0 && child.getLeft() >= getPaddingLeft()) {
                    return consume;
                }

                int distance = getScrollDistance(keyCode);
                if (distance != 0) {
                    smoothScrollBy(distance);
                }

            } else {

                View child = getChildAt(getChildCount() - 1);
                int childPosition = mFirstPosition + indexOfChild(child);

                if (childPosition == mAdapter.getCount() - 1
                        && child.getRight() <= getWidth() - getPaddingRight()) {
                    return consume;
                }

                int distance = getScrollDistance(keyCode);
                if (distance != 0) {
                    smoothScrollBy(distance);
                }

            }

            consume = true;
        }

        return consume;
    }

    private int getDirection(int keycode) {
        int direction = 0;
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = View.FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = View.FOCUS_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = View.FOCUS_DOWN;
                break;

            default:
                break;
        }

        return direction;
    }

    /**
     * Searches among this view's descendants only, starting from the focused child; returns null
     * when nothing is focused.
     */
    private View findNextFocusView(int keyCode) {
        View focused = getFocusedChild();
        if (focused == null) {
            return null;
        }

        FocusFinder finder = FocusFinder.getInstance();
        View focus = finder.findNextFocus(HorizontalScrollListView.this, focused,
                getDirection(keyCode));

        return focus;
    }

    /**
     * Returns the shift in pixels that brings the focused child inside the padded area: negative
     * for left, when the child starts left of the left padding, and positive for right, when it
     * ends past the right padding. Example: width 1920, right padding 58 and a child ending at
     * 1950 give 1950 - 1920 + 58 = 88. Any other key returns 0. A focused child is required.
     */
    private int getScrollDistance(int keyCode) {
        View focused = getFocusedChild();
        int scrollOffset = 0;

        // Run before the edge checks so the page index and the listener are always updated,
        // whatever the key.
        boolean pageChanged = changePageIfNeeded();

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

            if (focused.getLeft() < getPaddingLeft()) {
                scrollOffset = focused.getLeft() - getPaddingLeft();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (pageChanged) {
                // Scrolls to the new page's start by itself, so the offset stays 0 and the caller
                // does not scroll a second time.
                onPageChanged(mCurrentPage - 1, mCurrentPage);
            } else {
                if (focused.getRight() > getWidth() - getPaddingRight()) {
                    scrollOffset = focused.getRight() - getWidth()
                            + getPaddingRight();
                }
            }

        }

        return scrollOffset;
    }

    /**
     * Compares the focused child's page with mCurrentPage, notifies the listener with the old and
     * new index on a difference, and stores the new one. Returns true only when the page changed.
     */
    private boolean changePageIfNeeded() {

        int curPage = getSelectPageIndex();

        if (curPage != mCurrentPage) {

            if (mListener != null) {
                mListener.onPageChanged(mCurrentPage, curPage);
            }

            mCurrentPage = curPage;

            return true;
        }

        return false;

    }

    private int getSelectPageIndex() {
        View focused = getFocusedChild();
        int pos = mFirstPosition + indexOfChild(focused);

        return getPageIndexByPosition(pos);
    }

    /**
     * Subtracts each page's child count from pos until it goes negative. Example: pages of 3 and 4
     * items and position 5 give 5 - 3 = 2, then 2 - 4 = -2, so page 1. A position past all pages
     * returns the page count.
     */
    private int getPageIndexByPosition(int pos) {
        int pageCount = mAdapter.getPageCount();

        int i = 0;
        for (i = 0; i < pageCount; i++) {
            int count = mAdapter.getPageChildCount(i);
            pos -= count;

            if (pos < 0) {
                break;
            }
        }

        return i;
    }

    private void startSmoothScroll(boolean toBefore) {
        if (mFlingRunnable == null) {
            mFlingRunnable = new FlingRunnable();
        }

        mFlingRunnable.startSmoothScroll(toBefore);

    }

    private static final int SMOOTH_SCROLL_DEFAULT_REFERENCE_LENGTH = 50;


    /**
     * Default duration of 300 ms for a one-off scroll.
     */
    private void smoothScrollBy(int distance) {
        if (mFlingRunnable == null) {
            mFlingRunnable = new FlingRunnable();
        }

        mFlingRunnable.startScroll(distance, 300);
    }

    private void smoothScrollBy(int distance, int duration) {
        if (mFlingRunnable == null) {
            mFlingRunnable = new FlingRunnable();
        }

        mFlingRunnable.startScroll(distance, duration);
    }

    private void stopSmoothScroll() {
        if (mFlingRunnable != null) {
            mFlingRunnable.stopSmoothScroll();
        }
    }

    /**
     * Walks up the parents and returns the nearest FocusManagerLayout, or null when there is none.
     */
    private FocusManagerLayout peekFocusManagerLayout() {
        ViewParent parent = getParent();

        while (!(parent instanceof FocusManagerLayout)) {
            if (parent == null) {
                break;
            }

            parent = parent.getParent();
        }

        return (FocusManagerLayout) parent;
    }

    /**
     * Scrolling is done by moving each child; a positive offset moves the content right.
     */
    protected void offsetChildrenLeftAndRight(int offset) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).offsetLeftAndRight(offset);

        }
    }

    // 滚动是修正焦点view
    void correctFocusView(boolean down) {
        // During continuous scrolling, moves focus with the scroll. Going forward, it picks the
        // rightmost child whose top equals the top padding, that is, a child in the upper row, and
        // falls back to child 0 when none matches; going back, it picks child 0.
        View itemView = null;
        if (down) {
            int count = getChildCount();

            for (int i = count - 1; i >= 0; i--) {
                itemView = getChildAt(i);
                if (itemView.getTop() == getPaddingTop()) {
                    break;
                }
            }
        } else {
            itemView = getChildAt(0);
        }

        FocusManagerLayout layout = peekFocusManagerLayout();
        if (layout != null) {
            layout.setFocusedView(itemView, down ? View.FOCUS_RIGHT
                    : View.FOCUS_LEFT);
        }
    }

    /**
     * Moves all children by deltaX, where a negative value shows later items, after clamping so
     * the last item's right edge stays at the right padding edge and the first item's left edge at
     * the left padding edge. Children that will be fully off screen after the move are scrapped
     * and detached, and fillGap builds the ones that come into view. Returns true when an end has
     * been reached, or there are no children, so that FlingRunnable stops.
     */
    private boolean trackMotionScrollHorizontal(int deltaX) {

        int childCount = getChildCount();
        final boolean down = deltaX < 0;

        final boolean oldLast = mFirstPosition + childCount == mAdapter
                .getCount();
        final boolean oldFirst = mFirstPosition == 0;

        if (childCount == 0) {
            return true;

        } else {
            int recycleCount = 0;
            int recycleStart = 0;

            if (down) {
                int right = getChildAt(getChildCount() - 1).getRight();
                int rightVisibleEdge = getWidth() - getPaddingRight();

                if (oldLast) {
                    deltaX = Math
                            .max(deltaX, rightVisibleEdge - right);
                }

                // Comparing against -deltaX before the move finds children that will end left of
                // 0. Example: deltaX -300 and a child ending at 250 gives a new right edge of -50,
                // so the child is scrapped.
                int removeLeftEdge = -deltaX;

                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);

                    if (child.getRight() < removeLeftEdge) {
                        recycleCount++;

                        if (child instanceof RecycleListener) {
                            ((RecycleListener) child).onRecycle();
                        }

                        mRecycleBin.addScrapView(child);

                    } else {
                        break;
                    }
                }

                if (recycleCount > 0) {
                    detachViewsFromParent(recycleStart, recycleCount);
                }

                // The last item is already inside the visible edge: nothing moves, and true tells
                // the caller the end is reached.
                if (oldLast && right <= rightVisibleEdge) {
                    return true;
                }
            } else {
                int left = getChildAt(0).getLeft();
                int leftVisibleEdge = getPaddingLeft();

                if (oldFirst) {
                    deltaX = Math
                            .min(deltaX, leftVisibleEdge - left);
                }

                // A child whose left is greater than width - deltaX will start past the right edge
                // after the move; the loop runs from the end, so recycleStart ends at the lowest
                // such index.
                int removeRightEdge = getWidth() - deltaX;

                for (int i = childCount - 1; i >= 0; i--) {
                    View child = getChildAt(i);
                    if (child.getLeft() > removeRightEdge) {
                        recycleCount++;
                        recycleStart = i;

                        if (child instanceof RecycleListener) {
                            ((RecycleListener) child).onRecycle();
                        }

                        mRecycleBin.addScrapView(child);

                    } else {
                        break;
                    }
                }

                if (recycleCount > 0) {
                    detachViewsFromParent(recycleStart, recycleCount);
                }

                // The first item already sits at or right of the left padding edge, so nothing
                // moves and the start is reported as reached.
                if (mFirstPosition == 0
                        && getChildAt(0).getLeft() >= getPaddingLeft()) {
                    return true;
                }
            }

            // Only removal from the front changes the first position; children removed from the
            // end leave it as it is, and fillLeft updates it when adding on the left.
            if (down) {
                mFirstPosition += recycleCount;
            }

            offsetChildrenLeftAndRight(deltaX);

            invalidate();
            // repair item view if need
            fillGap(down);

            // 滚动过程中，更换focus View
            if (isSmoothScrolled()) {
                // In continuous scrolling the focus has to travel with the content, because no key
                // event moves it.
                correctFocusView(down);
            }

            return false;
        }
    }

    /**
     * 记下子元素创建时的view type，数据变化后仍按这个type回收
     */
    static class LayoutParams extends ViewGroup.LayoutParams {
        int viewType;

        LayoutParams(int width, int height, int viewType) {
            super(width, height);
            this.viewType = viewType;
        }
    }

    class RecycleBin {

        /**
         * Children recorded by fillActive, indexed by position minus mFirstActivePosition.
         */
        private View[] mActiveViews = new View[0];

        int mFirstActivePosition;
        View mSelectedView;
        int mSelectedPosition = -1;

        /**
         * Detached views waiting for reuse, with one list for each view type stored in the child's
         * LayoutParams.
         */
        SparseArray<List<View>> mScrapViews = new SparseArray<List<View>>();

        /**
         * Takes the most recently added scrap view of this type, or null when the list is missing
         * or empty.
         */
        View getScrap(int type) {

            List<View> heap = mScrapViews.get(type);

            if (heap != null && heap.size() > 0) {
                return heap.remove(heap.size() - 1);
            } else {
                return null;
            }
        }

        /**
         * Returns the active view recorded for this position and empties its slot, so each view is
         * handed out at most once per layout.
         */
        View getActive(int position) {
            int index = position - mFirstActivePosition;

            final View[] activeViews = mActiveViews;
            if (index >= 0 && index < activeViews.length) {
                final View match = activeViews[index];
                activeViews[index] = null;
                return match;
            }

            return null;
        }

        /**
         * The array only grows, and slots past the current child count may still hold views from
         * an earlier, larger layout.
         */
        void fillActive(int position) {
            final int childCount = getChildCount();
            View[] activeViews = mActiveViews;

            if (activeViews.length < childCount) {
                activeViews = mActiveViews = new View[childCount];
            }

            mFirstActivePosition = position;

            for (int i = 0; i < childCount; i++) {
                View v = getChildAt(i);
                activeViews[i] = v;
            }
        }

        /**
         * The view must carry this class's LayoutParams, as every child added by makeAndAddView
         * does.
         */
        void addScrapView(View view) {
            int viewType = ((LayoutParams) view.getLayoutParams()).viewType;
            List<View> heap = mScrapViews.get(viewType);

            if (heap == null) {
                heap = new ArrayList<View>();
                heap.add(view);
                mScrapViews.put(viewType, heap);
            } else {
                heap.add(view);
            }
        }

        void recycleSelectedView(int position, View view) {
            mSelectedPosition = position;
            mSelectedView = view;
        }

        void clearSelectedView() {
            mSelectedPosition = -1;
            mSelectedView = null;
        }

        /**
         * Removes every scrap view as a detached child and forgets the saved selected view; the
         * active array is left as it is.
         */
        void clear() {

            final int count = mScrapViews.size();
            for (int i = 0; i < count; i++) {
                final List<View> scrap = mScrapViews.get(mScrapViews.keyAt(i));
                clearScrap(scrap);
            }

            clearSelectedView();
        }

        private void clearScrap(final List<View> scrap) {
            final int scrapSize = scrap.size();
            for (int i = 0; i < scrapSize; i++) {
                // Taking from the end each time empties the list without shifting elements.
                removeDetachedView(scrap.remove(scrapSize - 1 - i), false);
            }
        }

        @SuppressLint("NewApi")
        private void removeDetachedView(View view, boolean animate) {
            view.setAccessibilityDelegate(null);
            HorizontalScrollListView.this.removeDetachedView(view, animate);
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
        }
    }

    /**
     * Draws children in index order except the focused one, which is drawn last so that it paints
     * over its neighbours. Example: 4 children with focus at index 1 give the order 0, 2, 3, 1.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View focusedChild = getFocusedChild();
        if (focusedChild == null) {
            return super.getChildDrawingOrder(childCount, i);
        } else {
            int fi = indexOfChild(getFocusedChild());
            if (i < fi) {
                return i;
            } else if (i < childCount - 1) {
                return i + 1;
            } else {
                return fi;
            }
        }
    }

    /**
     * 设置AdapterView的item的点击监听
     */
    public void setOnItemClickListener(
            AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setHorizontalGap(int horizontalGap) {
        if (horizontalGap != this.mHorizontalGap) {
            this.mHorizontalGap = horizontalGap;
            requestLayout();
        }
    }

    public void setVerticalGap(int verticalGap) {
        if (verticalGap != this.mVerticalGap) {
            this.mVerticalGap = verticalGap;
            requestLayout();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Scrolls so the new page starts at the left padding edge; once that fling ends, the first
     * child with a positive left edge becomes the remembered selection.
     */
    @Override
    public void onPageChanged(int oldPageIndex, int currentPageIndex) {
        scrollToPage(currentPageIndex);
        mResetSelectView = true;
    }

    /**
     * Uses the view's left edge at 0, not the padding, to decide which child counts as the first
     * one on the page.
     */
    public void selectPageFirstView() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getLeft() > 0) {
                mSelectedView = child;
                break;
            }
        }
    }

    /**
     * Duration grows with distance at 100 ms per rounded 1000 px and never drops below 300 ms.
     * Example: 4600 px rounds to 5, giving 500 ms, while 2600 px or any leftward distance gives
     * 300 ms.
     */
    private void scrollToPage(int page) {
        this.mCurrentPage = page;

        int scrollOffset = computeScrollDistance(page);
        int second = Math.round(scrollOffset / 1000F) * 100;
        second = Math.max(300, second);
        smoothScrollBy(scrollOffset, second);

    }

    /**
     * Returns the shift that brings the page's first position to the left padding edge: its
     * distance from mFirstPosition, measured in whole columns, combined with how far child 0
     * currently sits from the padding. Example: page start 10, mFirstPosition 6, first child at
     * left 20, padding 58 and 900 px between them give 20 - 58 + 900 = 862. At least one child
     * must exist.
     */
    private int computeScrollDistance(int page) {
        int pos = 0;
        for (int i = 0; i < page; i++) {
            pos += mAdapter.getPageChildCount(i);
        }

        int minPos = Math.min(pos, mFirstPosition);
        int maxPos = Math.max(pos, mFirstPosition);

        int distance = computeDistance(minPos, maxPos);

        int curLeft = getChildAt(0).getLeft();

        return mFirstPosition > pos ? (curLeft - getPaddingLeft() - distance)
                : (curLeft - getPaddingLeft() + distance);
    }

    /**
     * Sums the width plus gap of each column from minPos up to but not including maxPos: a
     * non-small item counts as one column, two small items share one column, and a single small
     * item left at the end of a page still counts as a column. Example: widths 200, 100, 100 with
     * types normal, small, small on one page and a gap of 40 give 240 + 140 = 380.
     */
    private int computeDistance(int minPos, int maxPos) {
        int distance = 0;
        int sum = 0;

        for (int i = minPos; i < maxPos; i++) {
            int type = mAdapter.getItemViewType(i);
            Point size = getViewSizeByPosition(i);

            if (type == TYPE_SIZE_SMALL) {
                sum++;

                if (getPageIndexByPosition(i) != getPageIndexByPosition(i + 1)) {
                    sum = 0;
                    distance += size.x + mHorizontalGap;
                }

            } else {
                distance += size.x + mHorizontalGap;
            }

            if (sum == 2) {
                sum = 0;
                distance += size.x + mHorizontalGap;
            }
        }
        return distance;
    }

    /**
     * Plays scrolls one animation frame at a time. startScroll runs a timed OverScroller animation
     * and feeds each frame's change in x to trackMotionScrollHorizontal; startSmoothScroll ignores
     * the scroller and moves a fixed step every frame until stopSmoothScroll is called.
     */
    private class FlingRunnable implements Runnable {

        private final OverScroller mScroller;

        private int mLastFlingX;

        /**
         * Pixels moved per frame in continuous scrolling.
         */
        private int mStepDelta = -1;
        private int mMotionPosition;

        private boolean mSmoothScrolled = false;
        /**
         * Direction of continuous scrolling; it also picks which end run clamps against for timed
         * scrolls.
         */
        private boolean mToPrevious = true;

        @SuppressLint("NewApi")
        FlingRunnable() {
            mScroller = new OverScroller(getContext(),
                    new DecelerateInterpolator());
        }

        boolean isSmoothScrolled() {
            return mSmoothScrolled;
        }

        void stopSmoothScroll() {
            mSmoothScrolled = false;

            removeCallbacks(this);
        }

        @SuppressLint("NewApi")
        boolean isScrolling() {
            return !mScroller.isFinished();
        }

        @SuppressLint("NewApi")
        void startSmoothScroll(boolean toPrevious) {
            mToPrevious = toPrevious;

            if (mOneFrameDelta > 0) {
                mStepDelta = mOneFrameDelta;
            } else {
                int referenceChildWidth = 0;
                View referenceChild = null;
                int childCount = getChildCount();

                if (childCount > 0) {
                    referenceChild = toPrevious ? getChildAt(0)
                            : getChildAt(childCount - 1);
                }

                if (referenceChild != null) {
                    referenceChildWidth = referenceChild.getWidth();
                }

                if (referenceChildWidth == 0) {
                    referenceChildWidth = SMOOTH_SCROLL_DEFAULT_REFERENCE_LENGTH;
                }

                // Example: a 400 px reference child gives a 300 px step; a zero-width or missing
                // child gives 75% of 50, which is 37.
                mStepDelta = (int) (referenceChildWidth * 0.75F);
            }

            mSmoothScrolled = true;

            // Removing any pending run first keeps a single frame callback in the queue.
            removeCallbacks(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postOnAnimation(this);
            } else {
                post(this);
            }
        }

        @SuppressLint("NewApi")
        void startScroll(int distance, int duration) {
            // The scroller starts from the maximum int for a negative distance and from 0
            // otherwise. Since run moves by the previous x minus the current x, a positive
            // distance moves the children left and shows later items. Example: distance 120 takes
            // x from 0 to 120, and the per-frame deltas add up to -120.
            final int initialX = distance < 0 ? Integer.MAX_VALUE : 0;
            mLastFlingX = initialX;
            removeCallbacks(this);
            mScroller.startScroll(initialX, 0, distance, 0, duration);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postOnAnimation(this);
            } else {
                post(this);
            }

        }

        /**
         * Also applies a page change that is waiting for its scroll to finish, by picking the
         * page's first child as the remembered selection.
         */
        @SuppressLint("NewApi")
        void endFling() {
            removeCallbacks(this);
            mScroller.abortAnimation();

            if (mResetSelectView) {
                selectPageFirstView();
                mResetSelectView = false;
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void run() {
            if (getChildCount() == 0) {
                endFling();
            } else {
                final OverScroller scroller = mScroller;
                boolean more = scroller.computeScrollOffset();
                final int x = scroller.getCurrX();

                // The change since the last frame, with the sign flipped so that it can be passed
                // straight to trackMotionScrollHorizontal.
                int delta = mLastFlingX - x;

                int maxDistance = mToPrevious ? Integer.MAX_VALUE
                        : -Integer.MAX_VALUE;

                // With position 0 on screen and its left edge inside the padding, the move is
                // capped so that the edge stops at the padding.
                if (delta > 0 || mToPrevious) {
                    mMotionPosition = mFirstPosition;
                    View firstChild = getChildAt(0);
                    int left = firstChild.getLeft();
                    if (mMotionPosition == 0
                            && left < getPaddingLeft()) {
                        maxDistance = getPaddingLeft() - left;
                        delta = Math.min(maxDistance, delta);
                    }
                } else if (delta < 0 || !mToPrevious) {
                    // With the last position on screen and its right edge past the padding, the
                    // move is capped at the remaining distance. Example: width 1920, padding 58
                    // and a right edge of 1950 give -88.
                    int childCount = getChildCount();

                    mMotionPosition = mFirstPosition + childCount - 1;
                    View lastChild = getChildAt(childCount - 1);

                    if (mMotionPosition == mAdapter
                            .getCount() - 1
                            && getWidth() < getPaddingRight()
                            + lastChild.getRight()) {
                        maxDistance = getWidth() - getPaddingRight()
                                - lastChild.getRight();
                        delta = Math.max(maxDistance, delta);
                    }
                }

                // Continuous mode replaces the scroller's delta with one step, still limited by
                // the cap. Example: a 300 px step forward against a cap of -88 moves only 88 px.
                if (mSmoothScrolled) {
                    if (mToPrevious) {
                        delta = Math.min(mStepDelta, maxDistance);
                    } else {
                        delta = Math.max(-mStepDelta, maxDistance);
                    }
                }

                final boolean atEnd = trackMotionScrollHorizontal(delta);
                // Continuous mode keeps posting frames even at an end, until stopSmoothScroll
                // removes the callback.
                if (more && !atEnd || mSmoothScrolled) {
                    invalidate();
                    mLastFlingX = x;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        postOnAnimation(this);
                    } else {
                        post(this);
                    }
                } else {
                    endFling();

                    // resume scroll
                    if (getFocusedChild() != null) {
                        // After a timed scroll ends, one more check with the last key brings the
                        // focused child fully into view, and it may start another scroll.
                        scrollMoreIfNeeded(mKeyCode);
                    }
                }
            }
        }
    }

    /**
     * Installed on every child by makeAndAddView, so it runs whenever focus moves between
     * children, including focus moved by FocusManagerLayout or during continuous scrolling.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 用户设置的focus监听器
        if (getOnFocusChangeListener() != null) {
            getOnFocusChangeListener().onFocusChange(v, hasFocus);
        }

        if (hasFocus) {
            if (mLongPress) {
                // Keeps the page index and the listener up to date while focus follows a
                // continuous scroll; the result is not used, so no page scroll is started here.
                changePageIfNeeded();
            }

            // set mSelectedView
            if (mFocusSelectedView) {
                // The focus came from focusSelectedView, so the remembered view is left unchanged
                // and the flag is spent.
                mFocusSelectedView = false;
            } else {
                if (mSelectedView != v) {
                    mSelectedView = v;
                }
            }

            // Focus that arrived by up, down or without a known key may be off screen on either
            // side, so the left offset is tried first and then the right one.
            if (mKeyCode == KeyEvent.KEYCODE_UNKNOWN
                    || mKeyCode == KeyEvent.KEYCODE_DPAD_UP
                    || mKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                int distance = getScrollDistance(KeyEvent.KEYCODE_DPAD_LEFT);
                if (distance == 0) {
                    distance = getScrollDistance(KeyEvent.KEYCODE_DPAD_RIGHT);
                }

                if (distance != 0) {
                    smoothScrollBy(distance);
                }

            }

            invalidate();
        }
    }

    /**
     * Any value above 0 replaces the step derived from a child's width on the next
     * startSmoothScroll.
     */
    public void setSmoothScrollOneFrameDelta(int smoothScrollOneFrameDelta) {
        mOneFrameDelta = smoothScrollOneFrameDelta;
    }

    /**
     * Has no effect without an ancestor FocusManagerLayout or a remembered view.
     */
    public void focusSelectedView() {
        FocusManagerLayout manager = peekFocusManagerLayout();
        if (manager != null) {
            // 恢复先前的view焦点
            if (mSelectedView != null) {
                manager.setFocusedView(mSelectedView, 0);
                mFocusSelectedView = true;
            }
        }
    }

    /**
     * False until the first scroll creates the FlingRunnable.
     */
    public boolean isSmoothScrolled() {
        return mFlingRunnable == null ? false : mFlingRunnable.isSmoothScrolled();
    }

    public boolean isScrolling() {
        return mFlingRunnable == null ? false : mFlingRunnable.isScrolling();
    }
}
