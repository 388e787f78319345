/*
 * Maps input t to 1 + (t - 1)^5, so motion starts fast and eases to rest at 1.
 */
package com.telvino.lib.uisdk.Interpolator;

import android.view.animation.Interpolator;

/**
 * 改插值器，实现动画慢慢变慢停下来的效果
 */


public  class ScrollInterpolator implements Interpolator {

    public ScrollInterpolator() {

    }

    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * t * t * t + 1;
    }

}
