/*
 * Drawing callbacks a focus component makes during its focus effect: fade steps given as a current
 * value out of a maximum, and hooks before and after the focus layer.
 */
package com.telvino.lib.uisdk.focus;

import android.graphics.Canvas;

/**
 * 焦点组件在焦点特效绘制过程中的回调
 */
public interface FocusDrawListener {

    void onDrawFadeOutAnimation(int currentValue, int maxValue);

    void onDrawFadeInAnimation(int currentValue, int maxValue);

    /**
     * @return true 子元素获得焦点时需要重绘本组件
     */
    boolean hasChildOverlappingRendering();

    void drawBeforeFocus(Canvas canvas);

    void drawAfterFocus(Canvas canvas);
}
