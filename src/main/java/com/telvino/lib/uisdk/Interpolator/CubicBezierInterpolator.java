/*
 * Passes the control points straight to PathInterpolator, so it needs API 21 or later and adds no
 * behaviour of its own.
 */
package com.telvino.lib.uisdk.Interpolator;

import android.view.animation.PathInterpolator;

/**
 * 三次贝塞尔曲线插值器，起点(0,0)、终点(1,1)，控制点(x1,y1)、(x2,y2)
 */
public class CubicBezierInterpolator extends PathInterpolator {

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }
}
