/*
 * Holds the settings for a focus animation: the target scale, the alpha range, the frame count,
 * the duration, an x/y offset and separate fade-in and fade-out interpolators. Each constructor
 * fills in a subset of these values and leaves the rest at the field defaults. Constructors
 * without interpolator parameters build two fixed cubic Bezier curves, and constructors with them
 * store the given ones unchanged. Every value can be replaced later through its setter, and no
 * setter validates its input.
 */
package com.telvino.lib.uisdk.focus;

import android.view.animation.Interpolator;

import com.telvino.lib.uisdk.Interpolator.CubicBezierInterpolator;

public class FocusAnimationSetter {
    /**
     * 聚焦之后焦点框/View的缩放，
     */
    private float scaleX = 1.1f;
    /**
     * The vertical scale defaults to the same 1.1 as the horizontal scale, so the default scale is
     * uniform.
     */
    private float scaleY = 1.1f;

    /**
     * By default the alpha range runs from fully transparent (0) to fully opaque (1).
     */
    private float fromAlpha = 0;
    private float toAlpha = 1.0f;

    private Interpolator fadeOutInterpolator;
    private Interpolator fadeInInterpolator;

    /**
     * Default frame count and duration, used when a caller relies on the no-argument constructor.
     */
    private int totalFrame = 12;
    private int duration = 200;

    /**
     * The offset defaults to zero, which means no shift unless a constructor or setter provides
     * one.
     */
    private float offsetX = 0;
    private float offsetY = 0;

    public FocusAnimationSetter() {
        // These default curves match the ones built in the two constructors below that take no
        // interpolators.
        fadeOutInterpolator = new CubicBezierInterpolator(.48f, .46f, .59f, 1f);
        fadeInInterpolator = new CubicBezierInterpolator(.53f, .33f, .35f, .97f);
    }

    /**
     * Sets frames, duration, scale and alpha, keeps the default curves, and leaves the offsets at
     * zero.
     */
    public FocusAnimationSetter(int totalFrame, int duration, float scaleX,
                                float scaleY, float fromAlpha, float toAlpha) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;

        this.totalFrame = totalFrame;
        this.duration = duration;

        fadeOutInterpolator = new CubicBezierInterpolator(.48f, .46f, .59f, 1f);
        fadeInInterpolator = new CubicBezierInterpolator(.53f, .33f, .35f, .97f);

    }

    /**
     * Same as the previous constructor, but also stores an x/y offset.
     */
    public FocusAnimationSetter(int totalFrame, int duration, float scaleX,
                                float scaleY, float fromAlpha, float toAlpha, float offsetX, float offsetY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;

        this.totalFrame = totalFrame;
        this.duration = duration;

        fadeOutInterpolator = new CubicBezierInterpolator(.48f, .46f, .59f, 1f);
        fadeInInterpolator = new CubicBezierInterpolator(.53f, .33f, .35f, .97f);

        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }


    /**
     * Takes the interpolators as given, so a null argument stays null here, and the offsets stay
     * at zero.
     */
    public FocusAnimationSetter(int totalFrame, int duration, float scaleX,
                                float scaleY, float fromAlpha, float toAlpha, Interpolator fadeOutInterpolator,
                                Interpolator fadeInInterpolator) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;

        this.fadeOutInterpolator = fadeOutInterpolator;
        this.fadeInInterpolator = fadeInInterpolator;

        this.totalFrame = totalFrame;
        this.duration = duration;

    }

    /**
     * Sets every field, including the offsets and both interpolators.
     */
    public FocusAnimationSetter(int totalFrame, int duration, float scaleX,
                                float scaleY, float fromAlpha, float toAlpha,float offsetX, float offsetY,
                                Interpolator fadeOutInterpolator, Interpolator fadeInInterpolator) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;

        this.fadeOutInterpolator = fadeOutInterpolator;
        this.fadeInInterpolator = fadeInInterpolator;

        this.totalFrame = totalFrame;
        this.duration = duration;

        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getFromAlpha() {
        return fromAlpha;
    }

    public void setFromAlpha(float fromAlpha) {
        this.fromAlpha = fromAlpha;
    }

    public float getToAlpha() {
        return toAlpha;
    }

    public void setToAlpha(float toAlpha) {
        this.toAlpha = toAlpha;
    }

    public int getTotalFrame() {
        return totalFrame;
    }

    /**
     * The new value is stored as is, so zero or a negative count is accepted without a check.
     */
    public void setTotalFrame(int totalFrame) {
        this.totalFrame = totalFrame;
    }

    public Interpolator getFadeOutInterpolator() {
        return fadeOutInterpolator;
    }

    /**
     * Replaces the default curve, and a null value is stored without a check.
     */
    public void setFadeOutInterpolator(Interpolator fadeOutInterpolator) {
        this.fadeOutInterpolator = fadeOutInterpolator;
    }

    public Interpolator getFadeInInterpolator() {
        return fadeInInterpolator;
    }

    public void setFadeInInterpolator(Interpolator fadeInInterpolator) {
        this.fadeInInterpolator = fadeInInterpolator;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getOffsetX() {
        return offsetX;
    }

    /**
     * Only updates the stored value; anything that read the old offset keeps its copy.
     */
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
