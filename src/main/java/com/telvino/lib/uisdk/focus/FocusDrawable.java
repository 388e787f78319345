/*
 * Wraps an Android Drawable that paints the focus frame, passing alpha, bounds and drawing
 * straight through to it. setAlpha also caches the value in mAlpha, because on KITKAT and earlier
 * getAlpha answers from that cache instead of from the drawable.
 */
package com.telvino.lib.uisdk.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * 由Drawable抽取出而来，使之变成一个更简单的类。
 */
public class FocusDrawable {
    public int mAlpha = 0;

    public Drawable mDrawable;

    public FocusDrawable(Context context, int resId) {
        if (context == null) {
            throw new IllegalArgumentException("The context can not be  null!!!");
        } else if (resId <= 0) {
            // Zero and negative ids are rejected before any resource lookup.
            throw new IllegalArgumentException("The resId must more than zero(0)!!!");
        }
        mDrawable = context.getResources().getDrawable(resId);
    }

    public FocusDrawable(Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("The drawable can not be  null!!!");
        }
        mDrawable = drawable;
    }

    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
        mAlpha = alpha;
    }

    public int getAlpha() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? mDrawable.getAlpha() : mAlpha;
    }

    public void setBounds(Rect bounds) {
        mDrawable.setBounds(bounds);
    }

    public Rect getBounds() {
        return mDrawable.getBounds();
    }

    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
    }


}
