/*
 * A TextView that takes part in the same focus system: it reports its drawing rect, focus padding
 * and focus params, and draws the frame and overlay with the drawer and item posted through
 * postDrawerAndItem. When it gains focus, it invalidates its nearest FocusListener ancestor if
 * that ancestor uses overlapping child order, so the focused child is redrawn on top. isScrolling
 * defers to the nearest FocusListener ancestor below any FocusManagerLayout, such as a
 * FocusScrollLinearLayout, so callers can tell whether the container is still animating.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.telvino.lib.uisdk.focus.FocusDrawListener;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusListener;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.drawer.FocusDrawer;

public class FocusTextView extends TextView implements FocusListener, FocusDrawListener {

    private static final String TAG = "TextView";
    private static final boolean DBG = false;

    /**
     * Returned by getPaddingRect; the four-int setter writes into whichever Rect is currently
     * stored, including one passed to setFocusPadding(Rect).
     */
    protected Rect mFocusPadding = new Rect();
    protected FocusParams mFocusParams = null;

    protected int mRoundedCornerRadius;
    protected int mOverlayColor = Color.TRANSPARENT;
    private Paint mPaint;
    private FocusDrawer mFocusDrawer;
    private FocusItem mFocusItem;
    private boolean mDrawFocusAboveContent = true;

    public FocusTextView(Context context) {
        super(context);
        init();
    }

    public FocusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // Keeps onDraw running for this view so the frame can be drawn below the text.
        setWillNotDraw(false);

        mPaint = new Paint();

    }

    @Override
    public Rect getItemRect() {

        Rect rect = new Rect();

        getDrawingRect(rect);

        return rect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);// 把请求传递下去，取得绘制范围
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Only gaining focus triggers the redraw; the search stops at the first FocusListener
        // ancestor, and nothing happens if that ancestor is not also a FocusDrawListener.
        if (gainFocus) {
            ViewParent parent = getParent();

            while (true) {
                if (parent == null || parent instanceof FocusListener) {
                    break;
                }
                parent = parent.getParent();
            }

            if (parent != null) {
                if (parent instanceof FocusDrawListener) {
                    FocusDrawListener drawListener = (FocusDrawListener) parent;
                    if (drawListener.hasChildOverlappingRendering()) {
                        // The cast assumes every FocusDrawListener ancestor is a View;
                        // invalidating it makes its child drawing order run again with this view
                        // now focused.
                        View parentView = (View) parent;
                        parentView.invalidate();
                    }
                }
            }
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The frame is drawn before the overlay here, so a non-transparent overlay tints over the
        // frame when the frame sits above the content.
        super.dispatchDraw(canvas);
        if (mDrawFocusAboveContent) {
            drawFrame(canvas);
        }

        drawOverlayIfNeeded(canvas);
    }

    private void drawOverlayIfNeeded(Canvas canvas) {
        if (mOverlayColor != Color.TRANSPARENT) {
            canvas.save();
            Rect r = getItemRect();
            RectF rectF = new RectF(r);
            // Same overlay rule as the layout: a plain fill when no FocusItem is posted, otherwise
            // delegated to the FocusDrawer.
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

    @Override
    public Rect getPaddingRect() {
        return mFocusPadding;
    }

    public void setFocusPadding(Rect padding) {
        mFocusPadding = padding;
    }

    public void setFocusPadding(int left, int top, int right, int bottom) {
        mFocusPadding.left = left;
        mFocusPadding.top = top;
        mFocusPadding.right = right;
        mFocusPadding.bottom = bottom;
    }

    @Override
    public FocusParams getFocusParams() {
        return mFocusParams;
    }

    public void setFocusParams(FocusParams params) {
        this.mFocusParams = params;
    }

    @Override
    public void onDrawFadeOutAnimation(int currFrame, int totalFrames) {
    }

    @Override
    public void onDrawFadeInAnimation(int currFrame, int totalFrames) {
    }

    @Override
    public boolean hasChildOverlappingRendering() {
        return false;
    }

    @Override
    public void drawBeforeFocus(Canvas canvas) {
    }

    @Override
    public void drawAfterFocus(Canvas canvas) {
    }

    @Override
    public boolean canInside() {
        return true;
    }

    @Override
    public boolean isScrolling() {

        ViewParent parent = getParent();
        // A FocusManagerLayout found before any FocusListener means no scrolling container lies
        // between, so false is returned; otherwise the first FocusListener found answers.
        while (parent != null) {
            if (parent instanceof FocusManagerLayout) {
                return false;
            }
            if (parent instanceof FocusListener) {
                return ((FocusListener) parent).isScrolling();
            } else {
                parent = parent.getParent();
            }

        }
        return false;
    }

    public void setOverlayColor(@ColorInt int color) {
        this.mOverlayColor = color;
    }

    public void setOverlayRoundedConnerRadius(int px) {
        // Values of zero or below are ignored and keep the current radius.
        if (px > 0) {
            this.mRoundedCornerRadius = px;
        }
    }

    @Override
    public void postDrawerAndItem(FocusDrawer drawer, FocusItem item) {
        this.mFocusDrawer = drawer;
        this.mFocusItem = item;
    }

    public void setDrawFocusAboveContent(boolean focusAboveContent) {
        mDrawFocusAboveContent = focusAboveContent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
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

}
