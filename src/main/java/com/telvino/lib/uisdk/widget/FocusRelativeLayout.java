/*
 * A RelativeLayout that acts as one focus unit: it implements FocusListener for the manager's
 * search and FocusDrawListener for its draw hooks. After its children draw, it paints an optional
 * overlay tint and a focus frame through the FocusDrawer and FocusItem handed in by
 * postDrawerAndItem. The frame can instead be drawn beneath the content through onDraw. It can
 * also reorder child drawing so that the focused child is painted last. When it gains focus it
 * invalidates the nearest FocusListener ancestor that declares overlapping children.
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
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawListener;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusListener;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.drawer.FocusDrawer;

/**
 *
 * 实现了 {@link FocusDrawListener}，使得窗口被聚焦后 {@link FocusDrawListener#drawBeforeFocus(Canvas)} 和
 * {@link FocusDrawListener#drawAfterFocus(Canvas)} 方法被调用，从而能够在合适的层级进行绘制。
 *
 * 实现了 {@link FocusListener}，用户可以对即将聚焦的窗口做一些提前处理工作。
 *
 */
public class FocusRelativeLayout extends RelativeLayout implements FocusListener, FocusDrawListener {

    private static final String TAG = "FocusRelativeLayout";
    private static final boolean DBG = false;

    /**
     * 窗口距离边缘的距离（只决定画出来的焦点边框是否加大，但是遮罩层一定是以实际范围为标准）
     */
    protected Rect mFocusPadding = new Rect(17, 27, 17, 27);

    /**
     * 本窗口的特效参数，默认为null
     */
    protected FocusParams mFocusParams = null;

    /**
     * Zero means no overlay; drawOverlayIfNeeded skips all work in that case.
     */
    protected int mOverlayColor = 0;
    /**
     * Zero draws a plain rectangle. The setter ignores values of zero or below, so once it is set
     * a positive radius cannot return to zero through it.
     */
    protected int mRoundedCornerRadius;

    /**
     * mFocusItem and mFocusDrawer are set together by postDrawerAndItem; drawFrame draws nothing
     * until both are non-null.
     */
    protected FocusItem mFocusItem;

    // 为true时按焦点子View调整子View的绘制顺序
    private boolean mHasChildOverlappingRendering = false;

    /**
     * When true the frame is drawn in dispatchDraw after the children; when false it is drawn in
     * onDraw before them.
     */
    private boolean mDrawFocusAboveContent = true;

    private Paint mPaint;
    private FocusDrawer mFocusDrawer;

    /**
     * Reused by getItemRect, so each call overwrites and returns this same instance.
     */
    private Rect mDrawingRect = new Rect();

    public FocusRelativeLayout(Context context) {
        super(context);
        init();
    }

    public FocusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw unless this flag is cleared, and the below-content frame path in
        // onDraw depends on it.
        setWillNotDraw(false);

