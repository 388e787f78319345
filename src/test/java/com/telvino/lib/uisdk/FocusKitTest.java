/*
 * Tests the UI kit's focus handling on Robolectric views. It covers `FocusFinder`'s choice of the
 * next view under its distance, tree-order and next-focus-id rules, the D-pad key mapping, and
 * `FocusManagerLayout` moving focus between the kit's widgets on key events. Other tests reach
 * into `FocusDrawManager`'s drawer by reflection to check its draw and animation modes and the
 * pivot it computes. The rest check layout-parameter cloning under a faked old SDK level and that
 * a scrolling text view draws. All tests share one `FocusFinder` instance, so rules a test changes
 * are reset after each test.
 */
package com.telvino.lib.uisdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.animation.FrameAnimationHelper;
import com.telvino.lib.uisdk.animation.TimeAnimationHelper;
import com.telvino.lib.uisdk.focus.FocusAnimationSetter;
import com.telvino.lib.uisdk.focus.FocusDrawManager;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusFinder;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusListener;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.drawer.DecorDrawer;
import com.telvino.lib.uisdk.focus.drawer.FocusDrawer;
import com.telvino.lib.uisdk.focus.drawer.LeafDrawer;
import com.telvino.lib.uisdk.util.GlobalConsts;
import com.telvino.lib.uisdk.util.LPUtils;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusEditText;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FocusKitTest {
    private final FocusFinder finder = FocusFinder.getInstance();
    private FrameLayout root;
    private View a, b, c, d;

    // a and b side by side, c below b, d far right: tree order a, b, c, d
    @Before
    public void setUp() {
        // Views need an activity context. The root itself is never attached or measured, so only
        // its children's positions matter.
        root = new FrameLayout(Robolectric.setupActivity(Activity.class));
        a = tile(1, 0, 0);
        b = tile(2, 200, 0);
        c = tile(3, 200, 300);
        d = tile(4, 500, 0);
    }

    @After
    public void resetRules() {
        // DISTANCE without prefocus is the state the distance tests expect.
        finder.setFocusRule(FocusFinder.FocusRule.DISTANCE);
        finder.setIsPrefocusRule(false);
    }

    private View tile(int id, int left, int top) {
        View view = new View(root.getContext());
        view.setId(id);
        view.setFocusable(true);
        root.addView(view);
        // Each tile is laid out directly at 100 × 100 with no measure pass, so the finder sees
        // exactly these bounds.
        view.layout(left, top, left + 100, top + 100);
        return view;
    }

    @Test
    public void distanceRulePicksTheNearestViewInThatDirection() {
        assertSame(b, finder.findNextFocus(root, a, View.FOCUS_RIGHT));
        // From b, d is the only view to the right; c lies below, not beside.
        assertSame(d, finder.findNextFocus(root, b, View.FOCUS_RIGHT));
        assertSame(a, finder.findNextFocus(root, b, View.FOCUS_LEFT));
        assertSame(c, finder.findNextFocus(root, b, View.FOCUS_DOWN));
        assertSame(b, finder.findNextFocus(root, c, View.FOCUS_UP));
        // The result is null when no view lies in the asked direction, such as right of d, the
        // rightmost tile.
        assertNull(finder.findNextFocus(root, d, View.FOCUS_RIGHT));
        assertNull(finder.findNextFocus(root, c, View.FOCUS_DOWN));
        assertNull(finder.findNextFocus(root, a, View.FOCUS_UP));
    }

    @Test
    public void distanceRuleMeasuresLayoutPositionsNotFocusScaling() {
        // Scaling by 1.2 about the centre grows b's drawn box by 10 px on each side (100 × 0.2 /
        // 2), yet the picks still match the unscaled layout.
        b.setScaleX(1.2f);
        b.setScaleY(1.2f);
        assertSame(d, finder.findNextFocus(root, b, View.FOCUS_RIGHT));
        assertSame(c, finder.findNextFocus(root, b, View.FOCUS_DOWN));
    }

    @Test
    public void viewTreeRulePicksTheNextOrPreviousInTreeOrder() {
        finder.setFocusRule(FocusFinder.FocusRule.VIEWTREE);
        // Under VIEWTREE, right and down go to the next child in add order, and left and up go to
        // the previous one. So right of b is c, even though c is below.
        assertSame(c, finder.findNextFocus(root, b, View.FOCUS_RIGHT));
        assertSame(d, finder.findNextFocus(root, c, View.FOCUS_DOWN));
        assertSame(a, finder.findNextFocus(root, b, View.FOCUS_LEFT));
        assertNull(finder.findNextFocus(root, d, View.FOCUS_RIGHT));
        assertNull(finder.findNextFocus(root, a, View.FOCUS_UP));
    }

    @Test
    public void prefocusRuleFollowsNextFocusIdFirst() {
        // Without the prefocus rule the next-focus id is ignored and distance picks b.
        a.setNextFocusRightId(d.getId());
        assertSame(b, finder.findNextFocus(root, a, View.FOCUS_RIGHT));
        finder.setIsPrefocusRule(true);
        assertSame(d, finder.findNextFocus(root, a, View.FOCUS_RIGHT));
        // With no id set, the prefocus rule falls back to distance.
        assertSame(c, finder.findNextFocus(root, b, View.FOCUS_DOWN));
        d.setVisibility(View.GONE);
        // An id that points at a GONE view is passed over, again falling back to distance.
        assertSame(b, finder.findNextFocus(root, a, View.FOCUS_RIGHT));
    }

    @Test
    public void globalConstsMapsTheFourDpadKeysOnly() {
        assertEquals(View.FOCUS_LEFT, GlobalConsts.getFocusDirection(KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(View.FOCUS_RIGHT, GlobalConsts.getFocusDirection(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(View.FOCUS_UP, GlobalConsts.getFocusDirection(KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(View.FOCUS_DOWN, GlobalConsts.getFocusDirection(KeyEvent.KEYCODE_DPAD_DOWN));
        // Keys other than the four arrows, the centre key included, map to `View.NO_ID`.
        assertEquals(View.NO_ID, GlobalConsts.getFocusDirection(KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.NO_ID, GlobalConsts.getFocusDirection(KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aFocusManagerLayoutMovesTheFocusAcrossTheKitsWidgets() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FocusManagerLayout manager = new FocusManagerLayout(activity);
        LinearLayout row = new LinearLayout(activity);
        FocusImageView image = new FocusImageView(activity);
        FocusTextView text = new FocusTextView(activity);
        FocusFrameLayout frame = new FocusFrameLayout(activity);
        FocusEditText edit = new FocusEditText(activity);
        // Four 200 × 100 widgets sit in one horizontal row, so each right press has one neighbour
        // to go to.
        for (View widget : new View[]{image, text, frame, edit}) {
            widget.setFocusable(true);
            row.addView(widget, new LinearLayout.LayoutParams(200, 100));
        }
        manager.addView(row);
        activity.setContentView(manager);
        // Idling the main looper lets layout and the initial focus happen, and the first widget
        // takes the focus.
        shadowOf(activity.getMainLooper()).idle();
        assertSame(image, manager.getFocusedView());

        View[] expected = {text, frame, edit};
        for (View widget : expected) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertSame(widget, manager.getFocusedView());
            assertTrue(widget.isFocused());
        }
        // The move happens on key down: no key-up is sent here, yet focus goes back to frame.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertSame(frame, manager.getFocusedView());
        // Draws the whole layout with the focus on frame onto a bitmap as wide as the row; the
        // test only needs this not to throw.
        manager.draw(new Canvas(Bitmap.createBitmap(800, 100, Bitmap.Config.ARGB_8888)));
    }

    private static FocusItem focusItem(FocusDrawManager manager) {
        // Reads the private `mFocusItem` of whichever drawer the manager currently holds.
        return ReflectionHelpers.getField(manager.mFocusDrawer, "mFocusItem");
    }

    @Test
    public void theFocusDrawManagerSwitchesModesAndHandsItsDrawableOn() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FocusDrawable drawable = new FocusDrawable(new ColorDrawable(0xffff0000));
        FocusDrawManager manager = new FocusDrawManager(new FocusManagerLayout(activity), new FocusAnimationSetter(), drawable);
        // The drawable passed to the manager ends up in its drawer.
        assertSame(drawable, ReflectionHelpers.getField(manager.mFocusDrawer, "mFocusDrawable"));
        manager.setDrawMode(FocusDrawManager.FLAG_DRAW_MODE_PARENT);
        assertTrue(manager.mFocusDrawer instanceof DecorDrawer);
        // Each mode switch replaces `mFocusDrawer` with a drawer of the matching class.
        manager.setDrawMode(FocusDrawManager.FLAG_DRAW_MODE_ITEM);
        assertTrue(manager.mFocusDrawer instanceof LeafDrawer);
        manager.setInterpolatedAnimationMode(FocusDrawManager.FLAG_MODE_INTERPOLATED_FRAME);
        // A view is added after each animation-mode switch, and only then is the item's animation
        // helper checked.
        manager.addFocusedViewListener(new FocusImageView(activity));
        assertTrue(focusItem(manager).animationHelper instanceof FrameAnimationHelper);
        manager.setInterpolatedAnimationMode(FocusDrawManager.FLAG_MODE_INTERPOLATED_TIME);
        manager.addFocusedViewListener(new FocusImageView(activity));
        assertTrue(focusItem(manager).animationHelper instanceof TimeAnimationHelper);
    }

    @Test
    public void theFocusPivotFollowsTheItemsOwnScale() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FocusDrawManager manager = new FocusDrawManager(new FocusManagerLayout(activity), new FocusAnimationSetter(12, 200, 1.2f, 1.2f, 0f, 1f));
        // `prepareFocusParams` is private to `FocusDrawer`, so the test calls it by reflection on
        // the manager's current drawer.
        Method prepare = FocusDrawer.class.getDeclaredMethod("prepareFocusParams", FocusItem.class);
        prepare.setAccessible(true);
        // Each pair is an item scale and the expected pivotY for a 100 × 200 item whose
        // `FocusParams` carries 10 as its sixth value. At scale 1.5 the pivot is half the height
        // minus 10 divided by the scale's excess over 1: 100 − 10 / 0.5 = 80. At scale 1, no pivot
        // is needed.
        float[][] scaleAndPivot = {{1.5f, 100 - 10 / 0.5f}, {1f, FocusItem.NONE_PIVOTXY_NEEDED}};
        for (float[] expected : scaleAndPivot) {
            FocusImageView item = new FocusImageView(activity);
            item.layout(0, 0, 100, 200);
            item.setFocusParams(new FocusParams(expected[0], expected[0], 0f, 1f, 0f, 10f, (FocusDrawable) null));
            manager.addFocusedViewListener(item);
            prepare.invoke(manager.mFocusDrawer, focusItem(manager));
            assertEquals(expected[1], focusItem(manager).pivotY, 0.01f);
        }
    }

    @Test
    public void relativeLayoutParamsAreClonedOnAnOldSystemToo() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 50);
        params.leftMargin = 7;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int sdk = Build.VERSION.SDK_INT;
        // Fakes SDK level 18 through the static field so the clone helpers run as on an old
        // system. The `finally` block restores the real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            for (ViewGroup.LayoutParams clone : new ViewGroup.LayoutParams[]{LPUtils.cloneLayoutParams(params), LPUtils.cloneGroupLayoutParams(params)}) {
                RelativeLayout.LayoutParams copy = (RelativeLayout.LayoutParams) clone;
                assertEquals(100, copy.width);
                assertEquals(7, copy.leftMargin);
                // Width, margin and the `ALIGN_PARENT_RIGHT` rule must all survive the copy.
                assertEquals(RelativeLayout.TRUE, copy.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aScrollingTextViewDrawsStyledText() {
        ScrollingTextView text = new ScrollingTextView(Robolectric.setupActivity(Activity.class));
        // The text is far wider than the 40 px view and has a bold span on its first two
        // characters. Drawing it must not throw.
        SpannableString styled = new SpannableString("一段比这个控件宽得多的滚动文字");
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
        text.setText(styled);
        text.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 40, 20);
        text.draw(new Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
    }

    /** A focus-aware list that keeps the focus itself and takes each arrow key first. */
    public static class Row extends AdapterView<ArrayAdapter<String>> implements FocusListener {
        private final ArrayAdapter<String> mAdapter;

        public Row(Context context) {
            super(context, null);
            // A fixed one-item adapter; `setAdapter` ignores whatever it is given.
            mAdapter = new ArrayAdapter<>(context, 0, List.of("一"));
            setFocusable(true);
        }

        @Override public ArrayAdapter<String> getAdapter() { return mAdapter; }
        @Override public void setAdapter(ArrayAdapter<String> adapter) { }
        @Override public View getSelectedView() { return this; }
        @Override public void setSelection(int position) { }
        @Override public View getFocusedView() { return this; }
        @Override public boolean preOnKeyDown(int keyCode, KeyEvent event) { return true; }
        @Override public boolean preOnKeyUp(int keyCode, KeyEvent event) { return true; }
        @Override public void onChildFocused(boolean hasFocus, int keyCode) { }
        @Override public boolean canInside() { return false; }
        @Override public Rect getItemRect() { return new Rect(0, 0, getWidth(), getHeight()); }
        @Override public Rect getPaddingRect() { return null; }
        @Override public boolean isScrolling() { return false; }
        @Override public void postDrawerAndItem(FocusDrawer drawer, FocusItem item) { }
        @Override public FocusParams getFocusParams() { return null; }
    }

    public static class KeyCountingActivity extends Activity {
        /**
         * Counts the `onKeyDown` calls that reach the activity.
         */
        int mKeyDowns;

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            mKeyDowns++;
            return super.onKeyDown(keyCode, event);
        }
    }

    @Test
    public void anArrowKeyThatAListTakesFirstReachesTheActivityOnce() {
        KeyCountingActivity activity = Robolectric.setupActivity(KeyCountingActivity.class);
        FocusManagerLayout manager = new FocusManagerLayout(activity);
        Row row = new Row(activity);
        manager.addView(row, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(manager);
        shadowOf(activity.getMainLooper()).idle();
        assertSame(row, manager.getFocusedView());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The list takes the right key first, yet the activity's `onKeyDown` runs exactly once for
        // the single press.
        assertEquals(1, activity.mKeyDowns);
    }
}
