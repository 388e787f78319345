/*
 * An EditText that takes part in the focus framework. It reports its drawing rectangle, focus
 * padding and FocusParams through FocusListener, and draws a focus frame with the FocusDrawer and
 * FocusItem handed in by postDrawerAndItem. mDrawFocusAboveContent chooses where the frame goes:
 * in onDraw before the text (below the content) or in dispatchDraw after it (above the content).
 * It reports canInside as true and hands the scrolling question to the nearest focus-aware
 * ancestor.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.EditText;

import com.telvino.lib.uisdk.focus.FocusDrawListener;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusListener;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.drawer.FocusDrawer;

/**
 * 焦点区域内的编辑框,由于EditText本身就可以获得焦点，因此可以将其设置成区域内可进入项，可进出。
 */
public class FocusEditText extends EditText implements FocusListener, FocusDrawListener {
    private static final String TAG = "TextView";
    private static final boolean DBG = false;
    protected Rect mFocusPadding = new Rect();
    protected FocusParams mFocusParams = null;
    private FocusDrawer mFocusDrawer;
    private FocusItem mFocusItem;
    private boolean mDrawFocusAboveContent = true;

    public FocusEditText(Context context) {
        super(context);
    }

    public FocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Views that set willNotDraw skip onDraw; clearing it keeps the below-content frame path
        // in onDraw running.
        setWillNotDraw(false);
    }

    @Override
    public Rect getItemRect() {
        // A new Rect is returned on each call, so callers may change it freely; getDrawingRect
        // includes the current scroll offset.
        Rect drawingRect = new Rect();
        getDrawingRect(drawingRect);
        return drawingRect;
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
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDrawFocusAboveContent) {
            drawFrame(canvas);
        }
    }

    public void setDrawFocusAboveContent(boolean drawFocusAboveContent) {
        mDrawFocusAboveContent = drawFocusAboveContent;
    }

    @Override
    public Rect getPaddingRect() {
        return mFocusPadding;
    }

    public void setFocusPadding(Rect padding) {
        // Stores the caller's Rect itself, so later changes to that object, and later calls to the
        // four-int setter, write through to it.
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

    public void setFocusParams(FocusParams focusParams) {
        mFocusParams = focusParams;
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

    @Override
    public boolean hasChildOverlappingRendering() {
        return false;
    }

    @Override
    public boolean canInside() {
        return true;
    }

    @Override
    public boolean isScrolling() {
        // Walks up the view tree. Reaching a FocusManagerLayout first ends the search with false;
        // otherwise the first FocusListener ancestor answers. With neither, the result is false.
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof FocusManagerLayout) {
                return false;
            } else if (parent instanceof FocusListener) {
                return ((FocusListener) parent).isScrolling();
            } else {
                parent = parent.getParent();
            }
        }

        return false;
    }

    @Override
    public void postDrawerAndItem(FocusDrawer drawer, FocusItem focusItem) {
        // Both must be non-null for drawFrame to draw anything; until then the frame is skipped.
        mFocusDrawer = drawer;
        mFocusItem = focusItem;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // When the frame goes below the content, it is drawn before super.onDraw so the text
        // paints over it.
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

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