        mPaint = new Paint();
    }

    public void setOverlayColor(@ColorInt int overlayColor) {
        this.mOverlayColor = overlayColor;
    }

    public void setOverlayRoundedConnerRadius(int radius) {
        if (radius > 0) {
            mRoundedCornerRadius = radius;
        }
    }

    /**
     * 返回是否当前View有子View是超出绘制边界的，决定是否聚焦变大或缩小之后，是否出现边框截取不准的问题，
     * 此时View的子View就会被挡住，子View的焦点时必须手动向上传递，来重新绘制焦点，
     *
     * @return 是否当前View有子View位于View的边界之外，一般是指子View是大于自身的。默认为false。
     */
    @Override
    public boolean hasChildOverlappingRendering() {
        return mHasChildOverlappingRendering;
    }

    /**
     * 设置View是否有子View是超出绘制边界的，决定是否聚焦变大或缩小之后，是否出现截取不准的问题，
     * 此时View的子View就会被挡住，子View的焦点时必须手动向上传递，来重新绘制焦点，默认为false。
     *
     * @param hasChildOverlappingRendering 是否当前View有子View位于View的边界之外，一般是指子View是大于自身的。
     */
    public void setHasChildOverlappingRendering(boolean hasChildOverlappingRendering) {
        this.mHasChildOverlappingRendering = hasChildOverlappingRendering;
        if (mHasChildOverlappingRendering) {
            this.setChildrenDrawingOrderEnabled(true);
        } else {
            this.setChildrenDrawingOrderEnabled(false);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        // Draws the children in order but moves the focused child to the end. With 4 children and
        // focus at index 1, slots 0..3 map to 0, 2, 3, 1, so the other children keep their
        // relative order.
        View focusedChild = getFocusedChild();

        if (focusedChild == null) {
            return super.getChildDrawingOrder(childCount, index);
        } else {
            int focusIndex = indexOfChild(getFocusedChild());

            if (index < focusIndex) {
                return index;
            } else if (index < childCount - 1) {
                return index + 1;
            } else {
                // 焦点子View最后绘制
                return focusIndex;
            }
        }
    }

    @Override
    public Rect getItemRect() {
        getDrawingRect(mDrawingRect);
        return mDrawingRect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The order is children, then overlay, then frame, so the frame stays visible on top of
        // the tint.
        super.dispatchDraw(canvas);
        drawOverlayIfNeeded(canvas);
        if (mDrawFocusAboveContent) {
            drawFrame(canvas);
        }
    }

    private void drawOverlayIfNeeded(Canvas canvas) {
        if (mOverlayColor != 0) {
            canvas.save();

            Rect rect = getItemRect();

            RectF rectF = new RectF(rect);

            // Without a FocusItem the tint fills the local drawing rect directly. With one, the
            // FocusDrawer draws it using the same radius for x and y. save and restore keep canvas
            // state from leaking into later drawing.
            if (mFocusItem == null) {
                mPaint.setColor(mOverlayColor);
                if (mRoundedCornerRadius == 0) {
                    canvas.drawRect(rectF, mPaint);
                } else {
                    canvas.drawRoundRect(rectF, mRoundedCornerRadius, mRoundedCornerRadius, mPaint);
                }
            } else {
                mFocusDrawer.drawOverlay(
                        canvas,
                        mFocusItem,
                        mOverlayColor,
                        mRoundedCornerRadius,
                        mRoundedCornerRadius
                );
            }

            canvas.restore();
        }
    }

    /**
     * 获取窗口四边距离边界的大小
     * @return
     */
    @Override
    public Rect getPaddingRect() {
        return mFocusPadding;
    }

    /**
     * 设置窗口四边距离边界的大小
     * @param focusPadding
     */
    public void setFocusPadding(Rect focusPadding) {
        mFocusPadding = focusPadding;
    }

    /**
     * 设置窗口四边距离边界的大小
     * @param left 距离窗口边界左边的距离
     * @param top 距离窗口边界上边的距离
     * @param right 距离窗口边界右边的距离
     * @param bottom 距离窗口边界下边的距离
     */
    public void setFocusPadding(int left, int top, int right, int bottom) {
        mFocusPadding.left = left;
        mFocusPadding.top = top;
        mFocusPadding.right = right;
        mFocusPadding.bottom = bottom;
    }

    /**
     * @return 本窗口的特效参数
     */
    @Override
    public FocusParams getFocusParams() {
        return mFocusParams;
    }

    public void setFocusParams(FocusParams focusParams) {
        this.mFocusParams = focusParams;
    }

    @Override
    public void onDrawFadeOutAnimation(int frameIndex, int maxFrameCount) {

    }

    @Override
    public void onDrawFadeInAnimation(int frameIndex, int maxFrameCount) {

    }

    @Override
    public void drawBeforeFocus(Canvas canvas) {
    }

    @Override
    public void drawAfterFocus(Canvas canvas) {
    }

    /**
     * 可以在此判断是否能够进入窗口内部，比如View树的情况下，有些Relativelayout只是一个容器，
     * 是不至于不能在内部查找响应焦点元素的。如果存在嵌套关系，则都不再向外部搜索其他窗口，仅
     * 在canInside为true的窗口中进行聚焦。canInside默认为true，可以应对很多ViewGroup这种场景
     */
    @Override
    public boolean canInside() {
        // Returning true lets the manager search inside this layout for a deeper focus target;
        // returning false would make it treat this layout as a single leaf.
        return true;
    }

    @Override
    public boolean isScrolling() {
        // Walks up the parents and defers to the first FocusListener ancestor. The walk stops at a
        // FocusManagerLayout or at the top of the tree, and false is returned if no such ancestor
        // is met.
        ViewParent recursiveView = this.getParent();

        while (recursiveView != null) {
            if (recursiveView instanceof FocusManagerLayout) {
                break;
            } else if (recursiveView instanceof FocusListener) {
                return ((FocusListener) recursiveView).isScrolling();
            }

            recursiveView = recursiveView.getParent();
        }

        return false;
    }

    @Override
    public void postDrawerAndItem(FocusDrawer focusDrawable, FocusItem focusItem) {
        this.mFocusDrawer = focusDrawable;
        this.mFocusItem = focusItem;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // 找到最近的FocusListener父元素，通知其重绘焦点
        if (gainFocus) {
            // Only the nearest FocusListener ancestor is considered, and it is invalidated only if
            // it is also a FocusDrawListener reporting overlapping children, so its reordered
            // drawing brings this child to the front.
            ViewParent recursiveView = this.getParent();
            while (recursiveView != null) {
                if (recursiveView instanceof FocusListener) {
                    break;
                }
                recursiveView = recursiveView.getParent();
            }

            if (recursiveView != null && recursiveView instanceof FocusDrawListener) {
                FocusDrawListener focusDrawListener = (FocusDrawListener) recursiveView;
                if (focusDrawListener.hasChildOverlappingRendering()) {
                    ((View) recursiveView).invalidate();
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    public boolean isLayoutRequested() {
        return super.isLayoutRequested();
    }

    /**
     * 设置焦点是否画在内容之上，默认为true；为false时焦点在onDraw中先于内容绘制。
     * @param drawFocusAboveContent
     */
    public void setDrawFocusAboveContent(boolean drawFocusAboveContent) {
        mDrawFocusAboveContent = drawFocusAboveContent;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This path runs only when the frame is meant to sit beneath the content; dispatchDraw
        // handles the other case.
        if (!mDrawFocusAboveContent) {
            drawFrame(canvas);
        }
        super.onDraw(canvas);

    }

    /**
     * 绘制焦点边框
     *
     * @param canvas
     */
    private void drawFrame(Canvas canvas) {
        if (mFocusDrawer != null && mFocusItem != null) {
            mFocusDrawer.drawFrame(canvas, mFocusItem);
        }
    }

}
