/*
 * Wraps a focus-aware view tree and owns D-pad focus. It intercepts arrow-key events, picks the
 * next view that implements FocusListener, requests Android focus on it and registers it with a
 * FocusDrawManager, which paints the highlight during dispatchDraw. A key event passes through
 * dispatchKeyEvent to preHandleKeyEvent. There a focused AdapterView may pre-consume the key;
 * otherwise the focused child gets it, and then FocusFinder searches from mRootViewOfFocusSearch.
 * mFocused is the state that drawing, search and the AdapterView notifications all read. The two
 * per-event flags are reset for each key event so that the same event never reaches the children
 * twice.
 */
package com.telvino.lib.uisdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.telvino.lib.uisdk.focus.FocusAnimationSetter;
import com.telvino.lib.uisdk.focus.FocusDrawListener;
import com.telvino.lib.uisdk.focus.FocusDrawManager;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusFinder;
import com.telvino.lib.uisdk.focus.FocusListener;
import com.telvino.lib.uisdk.util.GlobalConsts;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 凡是需要放置焦点组件(某种ViewGroup，目前在布局层是FocusRelativeLayout)的地方，都需要用使用FocusManagerLayout
 * 将FocusRelativeLayout包裹，使其能够便捷地使用焦点SDK。
 */
public class FocusManagerLayout extends FrameLayout {

    public static final String TAG = "FocusManagerLayout";

    public static final boolean DBG = false;

    /**
     * 聚焦规则的方式。<br>
     * 1、 {@link #FOCUS_SEARCH_MODE_DISTANCE} 支持在view的几何位置查找最近的可聚焦窗口<br>
     * 2、 {@link #FOCUS_SEARCH_MODE_VIEW_TREE} 支持在Viewtree正向、反向查找最近的可聚焦窗口
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FocusSearchMode{}
    /**
     * Only these two values are acted on; setFocusSearchMode ignores any other int and leaves the
     * current rule in place.
     */
    public static final int FOCUS_SEARCH_MODE_DISTANCE = 1;
    public static final int FOCUS_SEARCH_MODE_VIEW_TREE = 2;

    /**
     * 焦点View
     */
    private FocusListener mFocused;

    /**
     * 辅助参数，FocusRelativeLayout内部使用，不能被外部修改
     */
    private FocusListener mReferenceFocusView;


    /**
     * mSameFocus is true when the last arrow key left focus on the view already focused;
     * dispatchKeyEvent and onAdapterViewChildFocused then skip redraw and notification.
     */
    private Context mContext;
    private FocusDrawable mFocusDrawable;
    private FocusDrawManager mFocusDrawManager;
    private boolean mSameFocus;
    /**
     * Set once the current event has been sent to the focused child through
     * dispatchKeyEventToChildren; it blocks a second delivery, including the
     * super.dispatchKeyEvent fallback.
     */
    private boolean mKeyEventHasDispatched = false;
    /**
     * Holds whether that child dispatch reported the event consumed.
     */
    private boolean mKeyEventHandled = false;

    // 聚焦规则搜索的起始节点
    private View mRootViewOfFocusSearch;

    int mFPSCount = 0;
    long startTime = 0L;

    public FocusManagerLayout(Context context) {
        super(context);
        init(context);
    }

    public FocusManagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocusManagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Default animation settings, used until setAnimationSetter replaces them on the draw
        // manager.
        FocusAnimationSetter focusAnimationSetter = new FocusAnimationSetter(12, 200, 1.1F, 1.1F, 0.0F, 1.0F,
                new AccelerateDecelerateInterpolator(), new AccelerateDecelerateInterpolator());
        mFocusDrawManager = new FocusDrawManager(this, focusAnimationSetter);

