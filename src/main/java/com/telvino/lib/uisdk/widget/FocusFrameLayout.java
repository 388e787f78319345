/*
 * A FrameLayout that plays the same focus-framework roles as a focusable item. It exposes its
 * drawing rect, focus padding and FocusParams, draws a focus frame with the drawer and item given
 * by postDrawerAndItem, and can be entered. It can also paint a colour overlay, with optional
 * rounded corners, after its children and frame. When overlapping rendering is enabled, it draws
 * its focused child last so that child appears above its siblings. Gaining focus makes the nearest
 * focus-aware ancestor redraw when that ancestor reorders its own children.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.telvino.lib.uisdk.focus.FocusDrawListener;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusListener;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.drawer.FocusDrawer;

/**
 * FrameLayout,实现Focus特性
 */
public class FocusFrameLayout extends FrameLayout implements FocusListener, FocusDrawListener {
    protected static final boolean DBG = false;
    /**
     * Built from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected FocusParams mFocusParams = null;
    private boolean mHasChildOverlappingRendering = false;
    protected FocusItem mFocusItem;
    protected Rect mFocusPadding = new Rect();
    /**
     * A value of 0 (fully transparent) means no overlay; drawOverlayIfNeeded returns early on it.
     */
    protected int mOverlayColor = 0;
    private FocusDrawer mFocusDrawer;
    private Paint mPaint;

    /**
     * Corner radius for the overlay; 0 draws a square-cornered rectangle.
     */
    protected int mRoundedCornerRadius;

    public FocusFrameLayout(Context context) {
        super(context);
        init();
    }

