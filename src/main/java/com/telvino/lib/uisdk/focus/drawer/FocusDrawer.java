package com.telvino.lib.uisdk.focus.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.telvino.lib.uisdk.animation.AnimationHelper;
import com.telvino.lib.uisdk.focus.FocusAnimationSetter;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusListener;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

import java.util.ArrayList;

/**
 * Keeps one focused item plus a queue of items still fading out. Subclasses decide whether the
 * frame is drawn on the layout canvas or handed to the item's view.
 */
public abstract class FocusDrawer {
	protected static final boolean DBG = false;
	
	/**
	 * Uses the runtime subclass name, so log lines show which drawer wrote them.
	 */
	protected String TAG = getClass().getSimpleName();
	//used to provide an Lock
	protected static Object mDrawLock = new Object();
	protected FocusDrawable mFocusDrawable;
	protected FocusManagerLayout mFocusManagerLayout;
	protected FocusAnimationSetter mAnimationSetter;
	protected FocusItem mFocusItem;
	/**
	 * Guarded by mDrawLock. That lock is static, so one lock is shared by every drawer instance.
	 */
	protected ArrayList<FocusItem> mUnFocusItems = new ArrayList<FocusItem>();
	protected Paint mPaint = new Paint();
	private RectF mRectF = new RectF();
	
	/**
	 * @param focusManagerLayout
	 */
	public FocusDrawer(FocusManagerLayout focusManagerLayout, FocusAnimationSetter animationSetter) {
        // This constructor checks no argument and leaves mFocusDrawable null. drawFrame then draws
        // only items that carry their own FocusDrawable.
        mAnimationSetter = animationSetter;
        mFocusManagerLayout = focusManagerLayout;
    }
	
	
	/**
	 * construction method.
	 */
	public FocusDrawer(FocusManagerLayout focusManagerLayout, FocusDrawable focusDrawable, FocusAnimationSetter animationSetter) {
		mAnimationSetter = animationSetter;
		mFocusManagerLayout = focusManagerLayout;
		mFocusDrawable = focusDrawable;
		
		// The fields are set first, then any null argument throws IllegalArgumentException.
		if(mAnimationSetter == null){
			throw new IllegalArgumentException("animationSetter can not be null!!!");
		}
		if(mFocusManagerLayout == null){
			throw new IllegalArgumentException("FocusManagerLayout can not be null!!!");
		}
		if(mFocusDrawable == null){
			throw new IllegalArgumentException("FocusDrawable can not be null!!!");
		}
	}
	
	/**
	 * set FocusDrawable
	 */
	public void setFocusDrawable(FocusDrawable focusDrawable){
		mFocusDrawable = focusDrawable;
	}
	
	/**
	 * set animationsetter
	 * @param animationSetter
	 */
	public void setAnimationSetter(FocusAnimationSetter animationSetter){
		mAnimationSetter = animationSetter;
	}
	
	/**
	 * remove current selected FocusItem out of queue.
	 * @param focusItem
	 */
	protected void removeUnFocusItem(FocusItem focusItem){
		synchronized(mDrawLock){
			mUnFocusItems.remove(focusItem);
		}
	}
	
	/**
	 * add current selected FocusItem to queue.
	 * @param focusItem
	 */
	protected void addUnFocusItem(FocusItem focusItem){
		synchronized(mDrawLock){
			mUnFocusItems.add(focusItem);
		}
	}
	/**
	 * set the focused FocusItem. the previously focused item, if its animation
	 * has started, is unfocused and moved to the unfocus queue.
	 * @param focusItem
	 */
	public void setFocusItem(FocusItem focusItem){
		//set current mFocusItem unSelected, to be sure, call FocusListene#setFocus(false).
		if(mFocusItem != null && mFocusItem.animationHelper.isStarted()){
			// The old item joins the fade-out queue only if its animation has started. An item
			// that was never drawn is dropped without a fade-out.
			mFocusItem.setFocused(false);
			//put the unselecedItem to the queue.
			addUnFocusItem(mFocusItem);
			//and force its animation to be disfinished.
			mFocusItem.animationHelper.forceFinished(true);
		}
		//after add the unFocusItem to unFocusList, then do the new focuslitem deal work.
		//at first, the current focusItem's animation should be stop.
		//so if the current focusItem's animationHelper is running, then call
		//animationHelper#forceFinish(true).
		if(focusItem != null && focusItem.animationHelper.isStarted()){
			// An item that already ran an animation is force-finished before it becomes the
			// focused item.
			focusItem.animationHelper.forceFinished(true);
		}
		//if the focusItem is not selected, then invoke its setFocus(true) method.
		if(focusItem != null && !focusItem.isFocused()){
			focusItem.setFocused(true);
		}
		// Null is accepted here; drawFocus then logs and draws nothing.
		mFocusItem = focusItem;
	}
	