        // The search root defaults to this layout; setRootViewOfFocusSearch can point FocusFinder
        // at a narrower subtree.
        mRootViewOfFocusSearch = this;
    }

    public void setFocusDrawable(FocusDrawable focusDrawable) {
        mFocusDrawManager.setFocusDrawable(focusDrawable);
    }

    public void setAnimationSetter(FocusAnimationSetter animationSetterBuilder) {
        mFocusDrawManager.setAnimationSetter(animationSetterBuilder);
    }

    /**
     * 设置特效模式：entire整个view、select仅限图片和文字、beforeSelect也仅是图片和文字（未选中前都画）
     * @param drawMode
     */
    public void setDrawMode(int drawMode) {
        mFocusDrawManager.setDrawMode(drawMode);
    }

    /**
     * 设置聚焦动画及形变效果. <br/>
     * 支持5种形变：linear（线性）、accelerate（加速） 、anticipate（开始有个拉拽动作）、overshoot（结束时有个拉拽动作）、anticipateOvershoot（开始和结束时都有个拉拽动作）
     * @param animationMode
     */
    public void setAnimationMode(int animationMode) {
        mFocusDrawManager.setInterpolatedAnimationMode(animationMode);
    }

    // 设定特效状态：view（作用在view的级别）和tree（焦点作用在整个View树）
    public void setFlags(int flags) {
        mFocusDrawManager.setFlags(flags);
    }

    /**
     * 设置窗口的搜索规则
     * @param mode distance（按距离搜索下一个焦点）、viewTree（按view树上的正向顺序搜索下一个焦点）
     */
    public void setFocusSearchMode(@FocusSearchMode int mode) {
        // FocusFinder is reached through getInstance, so the rule is set on that shared instance
        // rather than on this layout alone.
        if (mode == FOCUS_SEARCH_MODE_DISTANCE) {
            FocusFinder.getInstance().setFocusRule(FocusFinder.FocusRule.DISTANCE);
        } else if (mode == FOCUS_SEARCH_MODE_VIEW_TREE) {
            FocusFinder.getInstance().setFocusRule(FocusFinder.FocusRule.VIEWTREE);
        }
    }

    /**
     * 设置焦点查找是否根据focusId的指定，<br>
     * 如果为true，则在findNextFocus查找时，根据根据view的nextFocus...配置来查找下一个焦点<br>
     * 如果为false，则根据默认的聚焦规则来查找可聚焦窗口<br>
     * @param prefocusFirst
     */
    public void setFocusSearchPreFocusFirst(boolean prefocusFirst) {
        FocusFinder.getInstance().setIsPrefocusRule(prefocusFirst);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after every layout but acts only while nothing is focused. The first layout, and
        // any layout after clearFocus or clearChildFocus, therefore picks an initial focus and
        // registers it with the draw manager through setFocusedView.
        if (mFocused == null) {
            FocusListener view = findFirstFocus();
            if (view != null) {
                setFocusedView((View) view, View.FOCUS_DOWN);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Focus is corrected first, so the highlight drawn next follows the item a scrolling
        // AdapterView now reports. The highlight is then drawn before the children, which puts it
        // beneath their content, while drawAfterFocus paints on top of everything.
        correctFocusViewWhenScrollingInAdapterView();

        /** 绘制焦点 */
        mFocusDrawManager.draw(canvas);

        /** 绘制遮罩层，注意此方法不可删除*/
        drawBeforeFocus(canvas);

        super.dispatchDraw(canvas);

        /** 遮盖焦点 */
        drawAfterFocus(canvas);
    }

    /**
     * While the AdapterView on the focused-child chain is a FocusListener reporting isScrolling,
     * each frame syncs mFocused to its current focused item. It requests Android focus on that
     * item and re-registers it with the draw manager, so the highlight tracks the scroll without
     * any key event.
     */
    private void correctFocusViewWhenScrollingInAdapterView() {
        AdapterView adapterView = peekAdapterViewFromFocusedChild();
        if (adapterView != null && adapterView instanceof FocusListener) {
            if (((FocusListener) adapterView).isScrolling()) {
                FocusListener focusedViewOfAdapterView = getFocusedViewFromAdapterView(adapterView);
                if (focusedViewOfAdapterView != mFocused && focusedViewOfAdapterView != null) {
                    mFocused = focusedViewOfAdapterView;
                    ((View) mFocused).requestFocus(View.FOCUS_DOWN);
                    mFocusDrawManager.addFocusedViewListener(mFocused);
                }
            }
        }

    }

    /**
     * 设置聚焦动画延迟的帧数
     * @param startFrame
     */
    @Deprecated
    public void setDrawFocusDelayedFrame(int startFrame) {
        mFocusDrawManager.setFocusDelayedFrame(startFrame);
    }

    /**
     * 设置非聚焦动画延迟的帧数
     * @param startFrame
     */
    @Deprecated
    public void setDrawUnFocusDelayedFrame(int startFrame) {
        mFocusDrawManager.setUnFocusDelayedFrame(startFrame);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Starts true, so an event consumed in focus mode, or already delivered to the children
        // inside preHandleKeyEvent, is reported handled even when the child returned false.
        boolean result = true;

        // Both flags are reset for each event so that state left by the previous key cannot
        // suppress dispatch of this one.
        mKeyEventHasDispatched = false;
        mKeyEventHandled = false;

        // 预处理KeyEvent: 1) 可能不是用焦点模式；2) 用焦点模式
        boolean isHandled = preHandleKeyEvent(event);

        // 用焦点模式
        if (isHandled) {
            // The draw manager is only re-armed on a real focus change; a repeat of the same
            // focus, or an event that cleared mFocused, skips the animation.
            if (!mSameFocus && mFocused != null) {
                mFocusDrawManager.addFocusedViewListener(mFocused);
                invalidate();
            }
        } else if (!mKeyEventHasDispatched) {
            // Falls back to normal dispatch only when preHandleKeyEvent did not already hand the
            // event to the focused child, which avoids delivering it twice.
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    // 在此绘制某些焦点窗口组件需要的层
    private void drawBeforeFocus(Canvas canvas) {
        if (mFocused != null && mFocused instanceof FocusDrawListener) {
            ((FocusDrawListener) mFocused).drawBeforeFocus(canvas);
        }
    }

    // 在此绘制某些焦点窗口组件需要的层
    private void drawAfterFocus(Canvas canvas) {
        if (mFocused != null && mFocused instanceof FocusDrawListener) {
            ((FocusDrawListener) mFocused).drawAfterFocus(canvas);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Follows getFocusedChild down through ViewGroups and stops at the first AdapterView or at a
     * non-ViewGroup leaf. For example, the chain FrameLayout → LinearLayout → AdapterView yields
     * the AdapterView, while FrameLayout → Button yields null. The caller does the FocusListener
     * check itself.
     */
    private AdapterView peekAdapterViewFromFocusedChild() {
        View child = getFocusedChild();
        // 沿焦点子元素链向下追溯，直到遇到AdapterView或非ViewGroup
        while (child != null) {
            if (child instanceof ViewGroup && !(child instanceof AdapterView)) {
                ViewGroup group = ((ViewGroup) child);
                child = group.getFocusedChild();
            } else {
                break;
            }
        }

        if (child instanceof AdapterView) {
            return (AdapterView) child;
        } else {
            return null;
        }
    }

    // 从adapterView中获取焦点组件
    private FocusListener getFocusedViewFromAdapterView(AdapterView adapterView) {
        // Returns the FocusListener inside the AdapterView's focused item: the item itself if it
        // is a non-group FocusListener, otherwise the result of a depth-first search.
        if (adapterView == null) {
            return null;
        }

        // 试图获取焦点View
        View selectedView = adapterView.getFocusedView();
        if (selectedView == null) {
            return null;
        }

        // 如果selectedView不是ViewGroup类型，则一定是位于最底层了，可以直接获取
        if (!(selectedView instanceof ViewGroup) && selectedView instanceof FocusListener) {
            return (FocusListener) selectedView;
        }

        // 试图对selectedView进行遍历，意图找到能够响应焦点的控制
        mReferenceFocusView = null;
        selectedView = getSelectedViewFocusChild(selectedView);
        // If no focusable leaf was found, the fallback is the last focusable FocusListener group
        // with canInside true met during the search.
        if (selectedView == null && mReferenceFocusView != null) {
            selectedView = (View) mReferenceFocusView;
        }

        if (selectedView instanceof FocusListener) {
            return ((FocusListener) selectedView);
        }

        return null;
    }

    /**
     * 从viewgroup类型的焦点组件中获取最深层次的焦点组件。如果焦点组件中支持嵌套，则有可能ViewGroup的直接焦点组件
     * 就是最深层次的焦点组件，按子元素顺序取第一个找到的焦点组件
     * @param selectedViewItself 被选中的元素（不一定在当前 viewtree 中能够响应 keyevent）
     * @return
     */
    private View getSelectedViewFocusChild(View selectedViewItself) {
        // A focusable FocusListener group whose canInside is false is returned as a single unit
        // without descending into it. Otherwise children are scanned in index order and the first
        // result that is a focusable FocusListener wins. Example: a canInside group G with
        // children [TextView, F], where F is a focusable FocusListener, records G as the
        // reference, gets null for the TextView and returns F.
        View immediateSelectedFocusChild = null;
        if (selectedViewItself == null) {
            immediateSelectedFocusChild = null;
        } else if (!(selectedViewItself instanceof ViewGroup) &&
                selectedViewItself instanceof FocusListener &&
                selectedViewItself.isFocusable()) {
            immediateSelectedFocusChild = selectedViewItself;
        } else if (selectedViewItself instanceof ViewGroup) {
            // 有可能ViewGroup也是一个焦点单元
            if (selectedViewItself instanceof FocusListener &&
                    selectedViewItself.isFocusable()) {
                FocusListener focusView = (FocusListener) selectedViewItself;
                if (!focusView.canInside()) {
                    return selectedViewItself;
                } else {
                    mReferenceFocusView = (FocusListener) selectedViewItself;
                }
            }

            ViewGroup vg = (ViewGroup) selectedViewItself;
            int count = vg.getChildCount();

            if (count == 0) {
                // An empty group returns itself; the parent's FocusListener and isFocusable test,
                // or the caller's instanceof test, decides whether it counts.
                immediateSelectedFocusChild = selectedViewItself;
            } else {
                for (int i = 0; i < count; i++) {
                    View child = vg.getChildAt(i);
                    View recursiveView = getSelectedViewFocusChild(child);
                    if (recursiveView != null && recursiveView instanceof FocusListener && recursiveView.isFocusable()) {
                        immediateSelectedFocusChild = recursiveView;
                        break;
                    }
                }
            }
        }

        return immediateSelectedFocusChild;
    }

    /**
     * Same walk as peekAdapterViewFromFocusedChild, but it returns the AdapterView only when it
     * also implements FocusListener.
     */
    private AdapterView peekFocusedAdapterViewInLayout() {
        View descendant = getFocusedChild();

        // 沿焦点子元素链向下追溯，直到遇到AdapterView或非ViewGroup
        while (descendant != null) {
            if (descendant instanceof ViewGroup && !(descendant instanceof AdapterView)) {
                ViewGroup group = ((ViewGroup) descendant);
                descendant = group.getFocusedChild();
            } else {
                break;
            }
        }

        if (descendant instanceof AdapterView && descendant instanceof FocusListener) {
            return (AdapterView) descendant;
        } else {
            return null;
        }
    }


    // 处理带有AdapterView的Viewtree的dispatchKeyEvent
    private FocusListener focusSearchInAdapterView(KeyEvent event) {
        FocusListener focusedView = null;
        AdapterView focusedAdapterView = peekFocusedAdapterViewInLayout();
        if (focusedAdapterView == null) {            
            mKeyEventHasDispatched = false;
            return null;
        } else {
            boolean isPreOnKeyConsumed = false;

            // Actions other than down and up leave isPreOnKeyConsumed false, so the AdapterView
            // only sees down and up.
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN: {
                    isPreOnKeyConsumed = focusedAdapterView.preOnKeyDown(event.getKeyCode(), event);
                    break;
                }
                case KeyEvent.ACTION_UP: {
                    isPreOnKeyConsumed = focusedAdapterView.preOnKeyUp(event.getKeyCode(), event);
                    break;
                }
            }

            if (isPreOnKeyConsumed) {
                // Once the AdapterView pre-consumes the key, the event is delivered to the focused
                // child first, so its selection can move before the new focused item is read back.
                mKeyEventHandled = dispatchKeyEventToChildren(event);
                focusedView = getFocusedViewFromAdapterView(focusedAdapterView);
            } else {
                mKeyEventHasDispatched = false;
            }
        }

        return focusedView;
    }

    // 在截取到KEYCODE_DPAD_UP/DOWN/LEFT/RIGHT的按键后，事件被传给了focus. 否则事件被传给了最底层的自己
    private boolean preHandleKeyEvent(KeyEvent event) {

        // Only down or up events for the four D-pad arrows enter focus mode; any other key returns
        // false and is dispatched normally.
        final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        final boolean up = event.getAction() == KeyEvent.ACTION_UP;
        final int code = event.getKeyCode();

        if (down || up) {
            switch (code) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    final int direction = GlobalConsts.getFocusDirection(code);
                    // A code with no mapped direction goes through normal dispatch.
                    if (direction == View.NO_ID) {
                        return false;
                    }

                    // 试图获得AdapterView
                    FocusListener view = focusSearchInAdapterView(event);
                    // The AdapterView produced a target, which is adopted directly; Android focus
                    // is requested only when the target changed.
                    if (view != null) {
                        if (view == mFocused) {
                            mSameFocus = true;
                        } else {
                            mFocused = view;
                            ((View) mFocused).requestFocus(direction);
                            mSameFocus = false;
                        }
                        return true;
                    } else if (up) {
                        return false;
                    } else if (mKeyEventHasDispatched && view == null) {
                        mFocused = null;
                        return true;
                    }

                    if (mKeyEventHandled) {
                        return false;
                    } else {
                        // 给最底层的元素统一处理左右事件，可能完成ViewPager，ListView之间的右左切换
                        mKeyEventHandled = dispatchKeyEventToChildren(event);
                        
                        if (mKeyEventHandled) {
                            return false;
                        } else {
                            // No child consumed the key, so FocusFinder searches from the root,
                            // starting at mFocused, with the current rule.
                            View resultFocus = focusSearchInner(direction);

                            if (resultFocus != null && resultFocus instanceof FocusListener) {
                                if (resultFocus == mFocused) {
                                    mSameFocus = true;
                                } else {
                                    mFocused = (FocusListener) resultFocus;
                                    mSameFocus = false;
                                }

                                // The false notification goes to the AdapterView that holds focus
                                // before the move. After requestFocus a fresh peek finds the
                                // AdapterView holding the new focus and sends it true. Moving from
                                // list A to list B gives A onChildFocused(false, code) and B
                                // onChildFocused(true, code); both calls are skipped when
                                // mSameFocus is set.
                                onAdapterViewChildFocused(false, code);
                                resultFocus.requestFocus(direction);
                                onAdapterViewChildFocused(true, code);

                                return true;
                            } else {
                                // With no target at the edge of the layout the key is still
                                // swallowed, and it is treated as a repeat so nothing is redrawn.
                                mSameFocus = true;
                                return true;
                            }
                        }
                    }
            }
        }

        return false;
    }

    private void onAdapterViewChildFocused(boolean hasFocus, int keycode) {
        AdapterView focusedAdapterView = peekFocusedAdapterViewInLayout();
        if (focusedAdapterView != null) {
            if (!mSameFocus) {
                focusedAdapterView.onChildFocused(hasFocus, keycode);
            }
        }
    }

    /**
     * Starts true, so a second call within the same event reports consumed without dispatching
     * again.
     */
    private boolean dispatchKeyEventToChildren(KeyEvent keyEvent) {
        boolean res = true;
        if (!mKeyEventHasDispatched) {
            View focusView = getFocusedChild();
            if (focusView != null) {
                final Context context = getContext();
                // For a key-down event the hosting Activity's onKeyDown also sees the key, before
                // the focused child does.
                if (context != null && context instanceof Activity && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    ((Activity) context).onKeyDown(keyEvent.getKeyCode(), keyEvent);
                }

                res = focusView.dispatchKeyEvent(keyEvent);
                mKeyEventHasDispatched = true;
            } else {
                res = false;
            }
        }

        return res;
    }

    /**
     * The first FocusListener found by the depth-first findFocusView is preferred. Otherwise the
     * first fallback group collected in focusList is used. Either way focus is requested with
     * FOCUS_DOWN.
     */
    private FocusListener findFirstFocus() {
        List<View> focusList = new ArrayList<View>();
        // The cast holds because every non-null return of findFocusView is a FocusListener.
        FocusListener view = (FocusListener) findFocusView(this, focusList);
        if (view != null) {
            ((View) view).requestFocus(View.FOCUS_DOWN);
        } else if (focusList.size() > 0) {
            view = (FocusListener) focusList.get(0);
            ((View) view).requestFocus(View.FOCUS_DOWN);
        }
        if (view == null) {
            Log.d(TAG, "not find focus");
        } else {
            Log.d(TAG, "found focus");
        }
        return view;
    }

    /**
     * Subtrees that are not VISIBLE are skipped, and children are searched in index order with the
     * first non-null result returned.
     */
    private View findFocusView(View rootView, List<View> focusList) {
        if (rootView == null || rootView.getVisibility() != VISIBLE) {
            return null;
        }

        if (rootView instanceof ViewGroup) {
            // 遇到AdapterView进行聚焦规则，寻找焦点
            if (rootView instanceof AdapterView) {
                AdapterView adapterView = (AdapterView) rootView;
                FocusListener focusedViewOfAdapterView = getFocusedViewFromAdapterView(adapterView);
                if (focusedViewOfAdapterView != null) {
                    return (View) focusedViewOfAdapterView;
                }
            }

            boolean hasFocusable = rootView.isFocusable() && rootView instanceof FocusListener;
            FocusListener focusView = null;
            if (hasFocusable) {
                focusView = (FocusListener) rootView;
            }

            // 此时，如果遇到父元素可以响应的焦点组件，其余子元素都不再查找，也就是会具备焦点优先查找顺序的ViewGroup元素
            if (hasFocusable && !focusView.canInside()) {
                return rootView;
            }

            ViewGroup group = (ViewGroup) rootView;
            int count = group.getChildCount();

            // Focusable canInside groups are collected as fallbacks: an empty one once, and
            // otherwise once for each child that yielded nothing, so a group may repeat. Only
            // index 0 is ever used.
            if (count == 0 && hasFocusable) {
                focusList.add(rootView);
            }

            for (int i = 0; i < count; i++) {
                View view = group.getChildAt(i);
                view = findFocusView(view, focusList);

                if (view != null) {
                    return view;
                } else {
                    // 先加入ViewGroup的兄弟View
                    if (hasFocusable) {
                        focusList.add(rootView);
                    }
                }
            }
        } else if (rootView.isFocusable() && rootView instanceof FocusListener) {
            return rootView;
        }

        return null;
    }

    public View getFocusedView() {
        return mFocused != null ? (View) mFocused : null;
    }

    /**
     *
     * 设置FocusManagerLayout中的某个被选中的view给FocusDrawer绘制焦点特效
     *
     * @param view {@link FocusListener}的实例化对象(这里目前为 {@link FocusRelativeLayout})
     * @param direction {@link View#FOCUS_DOWN} 等查找方向
     */
    public void setFocusedView(View view, int direction) {

        // A null view is only logged; it then fails the instanceof test below, so state is left
        // unchanged apart from a second log.
        if (view == null) {
            Log.e(TAG, "setFocusedView, view can not be null!");
        }

        if (view != mFocused) {
            if (view instanceof  FocusListener) {
                mFocused = (FocusListener) view;
                AdapterView focusedAdapterView = peekFocusedAdapterViewInLayout();
                if (focusedAdapterView != null) {
                    // The view != mFocused check stands in for mSameFocus here. KEYCODE_UNKNOWN
                    // tells the AdapterViews that the change was not key-driven, and the old
                    // holder is notified before focus moves and the new one after.
                    focusedAdapterView.onChildFocused(false, KeyEvent.KEYCODE_UNKNOWN);
                }
                // A direction of zero or below is replaced by FOCUS_DOWN.
                view.requestFocus(direction > 0 ? direction : View.FOCUS_DOWN);

                focusedAdapterView = peekFocusedAdapterViewInLayout();
                if (focusedAdapterView != null) {
                    focusedAdapterView.onChildFocused(true, KeyEvent.KEYCODE_UNKNOWN);
                }
                mFocusDrawManager.addFocusedViewListener(mFocused);
                invalidate();
            } else {
                Log.e(TAG, "setFocusedView, the focused view must be implements FocusListener!");
            }

        }

    }

    @Override
    public void clearFocus() {
        super.clearFocus();
        // Clearing mFocused lets the next onLayout choose an initial focus again.
        mFocused = null;
    }

    @Override
    public void clearChildFocus(View child) {
        super.clearChildFocus(child);
        mFocused = null;
    }

    /**
     * Re-runs the first-focus scan and adopts the result only when it differs from the current
     * focus, using the same notification and redraw sequence as setFocusedView.
     */
    public void resetFocus() {
        FocusListener view = findFirstFocus();
        if (view != null && view != mFocused) {
            mFocused = view;
            if (mFocused != null) {
                AdapterView focusedAdapterView = peekFocusedAdapterViewInLayout();
                if (focusedAdapterView != null) {
                    focusedAdapterView.onChildFocused(false, KeyEvent.KEYCODE_UNKNOWN);
                }
                ((View) mFocused).requestFocus();
                focusedAdapterView = peekFocusedAdapterViewInLayout();
                if (focusedAdapterView != null) {
                    focusedAdapterView.onChildFocused(true, KeyEvent.KEYCODE_UNKNOWN);
                }
                mFocusDrawManager.addFocusedViewListener(mFocused);
                invalidate();
            }
        }
    }

    /**
     * 设置焦点搜索的根节点，以便ViewTree遍历
     *
     * @param rootViewOfFocusSearch
     */
    public void setRootViewOfFocusSearch(View rootViewOfFocusSearch) {
        // A null root is rejected with a log, and the previous root stays in use.
        if (rootViewOfFocusSearch == null) {
            Log.e(TAG, "setRootViewOfFocusSearch, view can not be null!");
        } else {
            mRootViewOfFocusSearch = rootViewOfFocusSearch;
        }
    }

    private View focusSearchInner(int type) {

        // A root that is not a ViewGroup is returned as the result itself; preHandleKeyEvent
        // accepts it only if it implements FocusListener.
        if (!(mRootViewOfFocusSearch instanceof ViewGroup)) {
            return mRootViewOfFocusSearch;
        }

        View resultFocus = FocusFinder.getInstance().findNextFocus((ViewGroup) mRootViewOfFocusSearch, (View) mFocused, type);

        return resultFocus;
    }

}
