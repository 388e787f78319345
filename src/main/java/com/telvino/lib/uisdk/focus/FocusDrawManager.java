/*
 * Picks and owns the drawer that paints focus frames inside a FocusManagerLayout, and gives each
 * newly focused listener its own animation helper. mPrivateFlags packs two choices: the low nibble
 * picks LeafDrawer (item) or DecorDrawer (parent), and the next nibble picks FrameAnimationHelper
 * (frame) or TimeAnimationHelper (time); it starts as item plus time. The mode setters rewrite one
 * nibble and swap in a drawer of the right class, re-applying the current FocusDrawable. The
 * layout calls draw once per frame, which paints the unfocus and focus phases, each optionally
 * held back for a set number of frames.
 */
package com.telvino.lib.uisdk.focus;

import android.graphics.Canvas;
import android.view.animation.Interpolator;

import com.telvino.lib.uisdk.animation.AnimationHelper;
import com.telvino.lib.uisdk.animation.FrameAnimationHelper;
import com.telvino.lib.uisdk.animation.TimeAnimationHelper;
import com.telvino.lib.uisdk.focus.drawer.DecorDrawer;
import com.telvino.lib.uisdk.focus.drawer.FocusDrawer;
import com.telvino.lib.uisdk.focus.drawer.LeafDrawer;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FocusDrawManager {
    public final String TAG = getClass().getSimpleName();
    public static final boolean DBG = false;
    private int mPrivateFlags = FLAG_DRAW_MODE_ITEM | FLAG_MODE_INTERPOLATED_TIME;

    /**
     * 画出聚焦
     */
    public static final int FLAG_DRAW_MODE_ITEM = 0x1;
    /**
     * 没有聚焦焦点移动时候采用，焦点将一直在容器上
     */
    public static final int FLAG_DRAW_MODE_PARENT = 0x2;
    /**
     * 那种模式
     */
    @DrawMode
    public static final int MOVE_MODE = 0x1;
    /**
     * 0 shares no bit with either draw flag, so passing it to setDrawMode clears the draw mode and
     * makes updateFocusDrawerIfNeeded throw.
     */
    public static final int FADE_IN_OUT_MODE = 0x0;
    /**
     * 绘制模式掩码,FLAG_DRAW_MODE_ITEM和FLAG_DRAW_MODE_PARENT二选一
     */
    private static final int FLAG_DRAW_MODE_MASK = 0x000F;

    /**
     * 聚焦动画根据帧数来做动画，将会有最精确的会当前帧数，但是如动画时间可能会随着帧率比较低的手机而慢
     */
    public static final int FLAG_MODE_INTERPOLATED_FRAME = 0x0010;

    /**
     * 将所有聚焦动画做成平均
     */
    public static final int FLAG_MODE_INTERPOLATED_TIME = 0x0020;

    /**
     * 专门用于fading动画聚焦框做差值,FLAG_MODE_INTERPOLATED_FRAME和FLAG_MODE_INTERPOLATED_TIME二选一
     */
    private static final int FLAG_MODE_INTERPOLATED_MASK = 0x00F0;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationMode {
    }

    /**
     * 聚焦布局实现类
     */
    public FocusManagerLayout mFocusManagerLayout;


    public FocusAnimationSetter mAnimationSetter;

    public FocusDrawer mFocusDrawer;

    public FocusDrawManager(FocusManagerLayout focusManagerLayout, FocusAnimationSetter setter) {
        mAnimationSetter = setter;
        mFocusManagerLayout = focusManagerLayout;
        init();
    }

    /**
     * With no draw bit set this falls back to LeafDrawer, whereas updateFocusDrawerIfNeeded throws
     * in that case.
     */
    private void init() {
        if ((mPrivateFlags & FLAG_DRAW_MODE_ITEM) != 0) {//聚焦框可以和聚焦的控件一起动
            mFocusDrawer = new LeafDrawer(mFocusManagerLayout, mAnimationSetter);
        } else if ((mPrivateFlags & FLAG_DRAW_MODE_PARENT) != 0) {//聚焦框会画在整个容器上
            mFocusDrawer = new DecorDrawer(mFocusManagerLayout, mAnimationSetter);
        } else {
            mFocusDrawer = new LeafDrawer(mFocusManagerLayout, mAnimationSetter);
        }
        // Only the three-argument constructor sets mFocusDrawable before calling init, so only it
        // gives the first drawer a drawable here.
        if (mFocusDrawable != null) {
            mFocusDrawer.setFocusDrawable(mFocusDrawable);
        }
    }

    public FocusDrawable mFocusDrawable;

    public FocusDrawManager(FocusManagerLayout focusManagerLayout,
                            FocusAnimationSetter setter, FocusDrawable drawable) {
        mAnimationSetter = setter;
        mFocusDrawable = drawable;
        mFocusManagerLayout = focusManagerLayout;
        init();
    }

    /**
     * 聚焦框延迟绘制的帧数
     */
    private int mFocusDelayedFrame = 0;

    /**
     * 释放聚焦的聚焦框延迟绘制的帧数
     */
    private int mUnFocusDelayedFrame = 0;

    /**
     * 设置聚焦框延迟绘制的帧数
     */
    public void setFocusDelayedFrame(int delayed) {
        this.mFocusDelayedFrame = delayed;
    }

    /**
     * 设置释放聚焦的聚焦框延迟绘制的帧数
     */
    public void setUnFocusDelayedFrame(int delayed) {
        this.mUnFocusDelayedFrame = delayed;
    }

    /**
     * 修改动画设置
     */
    public void setAnimationSetter(FocusAnimationSetter setter) {
        // The drawer is replaced first if the flags call for another class, so the new setter
        // reaches whichever drawer is current afterwards.
        updateFocusDrawerIfNeeded();
        this.mAnimationSetter = setter;
        mFocusDrawer.setAnimationSetter(setter);
    }


    public void setFocusDrawable(FocusDrawable drawable) {
        updateFocusDrawerIfNeeded();
        this.mFocusDrawable = drawable;
        mFocusDrawer.setFocusDrawable(drawable);
    }

    /**
     * 设置绘制聚焦框的模式
     */
    public void setDrawMode(@DrawMode int drawMode) {
        // Does nothing when the bit is already set. Example: flags 0x21 and setDrawMode(0x2) clear
        // the low nibble to 0x20, OR in 0x2 to get 0x22, and swap to a DecorDrawer.
        if ((mPrivateFlags & drawMode) == 0) {//以前没有设置
            mPrivateFlags &= ~FLAG_DRAW_MODE_MASK;
            mPrivateFlags |= drawMode;
            updateFocusDrawerIfNeeded();
        }
    }

    /**
     * 设置聚焦动画的插值模式
     */
    public void setInterpolatedAnimationMode(@AnimationMode int interpolatedMode) {
        // Only the flag changes; the drawer is kept, and the new mode applies to helpers built by
        // later prepareAnimationHelper calls.
        if ((mPrivateFlags & interpolatedMode) == 0) {//以前没有设置
            mPrivateFlags &= ~FLAG_MODE_INTERPOLATED_MASK;
            mPrivateFlags |= interpolatedMode;
        }
    }

    /**
     * 设置多个聚焦模式，按照掩码FLAG_DRAW_MODE_MASK和FLAG_MODE_INTERPOLATED_MASK将对应的模式设置
     */
    public void setFlags(int flags) {
        // A group is replaced only when flags has a bit in it, so setFlags(0x10) switches to frame
        // interpolation and keeps the draw mode; passing both draw bits (0x3) keeps both, and item
        // wins in updateFocusDrawerIfNeeded.
        if ((flags & FLAG_DRAW_MODE_MASK) != 0) {
            mPrivateFlags &= ~FLAG_DRAW_MODE_MASK;
            mPrivateFlags |= (flags & FLAG_DRAW_MODE_MASK);
        }
        if ((flags & FLAG_MODE_INTERPOLATED_MASK) != 0) {
            mPrivateFlags &= ~FLAG_MODE_INTERPOLATED_MASK;
            mPrivateFlags |= (flags & FLAG_MODE_INTERPOLATED_MASK);
        }
        updateFocusDrawerIfNeeded();
    }

    /**
     * 是否需要更新FocusDrawer，以便使用不同的Drawer启动不同的绘图模式
     */
    private void updateFocusDrawerIfNeeded() {
        if ((mPrivateFlags & FLAG_DRAW_MODE_ITEM) != 0) {
            // A new drawer is built only when the class changes, from just the layout and current
            // setter; nothing here copies items from the old drawer.
            if (!(mFocusDrawer instanceof LeafDrawer)) {
                mFocusDrawer = new LeafDrawer(mFocusManagerLayout, mAnimationSetter);
            }
        } else if ((mPrivateFlags & FLAG_DRAW_MODE_PARENT) != 0) {
            if (!(mFocusDrawer instanceof DecorDrawer)) {
                mFocusDrawer = new DecorDrawer(mFocusManagerLayout, mAnimationSetter);
            }
        } else {
            throw new IllegalArgumentException("can not support Draw Mode, now only support DRAW_MODE_ITEM and" +
                    "DRAW_MODE_PARENT");
        }
        if (mFocusDrawable != null) {
            mFocusDrawer.setFocusDrawable(mFocusDrawable);
        }
    }

    public void addFocusedViewListener(FocusListener listener) {
        // An item the drawer returns for this listener is reused with its existing helper; only
        // when none comes back and the listener is non-null is a fresh focused item built. A null
        // listener passes null to setFocusItem.
        FocusItem item = mFocusDrawer.getFocusListenerInUnFocusItems(listener);
        if (item == null && listener != null) {
            AnimationHelper helper = prepareAnimationHelper(listener);
            item = new FocusItem(listener, helper);
            item.setFocused(true);
        }
        mFocusDrawer.setFocusItem(item);
    }

    /**
     * 根据listener内的item参数设定不同的动画，允许每个item有自己的动画效果
     */
    private AnimationHelper prepareAnimationHelper(FocusListener focusListener) {
        AnimationHelper animationHelper;
        // 首先看参数中对动画设置了哪些独有属性
        FocusParams itemParams = focusListener.getFocusParams();
        Interpolator fadeInInterpolator = null;
        Interpolator fadeOutInterpolator = null;

        // Negative counts and null interpolators mean unset and fall back to mAnimationSetter,
        // while 0 counts as set: params duration -1 with a setter duration of 300 gives 300.
        int totalFrame = -1;
        int duration = -1;
        if (itemParams != null) {//设置了其一属性
            fadeInInterpolator = itemParams.getFadeInInterpolator();
            fadeOutInterpolator = itemParams.getFadeOutInterpolator();

            totalFrame = itemParams.getTotalFrame();
            duration = itemParams.getDuration();
        }
        // 如果每个item发现没有设置，就使用mAnimationSetter中的动画属性
        if (fadeInInterpolator == null) {
            fadeInInterpolator = mAnimationSetter.getFadeInInterpolator();
        }
        if (fadeOutInterpolator == null) {
            fadeOutInterpolator = mAnimationSetter.getFadeOutInterpolator();
        }
        if (totalFrame < 0) {
            totalFrame = mAnimationSetter.getTotalFrame();
        }
        if (duration < 0) {
            duration = mAnimationSetter.getDuration();
        }
        // 根据插值模式实例化动画
        if ((mPrivateFlags & FLAG_MODE_INTERPOLATED_FRAME) != 0) {
            // Frame mode is checked first, so it wins if both bits are set, and a frame helper is
            // also the fallback when neither is.
            animationHelper = new FrameAnimationHelper(totalFrame, fadeInInterpolator,
                    fadeOutInterpolator);
        } else if ((mPrivateFlags & FLAG_MODE_INTERPOLATED_TIME) != 0) {
            animationHelper = new TimeAnimationHelper(duration, fadeInInterpolator,
                    fadeOutInterpolator);
        } else {
            animationHelper = new FrameAnimationHelper(totalFrame, fadeInInterpolator,
                    fadeOutInterpolator);
        }
        return animationHelper;
    }

    /**
     * 判断是否需要刷新
     */
    private boolean needInvalidate() {
        return (mUnFocusDelayedFrame > 0 || mFocusDelayedFrame > 0);
    }

    /**
     * 将所需的聚焦框绘制出来
     */
    public void draw(Canvas canvas) {
        // 聚焦释放聚焦时候的聚焦框移动绘制
        if (mUnFocusDelayedFrame > 0) {
            // Each draw call uses up one frame of delay and skips that phase: with
            // mFocusDelayedFrame 2, the first two calls skip drawFocus and the third paints it.
            mUnFocusDelayedFrame--;
        } else {
            mFocusDrawer.drawUnFocus(canvas);
        }
        // 画出聚焦框被移动到某个item位置时候的聚焦框
        if (mFocusDelayedFrame > 0) {
            mFocusDelayedFrame--;
        } else {
            mFocusDrawer.drawFocus(canvas);
        }
        // Checked after the decrements, so the call that brings both counters to zero does not
        // itself request another frame.
        if (needInvalidate()) {
            mFocusManagerLayout.invalidate();
        }
    }
}