	/**
	 * when draw focuslitem/ unfocusItem finished, post bundle is needed,
	 * implull FocusDrawListene#postDrawerAndItem method,
	 * @param focusItem
	 */
	protected void postDrawFrame(FocusItem focusItem){
		// The listener must not be null here. A View with willNotDraw set skips onDraw, so the
		// flag is cleared before invalidating to make sure the view draws the posted frame.
		FocusListener focusListener = focusItem.focusListener;
		focusListener.postDrawerAndItem(this, focusItem);
		//force the view which can not draw semething to draw.
		if(focusListener instanceof View){
			View view = (View)focusListener;
			if(view.willNotDraw()){
				view.setWillNotDraw(false);
			}
			view.invalidate();
		}
		
	}
	
	/**
	 * Drawer can begin to draw scale.
	 * when draw animation, drawer should invoke this method to draw scaling, which may want to enable
	 * a zoom effect
	 */
	protected void drawScale(View view, float scaleX, float scaleY, float pivotX, float pivotY){
		// A scale of zero or less means "leave as is". The prepare methods write -1 when the
		// target scale is 1 on both axes.
		if(scaleX > 0f) view.setScaleX(scaleX);
		if(scaleY > 0f) view.setScaleY(scaleY);
		if(pivotX != FocusItem.NONE_PIVOTXY_NEEDED){
			view.setPivotX(pivotX);
		}
		if(pivotY != FocusItem.NONE_PIVOTXY_NEEDED){
			view.setPivotY(pivotY);
		}
	}
	
	/**
	 * prepare UnFocused params.
	 */
	protected void prepareUnFocusParams(FocusItem focusItem){
		FocusListener focusListener = focusItem.focusListener;
		float scaleX, scaleY, fromAlpha, toAlpha;
		//default value from the mAnimationSetter.
		scaleX = mAnimationSetter.getScaleX();
		scaleY = mAnimationSetter.getScaleY();
		fromAlpha = mAnimationSetter.getFromAlpha();
		toAlpha = mAnimationSetter.getToAlpha();
		
		//get the currrent focusitem's animationHelper
		AnimationHelper animationHelper = focusItem.animationHelper;
		//get the FocusParams
		FocusParams focusParams = focusListener.getFocusParams();

		if(focusParams != null){
			scaleX = focusParams.getScaleX();
			scaleY = focusParams.getScaleY();
			fromAlpha = focusParams.getFromAlpha();
			toAlpha = focusParams.getToAlpha();
			
			FocusDrawable focusDrawable = focusParams.getFocusDrawable();
			if(focusDrawable != null){
				focusItem.setFocusDrawable(focusDrawable);
			}
		}
		
		// Fade-out runs the interpolation backwards. For example, with scaleX 1.1 and a fade-out
		// value of 0.25, scaleX = 1 + 0.1*0.75 = 1.075.
		float interpolation = 1-animationHelper.getFadeOutInterpolation();
		//compute scale.
		if(scaleX == 1 && scaleY == 1){
			//only scroll.
			focusItem.scaleX = -1f;
			focusItem.scaleY = -1f;
		}else{
			focusItem.scaleX = 1 + (scaleX-1)*interpolation;
			focusItem.scaleY = 1 + (scaleY-1)*interpolation;
		}
		
		//compute alpha
		if(focusItem.focusFrameAlpha >= 0){
			float alpha = (toAlpha - fromAlpha);
			focusItem.focusFrameAlpha = fromAlpha + alpha*(interpolation);
		}
	}
	
