/*
 * Holds per-item focus state: the listener that reports scrolling, the animation helper, an
 * optional focus drawable, a pivot point and the focused flag. Scale and alpha values are written
 * into the public fields from outside. The item does not calculate them itself.
 */
package com.telvino.lib.uisdk.focus;

import com.telvino.lib.uisdk.animation.AnimationHelper;

public class FocusItem {

    public FocusListener focusListener;
    private FocusDrawable focusDrawable;

    public AnimationHelper animationHelper;

    /**
     * A sentinel value, not a real coordinate; a pivot left at 10000 means no pivot was set.
     */
    public static final int NONE_PIVOTXY_NEEDED = 10000;

    public float pivotX = NONE_PIVOTXY_NEEDED, pivotY = NONE_PIVOTXY_NEEDED;

    // item的聚焦状态
    private boolean isFocused = false;

    // 以下三个参数（x,y和alpha）的动画值，由外部计算后传入到item内。
    public float scaleX;
    public float scaleY;
    public float focusFrameAlpha;

    /**
     * The listener must be non-null, because isScrolling calls it directly.
     */
    public FocusItem(FocusListener focusListener,
                     AnimationHelper animationHelper) {
        this.focusListener = focusListener;
        this.animationHelper = animationHelper;
    }


    public boolean isScrolling() {
        return focusListener.isScrolling();
    }

    public FocusDrawable getFocusDrawable() {
        return focusDrawable;
    }

    public void setFocusDrawable(FocusDrawable focusDrawable) {
        this.focusDrawable = focusDrawable;
    }

    public boolean isFocused() {
        return isFocused;
    }

    /**
     * Only records the flag; it does not change the scale or alpha fields.
     */
    public void setFocused(boolean isFocused) {
        this.isFocused = isFocused;
    }


}
