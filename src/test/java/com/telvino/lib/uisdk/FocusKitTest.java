package com.telvino.lib.uisdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telvino.lib.uisdk.focus.FocusFinder;
import com.telvino.lib.uisdk.util.GlobalConsts;
import com.telvino.lib.uisdk.widget.FocusEditText;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        root = new FrameLayout(Robolectric.setupActivity(Activity.class));
        a = tile(1, 0, 0);
        b = tile(2, 200, 0);
        c = tile(3, 200, 300);
        d = tile(4, 500, 0);
    }

    @After
    public void resetRules() {
        finder.setFocusRule(FocusFinder.FocusRule.DISTANCE);
        finder.setIsPrefocusRule(false);
    }

    private View tile(int id, int left, int top) {
        View view = new View(root.getContext());
        view.setId(id);
        view.setFocusable(true);
        root.addView(view);
        view.layout(left, top, left + 100, top + 100);
        return view;
    }

    @Test
    public void distanceRulePicksTheNearestViewInThatDirection() {
        assertSame(b, finder.findNextFocus(root, a, View.FOCUS_RIGHT));
        assertSame(d, finder.findNextFocus(root, b, View.FOCUS_RIGHT));
        assertSame(a, finder.findNextFocus(root, b, View.FOCUS_LEFT));
        assertSame(c, finder.findNextFocus(root, b, View.FOCUS_DOWN));
        assertSame(b, finder.findNextFocus(root, c, View.FOCUS_UP));
        assertNull(finder.findNextFocus(root, d, View.FOCUS_RIGHT));
        assertNull(finder.findNextFocus(root, c, View.FOCUS_DOWN));
        assertNull(finder.findNextFocus(root, a, View.FOCUS_UP));
    }

    @Test
    public void distanceRuleMeasuresLayoutPositionsNotFocusScaling() {
        b.setScaleX(1.2f);
        b.setScaleY(1.2f);
        assertSame(d, finder.findNextFocus(root, b, View.FOCUS_RIGHT));
        assertSame(c, finder.findNextFocus(root, b, View.FOCUS_DOWN));
    }

    @Test
    public void viewTreeRulePicksTheNextOrPreviousInTreeOrder() {
        finder.setFocusRule(FocusFinder.FocusRule.VIEWTREE);
        assertSame(c, finder.findNextFocus(root, b, View.FOCUS_RIGHT));
        assertSame(d, finder.findNextFocus(root, c, View.FOCUS_DOWN));
        assertSame(a, finder.findNextFocus(root, b, View.FOCUS_LEFT));
        assertNull(finder.findNextFocus(root, d, View.FOCUS_RIGHT));
        assertNull(finder.findNextFocus(root, a, View.FOCUS_UP));
    }

    @Test
    public void prefocusRuleFollowsNextFocusIdFirst() {
        a.setNextFocusRightId(d.getId());
        assertSame(b, finder.findNextFocus(root, a, View.FOCUS_RIGHT));
        finder.setIsPrefocusRule(true);
        assertSame(d, finder.findNextFocus(root, a, View.FOCUS_RIGHT));
        assertSame(c, finder.findNextFocus(root, b, View.FOCUS_DOWN));
        d.setVisibility(View.GONE);
        assertSame(b, finder.findNextFocus(root, a, View.FOCUS_RIGHT));
    }

    @Test
    public void globalConstsMapsTheFourDpadKeysOnly() {
        assertEquals(View.FOCUS_LEFT, GlobalConsts.getFocusDirection(KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(View.FOCUS_RIGHT, GlobalConsts.getFocusDirection(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(View.FOCUS_UP, GlobalConsts.getFocusDirection(KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(View.FOCUS_DOWN, GlobalConsts.getFocusDirection(KeyEvent.KEYCODE_DPAD_DOWN));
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
        for (View widget : new View[]{image, text, frame, edit}) {
            widget.setFocusable(true);
            row.addView(widget, new LinearLayout.LayoutParams(200, 100));
        }
        manager.addView(row);
        activity.setContentView(manager);
        shadowOf(activity.getMainLooper()).idle();
        assertSame(image, manager.getFocusedView());

        View[] expected = {text, frame, edit};
        for (View widget : expected) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertSame(widget, manager.getFocusedView());
            assertTrue(widget.isFocused());
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertSame(frame, manager.getFocusedView());
        manager.draw(new Canvas(Bitmap.createBitmap(800, 100, Bitmap.Config.ARGB_8888)));
    }
}
