package com.telvino.lib.uisdk.focus.drawer;

import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.telvino.lib.uisdk.animation.AnimationHelper;
import com.telvino.lib.uisdk.focus.FocusAnimationSetter;
import com.telvino.lib.uisdk.focus.FocusDrawListener;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusListener;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

import java.util.ArrayList;

/**
 * Draws the focus frame itself onto the canvas passed in, in the FocusManagerLayout's coordinates,
 * rather than handing the item to its listener to draw.
 */
public class DecorDrawer extends FocusDrawer{
	

	public DecorDrawer(FocusManagerLayout focusManagerLayout, FocusAnimationSetter animationSetter) {
		super(focusManagerLayout, animationSetter);
	}
	
	public DecorDrawer(FocusManagerLayout focusManagerLayout, FocusDrawable focusDrawable, FocusAnimationSetter animationSetter) {
		super(focusManagerLayout, focusDrawable, animationSetter);
	}

	@Override
	public void drawUnFocus(Canvas canvas) {
		synchronized(mDrawLock){
		    ArrayList<FocusItem> recycleItems = new ArrayList<FocusItem>();
		    // The whole pass holds the static mDrawLock. Items whose fade-out has finished are
		    // collected first and removed after the loop, so the list is not changed while it is
		    // being indexed.
		    for(int i=0; i<mUnFocusItems.size(); i++){
			    FocusItem focusItem = mUnFocusItems.get(i);
			    FocusListener focusListener = focusItem.focusListener;
			    AnimationHelper animationHelper = focusItem.animationHelper;

			    if(!animationHelper.isStarted()){
				    animationHelper.startCompute();
			    }

			    // startCompute runs just before this check, so an item seen for the first time is
			    // drawn at least once in this pass.
			    if(!animationHelper.isFinished()){
				    //begin to draw fadeOut animation
				    //at first, check whether the focusListener has impletement FocusDrawListener
				    if(focusListener != null && focusListener instanceof FocusDrawListener){
				    	((FocusDrawListener)focusListener).onDrawFadeOutAnimation(animationHelper.getCurrentValue(), animationHelper.getMaxValue());
				    }
					
				    //then the emmaded method prepare params
				    prepareUnFocusParams(focusItem);
				    prepareUnFocusParams(focusItem);
				    //start draw scale to item
				    drawScale((View)focusListener, focusItem.scaleX, focusItem.scaleY, focusItem.pivotX, focusItem.pivotY); 
				    //draw frame
				    drawFrame(true, true, canvas, focusItem);
				    //after finish prepare params, the invalidate will be coming.
			    }else{
				    //to avoid concurrent access, we cache current unFocusItem into another arraylist.
				    recycleItems.add(focusItem);
			    }
		    }
		    //now, free unFocusItems;
		    for(int i=0; i<recycleItems.size(); i++){
			    removeUnFocusItem(recycleItems.get(i));
		    }
	    }
	}

	@Override
	public void drawFocus(Canvas canvas) {
		FocusItem focusItem = mFocusItem;
		if(focusItem == null){
			Log.e(TAG, "FocusItem is null, check your code!!!");
			return;
		}
		
		AnimationHelper animationHelper = focusItem.animationHelper;
		FocusListener focusListener = focusItem.focusListener;

		if(!animationHelper.isStarted()){
			animationHelper.startCompute();
		}

		// While the fade-in runs, each frame redraws with needInvalidate true, so the layout keeps
		// asking for the next frame.
		if(!animationHelper.isFinished()){
			//begin to draw fadeIn animation
			//at first, check whether the focusListener has impletement FocusDrawListener
			if(focusListener != null && focusListener instanceof FocusDrawListener){
				((FocusDrawListener)focusListener).onDrawFadeInAnimation(animationHelper.getCurrentValue(), animationHelper.getMaxValue());
			}
			
			//then the emmaded method prepare params
			prepareFocusParams(focusItem);
			//start draw scale to item
			drawScale((View)focusListener, focusItem.scaleX, focusItem.scaleY, focusItem.pivotX, focusItem.pivotY);
			//draw frame
			drawFrame(true, true, canvas, focusItem);
			//after finish prepare params, the invalidate will be coming.
		}else{
			// Once the fade-in is done, a scrolling item keeps invalidating so the frame follows
			// it. Otherwise the frame is drawn without invalidating, which ends the redraw loop.
			if(focusItem.isScrolling()){
				drawFrame(true, true, canvas, focusItem);
			}else{
				drawFrame(false, true, canvas, focusItem);
			}
		}

	}
}
