/*
 * Shows adapter items as a vertical stack, each child laid out exactly as tall as the view and
 * centred horizontally, with a selection moved by the D-pad. An up or down key press changes
 * mSelectPosition. When the selection leaves the visible window, mFirstPosition shifts and a
 * Scroller animates the scroll offset, and computeScroll detaches the children that scroll out.
 * Touch drags instead move the children directly, recycling views at one edge and adding them at
 * the other. Layout builds children through makeAndAddView, which reuses views from RecyclePool or
 * asks the adapter, and setupChild, which attaches, measures and positions them. mFirstPosition,
 * the adapter position of child 0, is shared by all these paths.
 */
package com.alnofen.nhwc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.alnofen.nhwc.adapter.MyAdapter;

import java.util.ArrayList;

public class TListView extends ViewGroup {
	private MyAdapter mMyAdapter;
	/**
	 * Holds views taken out of the layout so later fills can reuse them.
	 */
	private RecyclePool mRecyclePool = new RecyclePool();
	/**
	 * Cached in onSizeChanged; mHeight is also the height given to every child and the scroll
	 * distance per item.
	 */
	private int mWidth, mHeight;
	int mItemCount;
	/**
	 * getCurrentChild and the indices passed to select() are relative to this position.
	 */
	private int mFirstPosition;
	private int mDownY;
	/**
	 * Set by any accepted up or down press and cleared only in setAdapter; while it is true,
	 * layoutChildren leaves the children alone.
	 */
	private boolean isPress;
	/**
	 * Direction of the last accepted press; computeScroll uses it to choose which edge to trim.
	 */
	private boolean isPressUp;
	public int mSelectPosition;
	public int mLastSelectPosition;
	private int mLastY;
	private long mLastCancelUp,mLastCancelDown;
	private int mCount;
	private Scroller mScroller;
	private int mWidthMeasureSpec;
	private boolean mInlayout;
	private Context mContext;
	/**
	 * Number of items the window holds; 1 matches each child being as tall as the view.
	 */
	private int mFillScreenCount;
	/**
	 * Last pair passed to select(), kept to suppress repeated callbacks.
	 */
	private int mLastSelect;
	private int mLastUnselect;
	private MoveListener mListener;

