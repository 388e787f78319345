package com.telvino.lib.uisdk.focus;

import android.view.animation.Interpolator;

import com.telvino.lib.uisdk.Interpolator.CubicBezierInterpolator;

public class FocusParams {
	private float scaleX = 1;
	private float scaleY = 1;
	
	private float fromAlpha = 0;
	private float toAlpha = 1;
	
	private Interpolator fadeOutInterpolator = new CubicBezierInterpolator(0.48f, 0.46f, 0.59f, 1.0f);
	private Interpolator fadeInInterpolator = new CubicBezierInterpolator(0.53f, 0.33f, 0.35f, 0.97f);
	
	private FocusDrawable focusDrawable;
	private int totalFrame = -1;
	private int duration = -1;
	
	private float offsetX = 0;
	private float offsetY = 0;
	
	/**
	 * construction method.
	 */
	public FocusParams(float scaleX, float scaleY, float fromAlpha, float toAlpha, float offsetX, float offsetY,
			FocusDrawable focusDrawable){
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.focusDrawable = focusDrawable;
	}
	
	/**
	 * construction method.
	 */
	public FocusParams(float scaleX, float scaleY, float fromAlpha, float toAlpha, float offsetX, float offsetY,
			int totalFrame, int duration){
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.totalFrame = totalFrame;
		this.duration = duration;
	}
	
	/**
	 * construction method.
	 */
	public FocusParams(float scaleX, float scaleY, float fromAlpha, float toAlpha,
			int totalFrame, int duration, Interpolator fadeOutInterpolator, Interpolator fadeInInterpolator){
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
	 * construction method.
	 */
	public FocusParams(float scaleX, float scaleY, float fromAlpha, float toAlpha,
			FocusDrawable focusDrawable){
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
		this.focusDrawable = focusDrawable;
	}
	
	public FocusParams(float scaleX, float scaleY, float fromAlpha, float toAlpha,
			int totalFrame, int duration){
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
		this.totalFrame = totalFrame;
		this.duration = duration;
	}
	
	/**
	 * get scaleX value.
	 */
	public float getScaleX() {
		return scaleX;
	}
	
	/**
	 * set scaleX value.
	 */
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}
	
	/**
	 * get scaleY value.
	 */
	public float getScaleY() {
		return scaleY;
	}
	
	/**
	 * set scaleY value.
	 */
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
	
	/**
	 * get start opacity value.
	 */
	public float getFromAlpha() {
		return fromAlpha;
	}
	
	/**
	 * set start opacity value, range 0.0f ~ 1.0f.
	 */
	public void setFromAlpha(float fromAlpha) {
		this.fromAlpha = fromAlpha;
	}
	
	/**
	 * get end opacity value.
	 */
	public float getToAlpha() {
		return toAlpha;
	}
	
	/**
	 * set end opacity value, range 0.0f ~ 1.0f.
	 */
	public void setToAlpha(float toAlpha) {
		this.toAlpha = toAlpha;
	}
	
	/**
	 * get fadeOutInterpolator.
	 * @return fadeOutInterpolator
	 */
	
	public Interpolator getFadeOutInterpolator() {
		return fadeOutInterpolator;
	}
	
	/**
	 * set a Interpolator to control the animation for fadeOut.
	 */
	public void setFadeOutInterpolator(Interpolator fadeOutInterpolator) {
		this.fadeOutInterpolator = fadeOutInterpolator;
	}
	
	/**
	 * get fadeInInterpolator.
	 * @return fadeInInterpolator
	 */
	
	public Interpolator getFadeInInterpolator() {
		return fadeInInterpolator;
	}
	
	/**
	 * set a Interpolator to control the animation for fadeIn.
	 */
	public void setFadeInInterpolator(Interpolator fadeInInterpolator) {
		this.fadeInInterpolator = fadeInInterpolator;
	}

	/**
	 * get FocusDrawable
	 * @return return current set FocusDrawable, may be null, if you never set.
	 */
	public FocusDrawable getFocusDrawable() {
		return focusDrawable;
	}

	/**
	 * if you want to draw focus frame in different style, you can set
	 * different FocusDrawable.
	 * NOTE: Don't forget to control the opacity yourself.
	 * @param focusDrawable
	 */
	public void setFocusDrawable(FocusDrawable focusDrawable) {
		this.focusDrawable = focusDrawable;
	}

	public int getTotalFrame() {
		return totalFrame;
	}

	public void setTotalFrame(int totalFrame) {
		this.totalFrame = totalFrame;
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
