/*
 * Turns the milliseconds since startCompute into a reversible fade over a fixed duration. The
 * fade-in and fade-out getters scale elapsed time to a 0..1 fraction for their interpolator and
 * record how far they got in the shared cost fields, so a reversal part-way resumes from the
 * complementary point. mFadeIning records which getter ran last, and getCurrentValue branches on
 * it.
 */
package com.telvino.lib.uisdk.animation;

import android.view.animation.Interpolator;

public class TimeAnimationHelper extends AnimationHelper {

    private int mDuration = -1;
    private int mFadeInCostTime = 0;
    private int mFadeOutCostTime = 0;

    private boolean mFadeIning = true;
    /**
     * Precomputed so each frame multiplies instead of divides; a duration of 0 gives infinity
     * without an exception, and the getters then take their finished branch for any non-negative
     * elapsed time.
     */
    private float mDurationReciprocal;

    int mFrame = 0;

    /**
     * @param duration            animation duration in milliseconds
     * @param fadeInInterpolator
     * @param fadeOutInterpolator
     */
    public TimeAnimationHelper(int duration, Interpolator fadeInInterpolator,
                               Interpolator fadeOutInterpolator) {
        super(duration, fadeInInterpolator, fadeOutInterpolator);
        mDuration = duration;
        mDurationReciprocal = 1.0f / mDuration;
    }

    @Override
    public void forceFinished(boolean finished) {
        super.forceFinished(finished);
        mFrame = 0;//动画帧重置为0
    }


    @Override
    public float getFadeInInterpolation() {
        mFadeIning = true;
        int timePassed = timePassed();
        // After a partial fade-out, time is shifted so fade-in picks up from that point: with
        // duration 300 and mFadeOutCostTime 100, elapsed 0 becomes 200, so t is about 0.67.
        if (mFadeOutCostTime > 0) {
            timePassed += (mDuration - mFadeOutCostTime);
        }
        float value;
        if (timePassed < mDuration) {
            float t = timePassed * mDurationReciprocal;
            mFadeInCostTime = timePassed;
            value = mFadeInInterpolator.getInterpolation(t);

        } else {
            // mStarted stays true here, so a later startCompute keeps the old start time until
            // forceFinished resets it.
            mFinished = true;
            mFadeInCostTime = mDuration;
            value = 1;
        }
        return value;
    }

    @Override
    public int getMaxValue() {
        return mDuration;
    }

    @Override
    public int getCurrentValue() {
        int timePassed = timePassed();
        // While fading out after a fade-in, the value counts down: fade-in cost 200 and elapsed 50
        // give 150, then it holds at 0.
        if (mFadeInCostTime > 0 && !mFadeIning) {
            if (timePassed > mFadeInCostTime) {
                timePassed = 0;
            } else {
                timePassed = mFadeInCostTime - timePassed;
            }
        } else if (mFadeOutCostTime > 0 && mFadeIning) {
            if (timePassed > mFadeOutCostTime) {
                timePassed = mDuration;
            } else {
                timePassed = mDuration + timePassed - mFadeOutCostTime;
            }
        } else if (timePassed > mDuration) {
            timePassed = mDuration;
        }
        return timePassed;
    }


    public float getFadeOutInterpolation() {
        mFadeIning = false;
        // Offsets by the part of fade-in that did not run: after a full fade-in (cost 300 of 300)
        // fade-out starts at 0, and after a fade-in stopped at 200 it starts at 100.
        int timePassed = timePassed() + mDuration - mFadeInCostTime;
        float value;
        if (timePassed < mDuration) {
            float t = timePassed * mDurationReciprocal;
            mFadeOutCostTime = timePassed;
            value = mFadeOutInterpolator.getInterpolation(t);
        } else {
            mFinished = true;
            mFadeOutCostTime = mDuration;
            value = 1;
        }
        return value;
    }

}
