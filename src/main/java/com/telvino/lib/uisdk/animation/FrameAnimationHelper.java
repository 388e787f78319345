/*
 * Drives an animation by frame count rather than time: each fade-in call moves one frame forward
 * and each fade-out call moves one back. The frame position becomes a 0..1 fraction, which goes
 * through the inherited interpolators, and the inherited finished flag is set at either end. Both
 * directions share one counter, so a fade-out continues from wherever fade-in stopped.
 */
package com.telvino.lib.uisdk.animation;

import android.view.animation.Interpolator;

public class FrameAnimationHelper extends AnimationHelper {


    private int mTotalFrame = -1;
    private int mCurrentFrame = 0;


    public FrameAnimationHelper(int frame,
                                Interpolator interpolator,
                                Interpolator fadeOutInterpolator) {
        super(frame, interpolator, fadeOutInterpolator);
        mTotalFrame = frame;
    }


    public float getFadeInInterpolation() {
        mCurrentFrame++;
        // With 12 frames, the third call gives t = 3/12 = 0.25.
        float t = (float) mCurrentFrame / mTotalFrame;
        if (mCurrentFrame >= mTotalFrame) {
            mFinished = true;
        }
        return mFadeInInterpolator.getInterpolation(t);
    }

    @Override
    public int getMaxValue() {
        return mTotalFrame;
    }

    @Override
    public int getCurrentValue() {
        return mCurrentFrame;
    }


    public float getFadeOutInterpolation() {
        mCurrentFrame--;
        // The fraction grows as the counter falls: with 12 frames, a counter of 9 gives (12 - 9) /
        // 12 = 0.25.
        float t = (float)(mTotalFrame-mCurrentFrame) / mTotalFrame;
        if (mCurrentFrame <=0) {
            mFinished = true;
        }
        return mFadeOutInterpolator.getInterpolation(t);
    }

}