	/**
	 * The other two constructors delegate here, so the Scroller and mFillScreenCount are set up on
	 * every path.
	 */
	public TListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mContext = context;
		mFillScreenCount = 1;

	}

	public TListView(Context context) {
		this(context, null, 0);
	}

	public TListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setAdapter(MyAdapter adapter) {
		mMyAdapter = adapter;
		mItemCount = mMyAdapter == null ? 0 : mMyAdapter.getCount();
		if (mMyAdapter != null) {
			mMyAdapter.mTlv = this;
		}
		// a new adapter starts again from its first item
		removeAllViewsInLayout();
		mFirstPosition = mSelectPosition = 0;
		// Clearing isPress lets the next layout pass rebuild children from the new adapter.
		isPress = false;
		// Item positions map to scroll offsets starting at 0, so the offset resets along with the
		// positions.
		scrollTo(0, 0);
		requestLayout();
	}

	/**
	 * Always returns true so the view keeps receiving the MOVE and UP events of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventAction = event.getAction();
		switch (eventAction) {
		case MotionEvent.ACTION_DOWN:
			mDownY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			int deltaY = y - mDownY;
			// mLastY is 0 until the first move after an up, so that move's step is measured from
			// the down point. Example: down at 400, then moves at 380 and 350, give steps of -20
			// and -30, while deltaY becomes -20 then -50.
			int currentDeltaY = mLastY == 0 ? deltaY : y - mLastY;
			System.out.println("deltaY" + deltaY);
			handleScroll(deltaY, currentDeltaY);
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			 mLastY = 0;
			break;
		}

		return true;

	}
	/**
	 * Reports selection changes as child indices, only when the position changed and the pair
	 * differs from the stored one; the pair is stored even with no listener.
	 */
	private void select(int select,int unSelect){
		if (mLastSelectPosition != mSelectPosition){
			if (mListener != null) {
				if(mLastSelect!=select||mLastUnselect!= unSelect){
					mListener.select(select,unSelect);
				}
				
			}
			mLastSelect=select;
			mLastUnselect= unSelect;
		}
		
	}

	/**
	 * Any key arriving within 300 ms of the last accepted press is consumed and ignored, and only
	 * accepted presses restart the timer. Example: presses at 0, 200 and 350 ms; the second is
	 * dropped (diff 200) and the third is handled (diff 350).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		long currentTime=System.currentTimeMillis();
		long diff=currentTime-mLastCancelDown;
		if(diff<300){
			System.out.println("取消diff"+diff);
			ret=true;
		}else{
			System.out.println("未取消diff"+diff);
			mLastCancelDown=currentTime;
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				isPressUp = true;
				isPress = true;
				ret = pressUp();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				isPressUp = false;
				isPress = true;
				ret = pressDown();
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			
		}
		
		return ret;
	}

	/**
	 * Keeps at most mFillScreenCount children by detaching the first child after an up press or
	 * the last child after a down press.
	 */
	private void fixChildCount() {
		if (isPressUp) {
			int childCount = getChildCount();
			if (childCount > mFillScreenCount) {
				detachViewsFromParent(0, 1);
			}
		} else {
			int childCount = getChildCount();
			if (childCount > mFillScreenCount) {
				detachViewsFromParent(childCount - 1, 1);
			}
		}
	}

	/**
	 * Returns true, consuming the key. Example: with mFillScreenCount 1 and both positions at 0,
	 * the new selection 1 exceeds 0 + 1 - 1, so the window moves one item and a scroll starts
	 * instead of a listener call.
	 */
	private boolean pressDown() {
		System.out.println("点击下");

		mLastSelectPosition = mSelectPosition;
		mSelectPosition++;
		int childCount = getChildCount();
		if (mSelectPosition > mFirstPosition + mFillScreenCount-1) {
			mFirstPosition++;
			scrollDown(1000);

			System.out.println("skt mSelectPosition" + mSelectPosition
					+ "  mFirstposition" + mFirstPosition + "  childCount"
					+ childCount);
		} else {
			int select = mSelectPosition - mFirstPosition;
			int unSelect = mLastSelectPosition - mFirstPosition;
			System.out.println("skt mSelectPosition" + mSelectPosition
					+ "  mFirstposition" + mFirstPosition + "  childCount"
					+ getChildCount() + " select" + select);
			select(select,unSelect);
			
		}
		return true;

	}

	/**
	 * At position 0 it returns false, leaving the key unconsumed. Example: selection 3 with first
	 * 3 becomes selection 2 with first 2, followed by an animated scroll.
	 */
	private boolean pressUp() {
		System.out.println("点击上");
		if (mSelectPosition == 0) {
			return false;
		}
		mLastSelectPosition = mSelectPosition;
		mSelectPosition--;
		if (mSelectPosition < mFirstPosition) {
			mFirstPosition--;
			scrollUp(1000);
			System.out.println("skt mSelectPosition" + mSelectPosition
					+ "  mFirstposition" + mFirstPosition + "  childCount"
					+ getChildCount());
		} else {
			int select = mSelectPosition - mFirstPosition;
			int unSelect = mLastSelectPosition - mFirstPosition;

			System.out.println("skt mSelectPosition" + mSelectPosition
					+ "  mFirstposition" + mFirstPosition + "  childCount"
					+ getChildCount() + " select" + select);
			select(select,unSelect);			
		}
		return true;

	}

	/**
	 * getChildAt returns null when the selection's offset from mFirstPosition falls outside the
	 * children.
	 */
	public View getCurrentChild() {
		View ret = getChildAt(mSelectPosition - mFirstPosition);
		return ret;
	}

	/**
	 * Moves children by the step with setTop/setBottom, so dragging does not change getScrollY.
	 * Children pushed fully past the leading edge are scrapped and detached. Views are added on
	 * the other side once the uncovered gap exceeds the edge child's height.
	 */
	private boolean handleScroll(int deltaY, int currentDeltaY) {
		System.out.println("skt scrolling");
		// down means the finger moved up this step, shifting content upward.
		boolean down = false; 
		if(currentDeltaY<0){
			down=true;
		}else{
			down=false;
		}
		int childCount = getChildCount();
		//如果adapter为空则不滑动
		if (childCount == 0) {
			return true;
		}
		int start =0,count = 0;
		int overTop = -getChildAt(0).getTop();
		int belowBottom = getChildAt(childCount -1).getBottom() -getHeight();
		int firstPos = mFirstPosition;
		// 如果滑动到最顶
		if (firstPos == 0 && getChildAt(0).getTop()>=0 && deltaY>=0) {
			return true;
		}

		// 如果滑动到最底
		if (firstPos + childCount == mItemCount
				&& getChildAt(childCount - 1).getBottom()
						<= getHeight()
				&& deltaY<=0) {
			return true;
		}

		if (down) {
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				// Example: with a step of -50, a child with bottom 30 would end at -20, fully
				// above the view, so it is recycled.
				if (child.getBottom() + currentDeltaY >= 0) {
					break;
				}
				count++;
				mRecyclePool.saveScrapView(child);
			}
			mFirstPosition += count;
		} else {
			for (int i = childCount - 1; i >= 0; i--) {
				View child = getChildAt(i);
				if (child.getTop() + currentDeltaY <= getHeight()) {
					break;
				}
				// start ends at the lowest removed index, so detachViewsFromParent(start, count)
				// takes the contiguous tail.
				start=i;
				count++;
				mRecyclePool.saveScrapView(child);
			}
		}

		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			v.setTop(v.getTop() + currentDeltaY);
			v.setBottom(v.getBottom() + currentDeltaY);
		}
		// Edges are read before detaching, while the indices still name the moved children.
		final int topOffset = getChildAt(0).getTop();
		final int topHeight = getChildAt(0).getHeight();
		final int bottomOffset =getChildAt(childCount-1).getBottom();
		final int bottomHeight=getChildAt(childCount-1).getHeight();
		if (count > 0) {

			detachViewsFromParent(start, count);

		}
		if(down && - currentDeltaY + overTop > topHeight){

			fillDown(mFirstPosition+childCount-1,childCount>0? bottomOffset:0);
		}else if(!down && currentDeltaY + belowBottom > bottomHeight){
			int top = childCount>0 ? topOffset: getHeight();
			fillUp(mFirstPosition-1,top);

		}

		return false;
	}

	/**
	 * Runs after pressUp has lowered mFirstPosition. It adds an item ending at the first child's
	 * top and animates scrollY to mSelectPosition * mHeight. Example: mHeight 720, selection 1 and
	 * scrollY 1440 give dy -720 over animaDuration ms.
	 */
	private void scrollUp(int animaDuration) {
		int childCount = getChildCount();
		int addPosition = mFirstPosition - 1;
		View firstView = getChildAt(0);
		int height = firstView.getHeight();
		int firstPosition = this.mFirstPosition;
		int scrollY = getScrollY();
		int dy = (mSelectPosition * mHeight) - scrollY;
		System.out.println("dy" + dy);
		int abs = Math.abs(dy);
		View v = makeAndAddView(addPosition, firstView.getTop(), false);
		mScroller.startScroll(0, scrollY, 0, dy, animaDuration);
		invalidate();
		mCount--;

	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			if (isPressUp) {
				detachFromBottom();

			} else {
				detachFromTop();

			}
			postInvalidate();
		}

	}

	/**
	 * Runs after pressDown has raised mFirstPosition. It adds that item below the last child and
	 * animates scrollY to mFirstPosition * mHeight. Example: first 1, mHeight 720 and scrollY 0
	 * give dy 720.
	 */
	private void scrollDown(int animaDuration) {
		mCount++;
		int childCount = getChildCount();
		int addPosition = mFirstPosition + mFillScreenCount - 1;
		View lastView = getChildAt(childCount - 1);
		System.out.println("scroll,mFirstPosition" + mFirstPosition);
		int scrollY = getScrollY();
		int dy = mFirstPosition * mHeight - scrollY;
		System.out.println("dy" + dy);
		View v = makeAndAddView(addPosition, lastView.getBottom(), true);
		System.out.println("10.22添加了");
		mScroller.startScroll(0, scrollY, 0, dy, animaDuration);
		invalidate();
		mCount--;
	}

	/**
	 * The threshold mFirstPosition * height - dy reduces to scrollY, so height cancels out.
	 * Children whose bottom is at or above the scroll offset are detached from index 0. Example:
	 * scrollY 720 drops a child spanning 0 to 720.
	 */
	private void detachFromTop() {
		int index = 0;
		int height = mHeight / 5;
		int scrollY = getScrollY();
		int supposeScrollY = mFirstPosition * height;
		int dy = supposeScrollY - scrollY;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			System.out.println("scroll,childBottom" + child.getBottom());
			if (child.getBottom() > (mFirstPosition * height) - dy) {
				System.out.println("scroll,bottom" + child.getBottom());
				break;
			} else {
				System.out.println("scroll,bottom,deleteSucess");
				index++;
				mRecyclePool.saveScrapView(child);
			}
		}

		if (index > 0) {
			System.out.println("10.22 删除了");
			detachViewsFromParent(0, index);
		}

	}

	/**
	 * The threshold reduces to scrollY + getHeight(), the bottom of the visible area; children
	 * whose top lies at or beyond it are detached from the end.
	 */
	private void detachFromBottom() {
		int index = 0, count = 0;
		int height = mHeight / 5;
		int scrollY = getScrollY();
		int supposeScrollY = mFirstPosition * height;
		int dy = scrollY - supposeScrollY;
		int childCount = getChildCount();
		for (int i = childCount - 1; i >= 0; i--) {
			View child = getChildAt(i);

			if (child.getTop() < (mFirstPosition * height) + getHeight() + dy) {
				break;
			} else {
				index = i;
				count++;
				mRecyclePool.saveScrapView(child);
			}
		}

		if (count > 0) {
			detachViewsFromParent(index, count);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The width spec is kept for measuring children in setupChild.
		mWidthMeasureSpec = widthMeasureSpec;
		mItemCount = mMyAdapter == null ? 0 : mMyAdapter.getCount();

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mInlayout = true;
		// After a bounds change, forceLayout makes each child lay out again.
		if (changed) {
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				child.forceLayout();
			}
		}
		layoutChildren();
		mInlayout = false;
	}

	/**
	 * 回收行为
	 * 
	 */

	private void layoutChildren() {
		// When the adapter has flagged changed data, every child is scrapped and the flag is
		// cleared; otherwise the children are saved as active views by position. The old first
		// child's top is read before detaching, so the rebuilt list stays in place.
		final int childCount = getChildCount();
		View oldFirst = getChildAt(0);
		int top =  0;
		if (mMyAdapter != null && mMyAdapter.mDatachanged) {
			mMyAdapter.mDatachanged = false;
			for (int i = 0; i < childCount; i++) {
				mRecyclePool.saveScrapView(getChildAt(i));
			}
		} else {
			mRecyclePool.saveActiveViews(childCount, mFirstPosition);
		}
		if (!isPress) {
			detachAllViewsFromParent();
			if (childCount == 0) {
				fillMylistView(0);
			} else {
				fillSpecific(mFirstPosition, oldFirst != null ? oldFirst.getTop() : top);
			}
		}
	}

	/**
	 * fillUp leaves mFirstPosition at the topmost item it reached. Example: position 3 at top 0
	 * adds nothing above, so it stays 3.
	 */
	private void fillSpecific(int position, int top) {
		View temp = makeAndAddView(position, top, true);
		mFirstPosition = position;
		fillUp(position - 1, temp.getTop());
		fillDown(position + 1, temp.getBottom());
	}

	/**
	 * With no items, min gives -1, which is raised to 0, and fillDown then adds nothing.
	 */
	private void fillMylistView(int top) {
		mFirstPosition = Math.min(mFirstPosition, mItemCount - 1);
		if (mFirstPosition < 0) {
			mFirstPosition = 0;
		}
		int pos = mFirstPosition;
		fillDown(pos, top);
		System.out.println("skt childcount = " + getChildCount());
	}

	/**
	 * Example: a nextBottom of 0 adds nothing, and mFirstPosition becomes pos + 1.
	 */
	private void fillUp(int pos, int nextBottom) {
		int end = 0;
		while (nextBottom > end && pos >= 0) {
			View child = makeAndAddView(pos, nextBottom, false);
			nextBottom = child.getTop();
			pos--;

		}
		mFirstPosition = pos + 1;

	}

	/**
	 * Since each child is mHeight tall, a fill from top 0 in a 720-high view adds one child and
	 * stops at 720.
	 */
	private void fillDown(int pos, int nextTop) {
		int end = getBottom() - getTop();
		while (nextTop < end && pos < mItemCount) {
			View child = makeAndAddView(pos, nextTop, true);
			nextTop = child.getBottom();
			pos++;
		}

	}

	/**
	 * Requires mMyAdapter. Unless the data changed, an active view saved for pos is reattached;
	 * otherwise the adapter supplies one and it is added as new.
	 */
	private View makeAndAddView(int pos, int top, boolean flow) {
		View child;
		if (!mMyAdapter.mDatachanged) {
			child = mRecyclePool.getActiveView(pos);
			if (child != null) {
				setupChild(child, pos, top, true, flow);
				return child;
			}
		}

		System.out.println("upAddPosition" + pos);
		child = obtainView(pos);
		setupChild(child, pos, top, false, flow);
		return child;
	}

	private void setupChild(View child, int pos, int top, boolean recycled,
			boolean flowDown) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (recycled) {
			// Appending when flowing down and inserting at 0 otherwise keeps child order equal to
			// position order.
			attachViewToParent(child, flowDown ? -1 : 0, lp);
		} else {
			addViewInLayout(child, flowDown ? -1 : 0, lp);
		}
		/**
		 * 测量
		 */

		int childWidthSpec = ViewGroup.getChildMeasureSpec(mWidthMeasureSpec,
				0, lp.width);
		// A child's height from its previous layout becomes an exact measure; a fresh view with
		// height 0 is measured UNSPECIFIED.
		int lpHeight = child.getHeight();
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
		int childheight = child.getMeasuredHeight();
		int childWidth = child.getMeasuredWidth();
		// Example: mWidth 1280 and childWidth 1000 give a left of 140. Each child is mHeight tall
		// whatever it measured; top is its top edge when flowing down and its bottom edge when
		// flowing up.
		int w = (mWidth - childWidth) / 2;
		if (flowDown) {
			child.layout(w, top, w + childWidth, mHeight + top);
		} else {
			child.layout(w, top - mHeight, w + childWidth, top);

		}
		System.out.println("gyz,top" + top + " child" + child);

	}

	View obtainView(int position) {
		View scrapView = mRecyclePool.getScrapView();
		System.out.println("upAddPosition" + position);
		View child = mMyAdapter.getView(position, scrapView, this);
		return child;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// mHeight and mWidth stay 0 until the first size change.
		mHeight = getHeight();
		mWidth = getWidth();
	}

	/**
	 * Keeps mActiveViews, a position-indexed snapshot taken during layout, and mScrapViews, views
	 * offered to the adapter for reuse.
	 */
	class RecyclePool {
		private View[] mActiveViews;
		private int mFirstActivePosition;
		private ArrayList<View> mScrapViews;

		void saveActiveViews(int childCount, int firstActivePosition) {
			mActiveViews = new View[childCount];
			mFirstActivePosition = firstActivePosition;
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					mActiveViews[i] = child;

				}
			}
		}

		/**
		 * Example: first active position 4 and position 6 give slot 2. Each slot is cleared when
		 * read, and positions outside the snapshot give null.
		 */
		View getActiveView(int position) {
			int index = position - mFirstActivePosition;
			View result = null;
			if (index >= 0 && index < mActiveViews.length) {
				result = mActiveViews[index];
				mActiveViews[index] = null;
			}
			return result;
		}

		void saveScrapView(View scrap) {
			ViewGroup.LayoutParams lp = scrap.getLayoutParams();
			if (lp != null) {
				mScrapViews.add(scrap);
			}
		}

		View getScrapView() {
			mScrapViews = new ArrayList<View>();
			int size = mScrapViews.size();
			View result = size > 0 ? mScrapViews.remove(size - 1) : null;
			return result;
		}
	}
	/**
	 * Receives the child indices, relative to mFirstPosition, of the newly and previously selected
	 * items.
	 */
	interface MoveListener{
		void select(int select,int unSelect);
	}
	public void setMoveListener(MoveListener listener){
		mListener=listener;
	}
	

}
