package com.telvino.lib.uisdk.animation;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public abstract class AnimationHelper {

    protected final String TAG = getClass().getSimpleName();

    protected long mStartTime = -1;
    protected Interpolator mFadeInInterpolator;
    protected Interpolator mFadeOutInterpolator;
    protected boolean mStarted = false;
    protected boolean mFinished = false;


    protected static final boolean DBG = false;

    /**
     * Create an AnimationHelper
     *
     * @param frameOrDuration     total frame or duration, depending on the subclass
     * @param fadeInInterpolator
     * @param fadeOutInterpolator
     */
    public AnimationHelper(int frameOrDuration, Interpolator fadeInInterpolator,
                           Interpolator fadeOutInterpolator) {
        mFadeInInterpolator = fadeInInterpolator;
        mFadeOutInterpolator = fadeOutInterpolator;
    }

    /**
     * Records the start time on the first call until the animation is finished.
     */
    public void startCompute() {
        if (!mStarted) {
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            mStarted = true;
            mFinished = false;
        }

    }


    public boolean isFinished() {
        return mFinished;

    }


    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Force the finished field to a particular value.
     *
     * @param finished The new finished value.
     */
    public void forceFinished(boolean finished) {
        mFinished = finished;
        mStarted = !finished;
    }


 public  abstract float getFadeOutInterpolation();

    public  abstract float getFadeInInterpolation();
    /**
     * Returns the maximum value of the animation.
     */
    public abstract int getMaxValue();

    /**
     * Returns the current value of the animation.
     */
    public abstract int getCurrentValue();


    /**
     * Returns how long the animation has been running.
     *
     * @return The elapsed time in milliseconds.
     */
    protected int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
    }


}
