/*
 * Scales design pixels by screen width over 1920. init must run first, or sizes pass through
 * unchanged. A 960 px wide screen gives 0.5, so 45 becomes 22 after truncation.
 */
package com.alnofen.nhwc.util;

import android.content.Context;

/**
 * 布局按1920x1080的设计尺寸编写，按屏幕宽度换算成本机像素
 */
public class SizeUtil {
    private static final float DESIGN_WIDTH = 1920f;
    private static float sScale = 1f;

    public static void init(Context context) {
        sScale = context.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }

    public static int convertIn(int designSize) {
        return (int) (designSize * sScale);
    }
}
