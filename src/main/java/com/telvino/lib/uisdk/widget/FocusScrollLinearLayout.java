/*
 * A LinearLayout that scrolls its own content when D-pad keys move focus, so the next focus target
 * stays visible, and that draws a focus frame and an optional overlay. dispatchKeyEvent first lets
 * the superclass handle the key. isNeedScroll then asks FocusFinder for the next target, starting
 * from the view focused in the enclosing FocusManagerLayout, and maps that target's rect into this
 * layout's coordinates. One of four compute*Distance methods stores a pixel offset in
 * mScrollDistance, and that offset either starts a Scroller animation or retargets the one already
 * running. computeScroll steps scrollTo on each frame, while drawing uses the FocusDrawer and
 * FocusItem passed in through postDrawerAndItem.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.telvino.lib.uisdk.Interpolator.CubicBezierInterpolator;
import com.telvino.lib.uisdk.focus.FocusDrawListener;
import com.telvino.lib.uisdk.focus.FocusFinder;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusListener;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.drawer.FocusDrawer;
import com.telvino.lib.uisdk.util.GlobalConsts;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FocusScrollLinearLayout extends LinearLayout implements FocusListener,
        FocusDrawListener {

    private static final String TAG = "FocusScrollLinearLayout";
    private static final boolean DBG = true;

    public static final int SCROLL_MODE_NONE = 1;
    public static final int SCROLL_MODE_CENTER = 2;
    public static final int SCROLL_MODE_CONTENT = 3;

    /**
     * Limits setScrollMode to the center and content modes; the default field value
     * SCROLL_MODE_NONE turns key-driven scrolling off entirely.
     */
    @IntDef({SCROLL_MODE_CENTER, SCROLL_MODE_CONTENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface scrollMode {
    }

    protected int mRoundedCornerRadius;
    protected Scroller mScroller;

    private Interpolator mInterpolator;

    /**
     * Extra space, in pixels, kept visible beyond the focused item on each side when in
     * SCROLL_MODE_CONTENT; the top/left values are only read when scrolling back, the bottom/right
     * ones when scrolling forward.
     */
    private int mPreviewTopLength = 0;
    private int mPreviewBottomLength = 0;
    private int mPreviewLeftLength = 0;
    private int mPreviewRightLength = 0;

    /**
     * Offset along the layout axis computed by the last isNeedScroll; negative values scroll
     * toward the start (up or left), positive toward the end.
     */
    private int mScrollDistance = 0;

    private boolean mHasChildOverlappingRendering = false;

    private Context mContext;
    private int mScrollDuration = 250;
    private Paint mPaint;
    private int mScrollMode = SCROLL_MODE_NONE;

    /**
     * When true, the right and down computations skip the clamp that stops the scroll at the last
     * child's far edge.
     */
    private boolean mScrollIngoreEdge = false;
    private boolean mDrawFocusAboveContent = true;

    protected int mOverlayColor = Color.TRANSPARENT;
    private FocusDrawer mFocusDrawer;
    private FocusItem mFocusItem;
    /**
     * Last position applied from the scroller; computeScroll compares it with the new position to
     * log the per-frame step.
     */
    private int mScrollX;
    private int mScrollY;

    /**
     * Frames run in the current scroll animation, logged and reset to zero once the scroller
     * finishes.
     */
    private int mFrame = 0;

    public FocusScrollLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public FocusScrollLinearLayout(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocusScrollLinearLayout(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Default easing; setScrollInterpolator can replace it.
        mInterpolator = new CubicBezierInterpolator(0.4f, 0.28f, 0.29f, 1f);
        mContext = context;
        mScroller = new Scroller(mContext, mInterpolator);

        // A ViewGroup skips onDraw unless this flag is cleared, and onDraw is where the frame is
        // drawn below the content.
        setWillNotDraw(false);

        mPaint = new Paint();

    }

    public void setScrollInterpolator(Interpolator interpolator) {
        if (interpolator == null) {
            throw new IllegalArgumentException("the interpolator can not be null");
        }
        mInterpolator = interpolator;
        // Scroller takes its interpolator only at construction, so a new one is built and any
        // animation in the old one is dropped.
        mScroller = new Scroller(mContext, mInterpolator);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mScroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
    }

    /**
     * Aborts an unfinished animation first so the new scroll starts from the current scroll
     * position rather than from the old target.
     */
    public void startScroll(int dx, int dy, int duration) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            mScroller.forceFinished(true);
        }
        mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);

        invalidate();
    }

    public void setPreviewTopLength(int length) {
        mPreviewTopLength = length;
    }

    public void setPreviewBottomLength(int length) {
        mPreviewBottomLength = length;
    }

    public void setPreviewLeftLength(int length) {
        mPreviewLeftLength = length;
    }

    public void setPreviewRightLength(int length) {
        mPreviewRightLength = length;
    }

    public void setScrollDuration(int duration) {
        mScrollDuration = duration;
    }

    public void setScrollMode(@scrollMode int mode) {
        mScrollMode = mode;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The superclass dispatch runs first so children still receive and can consume the key;
        // its result is returned unchanged whatever scrolling happens.
        boolean isDispatchedKeyEvent = super.dispatchKeyEvent(event);

        if (mScrollMode != SCROLL_MODE_NONE) {
            // isNeedScroll both decides and fills mScrollDistance, so it must run before the
            // distance is read here.
            if (isNeedScroll(event) && Math.abs(mScrollDistance) > 0) {
                // A scroll is already running: its target is moved on by the new distance instead
                // of restarting, so rapid key repeats accumulate smoothly.
                if (!this.mScroller.isFinished()) {

                    if (isVerticalLayout()) {
                        this.mScroller.setFinalY(getScrollY() + this.mScrollDistance);
                    } else {
                        this.mScroller.setFinalX(getScrollX() + this.mScrollDistance);
                    }

                    // Adds half the distance as milliseconds, e.g. a distance of -120 px lengthens
                    // the animation by 60 ms.
                    this.mScroller.extendDuration(
                            Math.abs(mScrollDistance / 2)
                    );
                } else {
                    if (isVerticalLayout()) {
                        startScroll(
                                getScrollX(),
                                getScrollY(),
                                0, mScrollDistance,
                                mScrollDuration);
                    } else {
                        startScroll(
                                getScrollX(),
                                getScrollY(),
                                mScrollDistance, 0,
                                mScrollDuration);
                    }
                }
            } else {
                // Key-up events, non-D-pad keys and moves that need no scroll all reset the stored
                // distance here.
                mScrollDistance = 0;
                invalidate();
            }
        }

        return isDispatchedKeyEvent;
    }

    private int getBottomEdge() {
        // getChildAt returns null for index -1, so an empty layout reports an edge of 0.
        View lastChild = getChildAt(getChildCount() - 1);
        if (lastChild == null) {
            return 0;
        }
        int margin = 0;
        ViewGroup.LayoutParams layoutParams = lastChild.getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            margin = ((MarginLayoutParams) layoutParams).bottomMargin;
        }
        return lastChild.getBottom() + margin;
    }

    private int getRightEdge() {
        View rightmostchild = getChildAt(getChildCount() - 1);
        if (rightmostchild == null) {
            return 0;
        }
        int margin = 0;
        ViewGroup.LayoutParams lp = rightmostchild.getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            margin = ((MarginLayoutParams) lp).rightMargin;
        }
        return rightmostchild.getRight() + margin;
    }

    /**
     * True for any descendant at any depth, not only direct children, by walking the parent chain
     * up to this view.
     */
    private boolean childOfThis(View child) {

        if (child == null) {
            return false;
        }
        ViewParent parent = child.getParent();
        while (parent != this) {
            if (parent == null) {
                return false;
            }
            parent = parent.getParent();
        }
        return true;
    }

    private boolean isNeedScroll(KeyEvent event) {

        int keyCode = event.getKeyCode();

        boolean isNeedScroll = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Only key-down (and repeat) events trigger scrolling, so a single press is not
            // counted twice.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return isNeedScroll;
            }

            int direction = GlobalConsts.getFocusDirection(keyCode);

            View nextFocus = focusSearchInner(direction);

            if (nextFocus == null) {
                return isNeedScroll;
            }

            Rect containerRect = new Rect();

            getLocalVisibleRect(containerRect);

            // Targets outside this layout never scroll it; isNeedScroll stays false.
            if (childOfThis(nextFocus)) {
                Rect focusedRect = offsetChildRectToMyCoords(nextFocus);

                // The axis check means a vertical layout ignores left/right and a horizontal one
                // ignores up/down; any other orientation value would allow both.
                switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (!isHorizontalLayout()) {
                        isNeedScroll = computeUpDistance(focusedRect, containerRect);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (!isVerticalLayout()) {
                        isNeedScroll = computeRightDistance(focusedRect, containerRect);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!isHorizontalLayout()) {
                        isNeedScroll = computeDownDistance(focusedRect, containerRect);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!isVerticalLayout()) {
                        isNeedScroll = computeLeftDistance(focusedRect, containerRect);
                    }
                    break;
                }
            }

            break;
        default:
            break;
        }

        return isNeedScroll;
    }

    /**
     * Returns null when GlobalConsts maps the key to View.NO_ID or when FocusFinder finds nothing
     * in that direction.
     */
    private View focusSearchInner(int direction) {

        View nextFocus = null;

        if (direction == View.NO_ID) {
            return nextFocus;
        }

        // get the currently focused view from the enclosing FocusManagerLayout
        View focusedView = getFocusedViewFromFocusManagerLayout();

        FocusFinder focusFinder = FocusFinder.getInstance();
        nextFocus = focusFinder.findNextFocus(this, focusedView, direction);

        return nextFocus;
    }

    /**
     * Walks up to the nearest FocusManagerLayout ancestor and returns its focused view, or null
     * when there is no such ancestor.
     */
    private View getFocusedViewFromFocusManagerLayout() {
        ViewParent parent = getParent();
        View target = null;
        while (true) {
            if (parent instanceof FocusManagerLayout) {
                break;
            }

            if (parent == null) {
                return target;
            }

            parent = parent.getParent();
        }

        if (parent instanceof FocusManagerLayout) {
            target = ((FocusManagerLayout) parent).getFocusedView();
        }
        return target;
    }

    private boolean isVerticalLayout() {
        return getOrientation() == LinearLayout.VERTICAL;
    }

    private boolean isHorizontalLayout() {
        return getOrientation() == LinearLayout.HORIZONTAL;
    }

    private boolean computeLeftDistance(Rect focusRect, Rect visibleRect) {

        boolean isNeedScroll = true;

        // Center mode aims the focus center at the visible center, e.g. focus center 200, visible
        // centerX 500 and scrollX 100 give -300, which is clamped to -100 so scrollX never goes
        // below 0.
        switch (mScrollMode) {
        case SCROLL_MODE_CENTER:
            int focusCenter = focusRect.left + focusRect.width() / 2;
            mScrollDistance = focusCenter
                    - visibleRect.centerX();
            if (getScrollX() + mScrollDistance < 0) {
                mScrollDistance = -getScrollX();
            }

            // A left move only ever scrolls left, so a zero or rightward result is discarded and
            // the distance is reset.
            if (mScrollDistance >= 0) {
                isNeedScroll = false;
                mScrollDistance = 0;
            }

            break;
        case SCROLL_MODE_CONTENT:
            // Content mode scrolls only when the target's left edge sits closer than
            // mPreviewLeftLength to the visible left edge, e.g. left 320, scrollX 300 and preview
            // 50 give 20 < 50, so the distance is -30.
            if (focusRect.left - getScrollX() < mPreviewLeftLength) {
                mScrollDistance = focusRect.left - getScrollX() - mPreviewLeftLength;

                // left edge of the scrolling visible area(first visible item
                // left position in that items) is out of the list's left edge

                if (Math.abs(mScrollDistance) > getScrollX()) {
                    mScrollDistance = -getScrollX();
                }

            } else {
                isNeedScroll = false;
            }
            break;
        default:
            isNeedScroll = false;
            break;
        }

        return isNeedScroll;

    }

    private boolean computeRightDistance(Rect focusRect, Rect visibleRect) {
        boolean isNeedScroll = true;

        int rightEdge = getRightEdge();
        int visibleCenterX = visibleRect.centerX();
        int screenWidth = visibleRect.width();

        switch (mScrollMode) {
        case SCROLL_MODE_CENTER:
            int focusCenter = focusRect.left + focusRect.width() / 2;
            mScrollDistance = focusCenter
                    - visibleCenterX;

            // Trims the distance so the visible area's right end does not pass getRightEdge, e.g.
            // a right edge of 1080 with scrollX 0, width 1000 and distance 200 gives a virtual
            // right of 1200, so the distance drops to 80.
            if (!mScrollIngoreEdge) {
                int virtualRight = getScrollX() + mScrollDistance + screenWidth;

                if (virtualRight > rightEdge) {
                    mScrollDistance = mScrollDistance - (virtualRight - rightEdge);
                }
            }

            // A right move only scrolls right; a result of zero or less, for instance after the
            // edge trim, reports no scroll.
            if (mScrollDistance <= 0) {
                isNeedScroll = false;
            }

            break;
        case SCROLL_MODE_CONTENT:
            // Scrolls only when the target's right edge plus preview passes the visible width,
            // e.g. right 1100, preview 40, scrollX 0 and width 1000 give a distance of 140, which
            // the edge check below may shrink.
            if (focusRect.right + mPreviewRightLength - getScrollX() > screenWidth) {
                mScrollDistance = focusRect.right + mPreviewRightLength - getScrollX() - screenWidth;

                if (!mScrollIngoreEdge) {
                    // right edge of the scrolling visible area(last visible item
                    // right position in that items) is out of the list's right edge
                    if (mScrollDistance + getScrollX() + screenWidth > rightEdge) {
                        mScrollDistance = rightEdge - (getScrollX() + screenWidth);
                    }
                }

            } else {
                isNeedScroll = false;
            }
            break;
        default:
            isNeedScroll = false;
            break;
        }
        return isNeedScroll;
    }

    private boolean computeUpDistance(Rect focusRect, Rect visibleRect) {
        boolean isNeedScroll = true;

        int visibleCenterY = visibleRect.centerY();
        switch (mScrollMode) {
        case SCROLL_MODE_CENTER:
            int focusCenter = focusRect.top + focusRect.height() / 2;
            mScrollDistance = focusCenter
                    - visibleCenterY;

            // Mirrors computeLeftDistance on the Y axis: centers the target vertically and never
            // scrolls above 0.
            if (getScrollY() + mScrollDistance < 0) {
                mScrollDistance = -getScrollY();
            }

            if (mScrollDistance >= 0) {
                isNeedScroll = false;
                mScrollDistance = 0;
            }

            break;
        case SCROLL_MODE_CONTENT:
            // Scrolls up only when the target's top is within mPreviewTopLength of the visible
            // top; the clamp below stops the scroll at 0.
            if (focusRect.top - getScrollY() < mPreviewTopLength) {
                mScrollDistance = focusRect.top - getScrollY() - mPreviewTopLength;

                // top edge of the scrolling visible area(first visible item
                // top position in that items) is out of the list's top edge

                if (Math.abs(mScrollDistance) > getScrollY()) {
                    mScrollDistance = -getScrollY();
                }

            } else {
                isNeedScroll = false;
            }
            break;
        default:
            isNeedScroll = false;
            break;
        }

        return isNeedScroll;
    }

    private boolean computeDownDistance(Rect focusRect, Rect visibleRect) {
        boolean isNeedScroll = true;

        int bottomEdge = getBottomEdge();
        int visibleCenterY = visibleRect.centerY();
        int screenHeight = visibleRect.height();

        switch (mScrollMode) {
        case SCROLL_MODE_CENTER:
            int focusCenter = focusRect.top + focusRect.height() / 2;
            mScrollDistance = focusCenter
                    - visibleCenterY;

            // Same end-of-content trim as computeRightDistance, measured against the last child's
            // bottom plus its bottom margin.
            if (!mScrollIngoreEdge) {
                int virtualBottom = getScrollY() + mScrollDistance + screenHeight;

                if (virtualBottom > bottomEdge) {
                    mScrollDistance = mScrollDistance - (virtualBottom - bottomEdge);
                }

            }

            if (mScrollDistance <= 0) {
                isNeedScroll = false;
            }

            break;
        case SCROLL_MODE_CONTENT:
            // Scrolls down by the amount the target's bottom plus preview overflows the visible
            // height, e.g. bottom 900, preview 60, scrollY 0 and height 800 give 160.
            if (focusRect.bottom + mPreviewBottomLength - getScrollY() > screenHeight) {
                mScrollDistance = focusRect.bottom + mPreviewBottomLength - getScrollY()
                        - screenHeight;

                if (!mScrollIngoreEdge) {
                    // bottom edge of the scrolling visible area(last visible item
                    // bottom position in that items) is out of the list's bottom edge

                    if (mScrollDistance + getScrollY() + screenHeight > bottomEdge) {
                        mScrollDistance = bottomEdge - (getScrollY() + screenHeight);
                    }
                }

            } else {
                isNeedScroll = false;
            }
            break;
        default:
            isNeedScroll = false;
            break;
        }
        return isNeedScroll;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset returns true while the animation runs; each frame applies the new
        // position and invalidates to schedule the next call.
        if (mScroller.computeScrollOffset()) {
            int currX = mScroller.getCurrX();
            int currY = mScroller.getCurrY();

            mFrame++;

            Log.d(TAG, "stepsY =>" + (mScrollY - currY));
            Log.d(TAG, "stepsX =>" + (mScrollX - currX));

            mScrollX = currX;
            mScrollY = currY;

            scrollTo(mScrollX, mScrollY);
            invalidate();
        } else {
            Log.d(TAG, "mFrame =>" + mFrame);
            mFrame = 0;
        }
    }

    @Override
    public Rect getItemRect() {

        Rect rect = new Rect();
        getDrawingRect(rect);

        return rect;
    }

    @Override
    public Rect getPaddingRect() {

        Rect rect = new Rect();

        return rect;
    }

    @Override
    public boolean canInside() {
        return true;
    }

    @Override
    public boolean isScrolling() {
        return !this.mScroller.isFinished();
    }

    /**
     * The resulting rect is in this layout's content coordinates, so the compute methods subtract
     * getScrollX/getScrollY themselves to get on-screen positions.
     */
    private Rect offsetChildRectToMyCoords(View child) {
        Rect childRect = new Rect();
        child.getDrawingRect(childRect);
        offsetDescendantRectToMyCoords(child, childRect);
        return childRect;
    }

    public void setScrollIngoreEdge(boolean ingoreEdge) {
        this.mScrollIngoreEdge = ingoreEdge;
    }

    @Override
    public FocusParams getFocusParams() {
        return null;
    }

    @Override
    public void onDrawFadeOutAnimation(int currFrame, int totalFrames) {
    }

    @Override
    public void onDrawFadeInAnimation(int currFrame, int totalFrames) {
    }

    @Override
    public void drawBeforeFocus(Canvas canvas) {
    }

    @Override
    public void drawAfterFocus(Canvas canvas) {
    }

    @Override
    public boolean hasChildOverlappingRendering() {
        return mHasChildOverlappingRendering;
    }

    public void setHasChildOverlappingRendering(boolean overlappingRendering) {
        mHasChildOverlappingRendering = overlappingRendering;
        if (mHasChildOverlappingRendering) {
            setChildrenDrawingOrderEnabled(true);
        } else {
            setChildrenDrawingOrderEnabled(false);
        }
    }

    public void setDrawFocusAboveContent(boolean focusAboveContent) {
        mDrawFocusAboveContent = focusAboveContent;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {

        View focusedChild = getFocusedChild();
        if (focusedChild == null) {
            return super.getChildDrawingOrder(childCount, i);
        } else {
            int result = indexOfChild(getFocusedChild());
            if (i < result)
                result = i;
            else if (i < childCount - 1) {
                result = i + 1;
            }

            if (DBG) {
                Log.d(TAG, "order is =>" + result);
            }

            return result;
        }
    }

    @Override
    public void postDrawerAndItem(FocusDrawer drawer, FocusItem item) {
        this.mFocusDrawer = drawer;
        this.mFocusItem = item;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, then the overlay, then the frame when it belongs above the content.
        super.dispatchDraw(canvas);
        drawOverlayIfNeeded(canvas);
        if (mDrawFocusAboveContent) {
            drawFrame(canvas);
        }

        if (DBG) {
            Log.d(TAG, "dispatchDraw");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When the frame belongs below the content it is drawn here, before this view's own
        // content and before dispatchDraw draws the children.
        if (!mDrawFocusAboveContent) {
            drawFrame(canvas);
        }
        super.onDraw(canvas);
    }

    private void drawFrame(Canvas canvas) {
        if (mFocusDrawer != null && mFocusItem != null) {
            mFocusDrawer.drawFrame(canvas, mFocusItem);
        }
    }

    /**
     * Without a FocusItem the drawing rect is filled with the overlay color, square when the
     * radius is 0 and rounded otherwise; with one, the FocusDrawer draws the overlay instead.
     */
    private void drawOverlayIfNeeded(Canvas canvas) {
        if (mOverlayColor != Color.TRANSPARENT) {
            canvas.save();
            Rect r = getItemRect();
            RectF rectF = new RectF(r);
            if (mFocusItem == null) {
                mPaint.setColor(mOverlayColor);
                if (mRoundedCornerRadius == 0) {
                    canvas.drawRect(rectF, mPaint);
                } else {
                    canvas.drawRoundRect(rectF, mRoundedCornerRadius, mRoundedCornerRadius, mPaint);
                }
            } else {
                mFocusDrawer.drawOverlay(canvas, mFocusItem, mOverlayColor,
                        mRoundedCornerRadius, mRoundedCornerRadius);
            }
            canvas.restore();
        }
    }
}
