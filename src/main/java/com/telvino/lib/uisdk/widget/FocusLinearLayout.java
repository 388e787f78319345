/*
 * A LinearLayout that draws a focus frame and an optional colour overlay using a FocusDrawer and
 * FocusItem handed in through postDrawerAndItem. Where the frame goes depends on
 * mDrawFocusAboveContent: onDraw paints it under the children, and dispatchDraw paints it after
 * the children and the overlay. The overlay covers the view's drawing rect. It is painted directly
 * until an item is posted, and after that it is passed to the drawer. When child overlap is
 * switched on, the focused child is drawn last so it sits above its siblings.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.telvino.lib.uisdk.focus.FocusDrawListener;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusListener;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.drawer.FocusDrawer;

public class FocusLinearLayout extends LinearLayout implements FocusListener, FocusDrawListener {
  private static final String TAG = "FocusLinearLayout";

  private static final boolean DBG = true;
  private FocusDrawer mFocusDrawer;
  private FocusItem mFocusItem;
  private boolean mHasChildOverlappingRendering = false;
  protected int mOverlayColor = 0;
  protected int mRoundedCornerRadius;
  private boolean mDrawFocusAboveContent = true;
  private Paint mPaint;

  public FocusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public FocusLinearLayout(Context context) {
    super(context);
    init();
  }

  public FocusLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    mPaint = new Paint();
    // A ViewGroup skips onDraw by default, so without this the frame meant to go beneath the
    // content would never be painted.
    setWillNotDraw(false);
  }

  /**
   * Climbs the parent chain to the nearest FocusManagerLayout and returns null if the root is
   * reached without finding one.
   */
  private View getFocusedViewFromFocusManagerLayout() {
    ViewParent parent = getParent();
    while (!(parent instanceof FocusManagerLayout)) {
      if (parent == null) return null;
      parent = parent.getParent();
    }
    return  parent instanceof FocusManagerLayout ? ((FocusManagerLayout)parent).getFocusedView() : null;
  }

  public boolean isVerticalLayout() {
    return getOrientation() == LinearLayout.VERTICAL;
  }

  public boolean isHorizontalLayout() {
    return getOrientation() == LinearLayout.HORIZONTAL;
  }

  @Override protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
  }

  @Override public Rect getItemRect() {
    Rect rect = new Rect();
    // The drawing rect is in this view's own coordinates and includes its scroll offset, so the
    // overlay follows scrolled content.
    getDrawingRect(rect);
    return rect;
  }

  @Override public Rect getPaddingRect() {
    // An empty rect means every padding edge is zero.
    Rect rect = new Rect();
    return rect;
  }

  @Override public FocusParams getFocusParams() {
    return null;
  }

  @Override public boolean canInside() {
    return true;
  }

  @Override public boolean isScrolling() {
    return false;
  }

  @Override public void onDrawFadeOutAnimation(int currentValue, int maxValue) {

  }

  @Override public void onDrawFadeInAnimation(int currentValue, int maxValue) {

  }

  @Override public void drawBeforeFocus(Canvas canvas) {

  }

  @Override public void drawAfterFocus(Canvas canvas) {

  }

  @Override public boolean hasChildOverlappingRendering() {
    return mHasChildOverlappingRendering;
  }

  public void setHasChildOverlappingRendering(boolean hasChildOverlappingRendering) {
    mHasChildOverlappingRendering = hasChildOverlappingRendering;
    if (mHasChildOverlappingRendering) {
      // Turning this on is what makes the framework call getChildDrawingOrder below.
      setChildrenDrawingOrderEnabled(true);
    } else {
      setChildrenDrawingOrderEnabled(false);
    }
  }

  public void setDrawFocusAboveContent(boolean drawFocusAboveContent) {
    mDrawFocusAboveContent = drawFocusAboveContent;
  }

  /**
   * Maps drawing position i to a child index so the focused child is drawn last and the others
   * keep their order. For example, with 4 children and focus on index 1, positions 0,1,2,3 map to
   * 0,2,3,1.
   */
  @Override protected int getChildDrawingOrder(int childCount, int i) {
    int order;
    View v = getFocusedChild();
    if ( v == null) {
      order = super.getChildDrawingOrder(childCount, i);
    } else {
      int num = indexOfChild(getFocusedChild());
      order = num;
      if (i < num) {
        order = i;
      } else if (i < childCount - 1) {
        order = i + 1;
      }

      if (DBG) {
        Log.d(TAG, "order is =>" + order);
      }
    }
    return order;
  }

  /**
   * Only the references are stored and no invalidate is requested, so the change shows up on the
   * next draw pass.
   */
  @Override public void postDrawerAndItem(FocusDrawer drawer, FocusItem item) {
    mFocusDrawer = drawer;
    mFocusItem = item;
  }

  @Override protected void onDraw(Canvas canvas) {
    if (!mDrawFocusAboveContent) {
      drawFrame(canvas);
    }
    super.onDraw(canvas);
  }

  public int getOverlayColor() {
    return mOverlayColor;
  }

  public void setOverlayColor(@ColorInt int color) {
    mOverlayColor = color;
  }

  /**
   * A radius of zero or less is ignored and the earlier value stays; zero, the initial value,
   * gives square corners.
   */
  public void setOverlayRoundedConnerRadius(int radius) {
    if (radius > 0) {
      mRoundedCornerRadius = radius;
    }
  }

  private void drawFrame(Canvas canvas) {
    // Nothing is drawn until both a drawer and an item have been posted.
    if (mFocusDrawer != null && mFocusItem != null) {
      mFocusDrawer.drawFrame(canvas, mFocusItem);
    }
  }

  @Override protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    drawOverlayIfNeeded(canvas);
    // The frame is drawn here, after the children and the overlay, so it ends up on top of both.
    if (mDrawFocusAboveContent)  {
      drawFrame(canvas);
    }
    if (DBG) {
      Log.d(TAG, "dispatchDraw");
    }
  }

  private void drawOverlayIfNeeded(Canvas canvas) {
    // A colour of 0, which is fully transparent, turns the overlay off.
    if (mOverlayColor != 0) {
      canvas.save();
      Rect src = this.getItemRect();
      RectF rectF = new RectF(src);
      // With no posted item the overlay is painted here with the shared Paint; once an item
      // exists, the shape is left to the drawer.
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
  }
}
