/*
 * Picks the view to focus for a direction inside a root. It first tries a target named by the
 * focused view's nextFocus id, if that rule is on. Otherwise it builds a tree-order list of
 * visible focusable views and takes either the tree neighbour or the closest view by weighted
 * distance. Positions come from layout coordinates mapped to the top of the view tree. The one
 * shared instance holds both rule settings, so changing them affects every caller.
 */
package com.telvino.lib.uisdk.focus;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * 在根节点内按方向查找下一个焦点：
 * DISTANCE 取该方向上最近的可聚焦view，VIEWTREE 取view树中的下一个（右、下）或上一个（左、上）；
 * 打开prefocus规则时先取当前焦点nextFocus...Id指定的view
 */
public class FocusFinder {

    public enum FocusRule {
        DISTANCE, VIEWTREE
    }

    private static final FocusFinder sInstance = new FocusFinder();

    private FocusRule mFocusRule = FocusRule.DISTANCE;
    private boolean mIsPrefocusRule = false;

    private FocusFinder() {
    }

    public static FocusFinder getInstance() {
        return sInstance;
    }

    public void setFocusRule(FocusRule focusRule) {
        mFocusRule = focusRule;
    }

    public void setIsPrefocusRule(boolean isPrefocusRule) {
        mIsPrefocusRule = isPrefocusRule;
    }

    /**
     * A null root gives null, and a null focused view gives the first focusable in tree order
     * whatever the direction. A valid prefocus target wins over both rules.
     */
    public View findNextFocus(ViewGroup root, View focused, int direction) {
        if (root == null) {
            return null;
        }
        if (mIsPrefocusRule && focused != null) {
            View preFocus = findPreFocus(root, focused, direction);
            if (preFocus != null) {
                return preFocus;
            }
        }

        ArrayList<View> focusables = new ArrayList<View>();
        addFocusables(root, focusables);
        if (focused == null) {
            return focusables.isEmpty() ? null : focusables.get(0);
        }
        if (mFocusRule == FocusRule.VIEWTREE) {
            return findInViewTree(focusables, focused, direction);
        }
        return findNearest(focusables, focused, direction);
    }

    /**
     * Directions other than the four arrows map to NO_ID and give null; the target is looked up
     * only under root.
     */
    private View findPreFocus(ViewGroup root, View focused, int direction) {
        int id;
        switch (direction) {
            case View.FOCUS_LEFT:
                id = focused.getNextFocusLeftId();
                break;
            case View.FOCUS_RIGHT:
                id = focused.getNextFocusRightId();
                break;
            case View.FOCUS_UP:
                id = focused.getNextFocusUpId();
                break;
            case View.FOCUS_DOWN:
                id = focused.getNextFocusDownId();
                break;
            default:
                id = View.NO_ID;
                break;
        }
        if (id == View.NO_ID) {
            return null;
        }
        View preFocus = root.findViewById(id);
        // A target that is hidden or not focusable falls back to the normal rules instead of
        // blocking the move.
        return preFocus != null && preFocus.getVisibility() == View.VISIBLE && preFocus.isFocusable() ? preFocus : null;
    }

    // 按view树的顺序收集可见、可聚焦的view
    private void addFocusables(ViewGroup group, ArrayList<View> focusables) {
        // Depth first, with each parent before its children; a view that is not visible skips its
        // whole subtree, and root itself is never added.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child.isFocusable() && child.isEnabled()) {
                focusables.add(child);
            }
            // A focusable group is still searched unless it blocks its descendants.
            if (child instanceof ViewGroup
                    && ((ViewGroup) child).getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                addFocusables((ViewGroup) child, focusables);
            }
        }
    }

    /**
     * With [A, B, C] and B focused, RIGHT or DOWN gives C and LEFT or UP gives A; past either end
     * it gives null with no wrap-around, and any other direction counts as backward.
     */
    private View findInViewTree(ArrayList<View> focusables, View focused, int direction) {
        int index = focusables.indexOf(focused);
        // The focused view is not in the list, for instance because it lies outside root or is
        // hidden or disabled.
        if (index < 0) {
            return null;
        }
        int next = direction == View.FOCUS_RIGHT || direction == View.FOCUS_DOWN ? index + 1 : index - 1;
        return next >= 0 && next < focusables.size() ? focusables.get(next) : null;
    }

    private View findNearest(ArrayList<View> focusables, View focused, int direction) {
        Rect src = getRectInWindow(focused);
        View nearest = null;
        long nearestDistance = Long.MAX_VALUE;
        for (View candidate : focusables) {
            if (candidate == focused) {
                continue;
            }
            Rect dest = getRectInWindow(candidate);
            if (!isInDirection(src, dest, direction)) {
                continue;
            }
            long distance = getDistance(src, dest, direction);
            // Strict less-than keeps the earlier view in tree order on a tie; the result is null
            // when no candidate lies in that direction.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    // 按布局位置计算（不计缩放等焦点动画），坐标相对于view树的顶层
    private Rect getRectInWindow(View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        View current = view;
        while (true) {
            rect.offset(current.getLeft(), current.getTop());
            ViewParent parent = current.getParent();
            // The top view's parent is not a View, or is null when detached, which ends the walk.
            if (!(parent instanceof View)) {
                return rect;
            }
            current = (View) parent;
            // A parent's scroll shifts its children, so it is subtracted at every level.
            rect.offset(-current.getScrollX(), -current.getScrollY());
        }
    }

    /**
     * Overlap is allowed. For RIGHT, dest must end right of src and either start right of src's
     * left edge or begin at or past its right edge: src 0..100 with dest 50..150 passes, while
     * dest 0..150 fails.
     */
    private boolean isInDirection(Rect src, Rect dest, int direction) {
        switch (direction) {
            case View.FOCUS_LEFT:
                return (src.right > dest.right || src.left >= dest.right) && src.left > dest.left;
            case View.FOCUS_RIGHT:
                return (src.left < dest.left || src.right <= dest.left) && src.right < dest.right;
            case View.FOCUS_UP:
                return (src.bottom > dest.bottom || src.top >= dest.bottom) && src.top > dest.top;
            case View.FOCUS_DOWN:
                return (src.top < dest.top || src.bottom <= dest.top) && src.bottom < dest.bottom;
            default:
                return false;
        }
    }

    // 方向上的间距权重大于横向偏离，与系统焦点查找一致；按两倍坐标计算，中心点不取整
    private long getDistance(Rect src, Rect dest, int direction) {
        long major;
        long minor;
        switch (direction) {
            case View.FOCUS_LEFT:
                major = src.left - dest.right;
                minor = (src.top + src.bottom) - (dest.top + dest.bottom);
                break;
            case View.FOCUS_RIGHT:
                major = dest.left - src.right;
                minor = (src.top + src.bottom) - (dest.top + dest.bottom);
                break;
            case View.FOCUS_UP:
                major = src.top - dest.bottom;
                minor = (src.left + src.right) - (dest.left + dest.right);
                break;
            // Also taken for any other direction, which isInDirection has already rejected.
            default:
                major = dest.top - src.bottom;
                minor = (src.left + src.right) - (dest.left + dest.right);
                break;
        }
        // Overlapping views get a major gap of 0. Going RIGHT from (0,0,100,100), dest
        // (150,0,250,100) scores 13*100^2 = 130000 and dest (120,200,220,300) scores 13*40^2 +
        // 400^2 = 180800, so the first wins.
        major = 2 * Math.max(0, major);
        return 13 * major * major + minor * minor;
    }
}