	/**
	 * prepare draw focused params
	 */
	protected void prepareFocusParams(FocusItem focusItem){
		FocusListener focusListener = focusItem.focusListener;
		float scaleX, scaleY, fromAlpha, toAlpha, offsetX, offsetY;
		//default value from the mAnimationSetter.
		scaleX = mAnimationSetter.getScaleX();
		scaleY = mAnimationSetter.getScaleY();
		fromAlpha = mAnimationSetter.getFromAlpha();
		toAlpha = mAnimationSetter.getToAlpha();
		offsetX = mAnimationSetter.getOffsetX();
		offsetY = mAnimationSetter.getOffsetY();
		
		// This rect may be null; the pivots then keep their previous values.
		Rect rect = focusListener.getItemRect();
		//the height of the item is h, and its scaleY = 1.05, then the increase 'h' = 0.05*h = a
		//suppose the pivotY is y, so the frome top to pivotY and the bottom to the pivotY have the same 
		//'a' height, so 'a' is 5%, pivotY must be (1-'a')*h
		float f = scaleY - 1;
		//get the currrent focusitem's animationHelper
		AnimationHelper animationHelper = focusItem.animationHelper;
		//get the FocusParams
		FocusParams focusParams = focusListener.getFocusParams();

		if(focusParams != null){
			scaleX = focusParams.getScaleX();
			scaleY = focusParams.getScaleY();
			// f must follow the scaleY from FocusParams, not the setter default, because the
			// pivots below divide by it.
			f = scaleY - 1;
			fromAlpha = focusParams.getFromAlpha();
			toAlpha = focusParams.getToAlpha();
			offsetX = focusParams.getOffsetX();
			offsetY = focusParams.getOffsetY();
			
			FocusDrawable focusDrawable = focusParams.getFocusDrawable();
			if(focusDrawable != null){
				focusItem.setFocusDrawable(focusDrawable);
			}
		}
		
		
		float interpolation = animationHelper.getFadeInInterpolation();
		//if scale = 1.05, than the interpolation value should be the max(1.05)
		//then the animation params begin to initialize.
		//compute scale.
		if(scaleX == 1 && scaleY == 1){
			//only scroll.
			focusItem.scaleX = -1f;
			focusItem.scaleY = -1f;
		}else{
			focusItem.scaleX = 1 + (scaleX-1)*(interpolation);
			focusItem.scaleY = 1 + (scaleY-1)*(interpolation);
		}
		
		//compute pivotY
		if(offsetY != 0 && f != 0){
			float y = offsetY/f;
			//suppose the focusItem's height is 200
			//if scaleY = 1.5
			//then f = 0.5
			//y = 0.5/0.5 = 1.0;
			//pivotY = 100 - 1.0 = 99.0
			if(rect != null){
				focusItem.pivotY = rect.height()/2f - y;
			}
		}
		
		//compute pivotX
		if(offsetX != 0 && f != 0){
			// pivotX also divides by f, which is derived from scaleY, not scaleX.
			float x = offsetX/f;
			if(rect != null){
				focusItem.pivotX = rect.width()/2f - x;
			}
		}
		
		//compute alpha
		if(focusItem.focusFrameAlpha >= 0){
			float alpha = (toAlpha - fromAlpha);
			focusItem.focusFrameAlpha = fromAlpha+ alpha*interpolation;
		}
	}
	
	/**
	 * draw FocusItem frame, but do not compute animation.
	 * @param canvas
	 */
	public void drawFrame(Canvas canvas, FocusItem focusItem){
		drawFrame(true, false, canvas, focusItem);
	}
	