    public FocusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        // Layouts skip onDraw by default; clearing willNotDraw lets onDraw draw the below-content
        // frame.
        setWillNotDraw(false);
        mPaint = new Paint();
    }

    @Override
    public Rect getItemRect() {
        Rect drawingRect = new Rect();
        getDrawingRect(drawingRect);
        return drawingRect;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // On gaining focus, the nearest FocusListener ancestor is found. If it also reorders
        // drawing for overlapping children, it is invalidated so the newly focused child moves to
        // the top on the next draw.
        if (gainFocus) {
            ViewParent parent = getParent();
            while (parent != null && !(parent instanceof FocusListener)) {
                parent = parent.getParent();
            }

            if (parent != null) {
                if (parent instanceof FocusDrawListener) {
                    FocusDrawListener listener = (FocusDrawListener) parent;
                    if (listener.hasChildOverlappingRendering()) {
                        View parentView = (View) parent;
                        parentView.invalidate();
                    }
                }
            }
        }
    }


    @Override
    public Rect getPaddingRect() {
        return mFocusPadding;
    }

    public void setFocusPadding(Rect padding) {
        // Keeps the caller's Rect itself, so the four-int setter then writes into that same
        // object.
        mFocusPadding = padding;
    }

    public void setFocusPadding(int left, int top, int right, int bottom) {
        mFocusPadding.left = left;
        mFocusPadding.top = top;
        mFocusPadding.right = right;
        mFocusPadding.bottom = bottom;
    }

    private boolean mDrawFocusAboveContent = true;

    public void setDrawFocusAboveContent(boolean drawFocusAboveContent) {
        mDrawFocusAboveContent = drawFocusAboveContent;
    }


    public void setFocusParams(FocusParams focusParams) {
        mFocusParams = focusParams;
    }

    @Override
    public FocusParams getFocusParams() {
        return mFocusParams;
    }

    @Override
    public void onDrawFadeOutAnimation(int currentValue, int maxValue) {
    }

    @Override
    public void onDrawFadeInAnimation(int currentValue, int maxValue) {
    }

    @Override
    public void drawBeforeFocus(Canvas canvas) {
    }

    @Override
    public void drawAfterFocus(Canvas canvas) {
    }

    public void setOverlayColor(@ColorInt int overlayColor) {
        mOverlayColor = overlayColor;
    }

    public void setOverlayRoundedConnerRadius(int radius) {
        if (radius > 0) {
            // Non-positive values are ignored, so once a radius is set this setter cannot reset it
            // to 0.
            mRoundedCornerRadius = radius;
        }
    }

    @Override
    public boolean hasChildOverlappingRendering() {
        return mHasChildOverlappingRendering;
    }

    public void setHasChildOverlappingRendering(boolean hasOverlapping) {
        mHasChildOverlappingRendering = hasOverlapping;
        if (mHasChildOverlappingRendering) {
            // getChildDrawingOrder is only consulted while children drawing order is enabled, so
            // this flag switches the focused-child-last ordering on and off.
            setChildrenDrawingOrderEnabled(true);
        } else {
            setChildrenDrawingOrderEnabled(false);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        View focusedChild = getFocusedChild();
        int result = 0;
        if (focusedChild == null) {
            result = super.getChildDrawingOrder(childCount, index);
        } else {
            // the focused child is drawn last, the ones after it shift one place forward
            int focusIndex = indexOfChild(getFocusedChild());
            // Example with 4 children and the focused one at index 1: draw slots 0, 1, 2 and 3 map
            // to children 0, 2, 3 and 1. The focused child is painted last and the others keep
            // their relative order.
            if (index < focusIndex) {
                result = index;
            } else if (index < childCount - 1) {
                result = index + 1;
            } else {
                result = focusIndex;
            }
        }
        return result;
    }

    @Override
    public boolean canInside() {
        return true;
    }

    @Override
    public boolean isScrolling() {
        ViewParent parent = getParent();
        // Stops at a FocusManagerLayout with false, and the first FocusListener ancestor before it
        // answers instead. At the top of the hierarchy getParent returns null, which fails the
        // instanceof test and ends the loop.
        while (parent != null && !(parent instanceof FocusManagerLayout)) {
            if (parent instanceof FocusListener) {
                return ((FocusListener) parent).isScrolling();
            } else {
                if (parent.getParent() instanceof ViewParent) {
                    parent = parent.getParent();
                } else {
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public void postDrawerAndItem(FocusDrawer drawer, FocusItem focusItem) {
        // Both must be set for drawFrame to draw and for drawOverlayIfNeeded to delegate the
        // overlay to the drawer.
        mFocusDrawer = drawer;
        mFocusItem = focusItem;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mDrawFocusAboveContent) {
            drawFrame(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The frame is drawn over the children when so configured, and the overlay comes last, so
        // it covers both children and frame.
        super.dispatchDraw(canvas);
        if (mDrawFocusAboveContent) {
            drawFrame(canvas);
        }
        drawOverlayIfNeeded(canvas);
    }

    private void drawOverlayIfNeeded(Canvas canvas) {
        if (mOverlayColor == 0) {
            return;
        }
        // save and restore keep any canvas changes made while painting the overlay out of later
        // drawing.
        canvas.save();
        Rect itemRect = getItemRect();
        RectF rectF = new RectF(itemRect);
        // Without a focus item, the overlay fills the whole drawing rect with mPaint. With one,
        // the drawer paints it, using the same radius for both corner axes.
        if (mFocusItem == null) {
            mPaint.setColor(mOverlayColor);
            if (mRoundedCornerRadius == 0) {
                canvas.drawRect(rectF, mPaint);
            } else {
                canvas.drawRoundRect(rectF, mRoundedCornerRadius, mRoundedCornerRadius, mPaint);
            }
        } else {
            mFocusDrawer.drawOverlay(canvas, mFocusItem, mOverlayColor, mRoundedCornerRadius, mRoundedCornerRadius);
        }
        canvas.restore();
    }

    private void drawFrame(Canvas canvas) {
        // Nothing is drawn until postDrawerAndItem has supplied both objects.
        if (mFocusDrawer != null && mFocusItem != null) {
            mFocusDrawer.drawFrame(canvas, mFocusItem);
        }
    }
}
