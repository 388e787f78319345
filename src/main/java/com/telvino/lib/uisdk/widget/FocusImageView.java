/*
 * An image view that can draw a focus frame and a colour overlay, with both delegated to a
 * FocusDrawer and FocusItem supplied through postDrawerAndItem. The frame is drawn either under
 * the image in onDraw or over it in dispatchDraw, depending on mDrawFocusAboveContent. The overlay
 * is always attempted last in dispatchDraw. On gaining focus, and in isScrolling, the view walks
 * up its parents to the nearest FocusListener and defers to it.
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
import android.widget.ImageView;

import com.telvino.lib.uisdk.focus.FocusDrawListener;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusListener;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.drawer.FocusDrawer;

public class FocusImageView extends ImageView implements FocusListener, FocusDrawListener {
  protected final String TAG = getClass().getSimpleName();
  protected static final boolean DBG = false;
  /**
   * Returned by getPaddingRect. The four-int setter changes the fields of whatever Rect is held
   * here, so a Rect passed to setFocusPadding(Rect) is itself modified by later calls.
   */
  private Rect mFocusPadding = new Rect(59, 99, 59, 99);
  private FocusDrawer mFocusDrawer;
  protected int mRoundedCornerRadius;
  protected FocusItem mFocusItem;
  private Paint mPaint;
  /**
   * Zero means no overlay, and drawOverlayIfNeeded skips all work. A fully transparent black
   * colour is also zero, so it cannot be requested.
   */
  protected int mOverlayColor = 0;
  protected FocusParams mFocusParams = null;
  private boolean mDrawFocusAboveContent = true;

  public FocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public FocusImageView(Context context) {
    super(context);
    init();
  }

  public FocusImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    // Clears the will-not-draw flag so the framework calls onDraw, where the frame may be drawn
    // beneath the image.
    setWillNotDraw(false);
    mPaint = new Paint();
  }

  public Rect getItemRect() {
    Rect rect = new Rect();
    getDrawingRect(rect);
    return rect;
  }

  public Rect getPaddingRect() {
    return mFocusPadding;
  }

  public void setFocusPadding(Rect rect) {
    mFocusPadding = rect;
  }

  public void setFocusPadding(int left, int top, int right, int bottom) {
    mFocusPadding.left = left;
    mFocusPadding.top = top;
    mFocusPadding.right = right;
    mFocusPadding.bottom = bottom;
  }

  public FocusParams getFocusParams() {
    return mFocusParams;
  }

  public void setFocusParams(FocusParams focusParams) {
    this.mFocusParams = focusParams;
  }

  @Override public void onDrawFadeOutAnimation(int currentValue, int maxValue) {

  }

  @Override public void onDrawFadeInAnimation(int currentValue, int maxValue) {

  }

  public boolean hasChildOverlappingRendering() {
    return false;
  }

  public boolean dispatchKeyEvent(KeyEvent event) {
    return super.dispatchKeyEvent(event);
  }

  @Override protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    if (gainFocus) {
      ViewParent parent = getParent();
      // Stops at the first FocusListener ancestor, or at null when there is none.
      while (parent != null && !(parent instanceof FocusListener)) {
        parent = parent.getParent();
      }
      // The ancestor must also be a FocusDrawListener. It is cast to View to be invalidated, so it
      // must be a View.
      if (parent != null && parent instanceof FocusDrawListener) {
        FocusDrawListener focusDrawListener = (FocusDrawListener) parent;
        if (focusDrawListener.hasChildOverlappingRendering()) {
          ((View) parent).invalidate();
        }
      }
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  public boolean canInside() {
    return false;
  }

  public boolean isScrolling() {
    ViewParent parent = this.getParent();
    // Returns the answer of the first FocusListener found below the FocusManagerLayout. If the
    // FocusManagerLayout is reached first, the result is false without asking it.
    while (!(parent instanceof FocusManagerLayout)) {
      if (parent instanceof FocusListener) {
        return ((FocusListener) parent).isScrolling();
      }
      parent = parent.getParent();
    }
    return false;
  }

  public void setOverlayColor(@ColorInt int color) {
    mOverlayColor = color;
  }

  public void setOverlayRoundedConnerRadius(int radius) {
    // A zero or negative radius is ignored and the previous value kept. The initial 0 gives square
    // corners.
    if (radius > 0) {
      mRoundedCornerRadius = radius;
    }
  }

  public void setDrawFocusAboveContent(boolean drawFocusAboveContent) {
    mDrawFocusAboveContent = drawFocusAboveContent;
  }

  @Override public void drawBeforeFocus(Canvas canvas) {

  }

  @Override public void drawAfterFocus(Canvas canvas) {

  }

  @Override public void postDrawerAndItem(FocusDrawer drawer, FocusItem item) {
    // Until this is called, drawFrame does nothing and the overlay is painted with the view's own
    // paint.
    mFocusDrawer = drawer;
    mFocusItem = item;
  }


  private void drawFrame(Canvas canvas) {
    if (mFocusDrawer != null && mFocusItem != null) {
      mFocusDrawer.drawFrame(canvas, mFocusItem);
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    // Exactly one of this branch and the one in dispatchDraw draws the frame, so it never appears
    // twice.
    if (!mDrawFocusAboveContent) {
      drawFrame(canvas);
    }
    super.onDraw(canvas);
  }

  @Override protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (mDrawFocusAboveContent)  {
      drawFrame(canvas);
    }
    drawOverlayIfNeeded(canvas);
  }

  private void drawOverlayIfNeeded(Canvas canvas) {
    if (mOverlayColor != 0) {
      // Saving and restoring keeps any canvas changes made while drawing the overlay from leaking
      // into later drawing.
      canvas.save();
      Rect src = this.getItemRect();
      RectF rectF = new RectF(src);
      // With no focus item, the overlay fills the drawing rect with rounded corners when a radius
      // is set. Otherwise the drawer paints it using the same colour and radius for both corner
      // axes.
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