	/**
	 * Canvas the target view, and draw overlay using the given color, must user alpha color, use targetRect supply draw area,
	 * rx and ry using to draw rounded corner.
	 * @param canvas out canvas
	 * @param focusItem target item
	 * @param color overlay color, must use alpha, can use {@link android.graphics.Color} create a alpha color
	 * @param radiusX horizontal radius
	 * @param radiusY vertical radius
	 */
	public void drawOverlay(Canvas canvas, FocusItem focusItem, int color, int radiusX, int radiusY){
		// The overlay fades as the frame appears. For example, color alpha 200 and focusFrameAlpha
		// 0.25 give 200*0.75 = 150. At focusFrameAlpha 1 the result is 0 and nothing is drawn.
		if(focusItem != null){
			//get focusItem's focusFrame's alpha value
			//total visitable alpha = 255
			//focuseItem's overlay may be full if it's alpha value is zero,
			//so the color alpha = 255*1(overlay max visibility) - 255*focusItemAlpha(visibility of overlay)
			float overlayAlpha = 1 - focusItem.focusFrameAlpha;
			//split alpha color
			int alpha = Color.alpha(color);
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color); 
			
			//the color can not be transparent
			alpha = (int)(alpha * overlayAlpha);
			if(alpha == 0) return;
			//create a new color
			int c = Color.argb(alpha, red, green, blue);
			//set to paint
			mPaint.setColor(c);
			
			//get focusItem's focusArea
			Rect rect = focusItem.focusListener.getItemRect();
			// mRectF is reused on every call. A null item rect gives an empty rectangle.
			transferRectToRectF(rect, mRectF);
			
			//begin to draw
			if(radiusX == 0 && radiusY == 0){
				canvas.drawRect(mRectF, mPaint);
			}else{
				canvas.drawRoundRect(mRectF, radiusX, radiusY, mPaint);
			}
			if(focusItem.isFocused()){
			}
		}
		
	}
	
	/**
	 * draw focus frame.
	 */
	public void drawFrame(boolean needInvalidate, boolean myCoords, Canvas canvas, FocusItem focusItem){
		//first, get animation params. pivotX, pivotY, scaleX, scaleY, alpha
		//scale params have been computed in drawFocus or drawUnFocus
		if(focusItem.focusFrameAlpha == 0){
			if(needInvalidate) mFocusManagerLayout.invalidate();
			return;
		}else{
			//attention, now the Item is relative to its parent
			//and you want to add is as the child of the focusManagerLayout
			//then you should invoke ParentView's offsetDescendantRectToMyCoords(child, 
			//rect) method.
			float scaleX = focusItem.scaleX;
			float scaleY = focusItem.scaleY;
			Rect bound = getFocusFrameRect(focusItem, mFocusManagerLayout, scaleX, scaleY, myCoords);
			
			//begin draw frame
			FocusDrawable focusDrawable = focusItem.getFocusDrawable();
			// The item's own drawable wins over the drawer default. With neither set, the method
			// returns without drawing or invalidating.
			if(focusDrawable == null){
				if(mFocusDrawable == null){
					return;
				}
				focusDrawable = mFocusDrawable;
			}
			focusDrawable.setBounds(bound);
			// Maps the 0..1 fraction to 0..255. For example, 0.5 gives 127 after truncation.
			focusDrawable.setAlpha((int)(focusItem.focusFrameAlpha*255));
			
			focusDrawable.draw(canvas);
			
			if(needInvalidate){
				// The dirty area is always computed in layout coordinates (myCoords true), which
				// is what invalidate(Rect) expects, whatever coordinates were used for drawing.
				Rect dirtyRect = getFocusFrameRect(focusItem, mFocusManagerLayout, scaleX, scaleY, true);
				mFocusManagerLayout.invalidate(dirtyRect);
			}
		}
	}

	/**
	 * Returns the item rect, grown by the scale and then by the padding rect. For example, width
	 * 100 with scaleX 1.1 gives offsetX = (int)(0.1*100/2) = 5 on each side. With myCoords false,
	 * the rect keeps the item's coordinates and is not scaled.
	 */
	protected Rect getFocusFrameRect(FocusItem focusItem, FocusManagerLayout focusManagerLayout, float scaleX, float scaleY, boolean myCoords){
		
		//get ItemRect
		Rect rect = focusItem.focusListener.getItemRect();
		Rect paddingRect = focusItem.focusListener.getPaddingRect();
		if(rect == null){
			throw new IllegalArgumentException("getItemRect can not return null!!!");
		}
		
		if(myCoords){
			// The cast needs focusListener to be a View that is a descendant of this layout.
			focusManagerLayout.offsetDescendantRectToMyCoords((View)focusItem.focusListener, rect);
			// A scale of zero or less, such as the -1 written for "no scale", skips the growth.
			if(scaleX > 0 && scaleY > 0){
				int width = rect.right-rect.left;
				int height = rect.bottom - rect.top;
				int offsetX = (int)((scaleX-1)*width/2);
				int offsetY = (int)((scaleY-1)*height/2);
				rect.left -= offsetX;
				rect.top -= offsetY;
				rect.right += offsetX;
				rect.bottom += offsetY;
			}
		}
		if(paddingRect != null){
			// Padding produces a new Rect. Without padding, the returned object is the one
			// getItemRect gave.
			rect = new Rect(rect.left - paddingRect.left, rect.top - paddingRect.top, rect.right + paddingRect.right, rect.bottom + paddingRect.bottom);
		}
		return rect;
	}
	
	private RectF transferRectToRectF(Rect srcRect, RectF oriRectF){
		if(oriRectF == null){
			oriRectF = new RectF();
		}else if(srcRect == null){
			oriRectF.left = oriRectF.top = oriRectF.right = oriRectF.bottom = 0;
		}else{
			oriRectF.left = srcRect.left;
			oriRectF.top = srcRect.top;
			oriRectF.right = srcRect.right;
			oriRectF.bottom = srcRect.bottom;
		}
		return oriRectF;
	}
	
	/**
	 * Takes over a fading item: the first queued item for this listener is removed from the queue
	 * and returned. Returns null for a null listener or no match.
	 */
	public FocusItem getFocusListenerInUnFocusItems(FocusListener focusListener){
		if(focusListener != null){
			for(int i=0; i<mUnFocusItems.size(); i++){
				FocusItem item = mUnFocusItems.get(i);
				if(item.focusListener == focusListener){
					removeUnFocusItem(item);
					return item;
				}
			}
		}
		return null;
	}
	
	///////////////Abstract method///////////////////////
	public abstract void drawUnFocus(Canvas canvas);
	public abstract void drawFocus(Canvas canvas);
}
