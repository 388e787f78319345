/*
 * Drives the main menu through TvHost. It covers D-pad focus over the tiles and the list scrolling
 * to the focused one, and OK opening a category. It also checks the music and the airplane
 * animation while the menu is shown or covered, the tiles following shrunk adapter data, the hint
 * on first start and on MENU, and the double BACK to leave. setUp stores no preference, so tests
 * that want the menu first go through launchPastHint, while the hint test relies on a fresh start
 * showing HintActivity.
 */
package com.alnofen.nhwc;

import android.animation.AnimationHandler;
import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alnofen.nhwc.activity.GuessSomethingActivity;
import com.alnofen.nhwc.activity.HintActivity;
import com.alnofen.nhwc.activity.MainActivity;
import com.alnofen.nhwc.datahelper.Constant;
import com.alnofen.nhwc.start.TvHost;
import com.alnofen.nhwc.widget.HorizontalScrollView.HorizontalListAdapter;
import com.alnofen.nhwc.widget.HorizontalScrollView.HorizontalScrollListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class MenuTest {
    private TvHost host;

    @Before
    public void setUp() {
        host = new TvHost();
    }

    private void launchPastHint() {
        host.app.getSharedPreferences("nhwc", 0).edit().putBoolean("isFirstIn", false).commit();
        host.launch();
        host.waitFor(Duration.ofSeconds(1));
    }

    private int focusedTile() {
        ViewGroup tiles = host.top().findViewById(R.id.scroll_listView);
        // Gives the focused tile's index among the list's children, or -1 when no child holds
        // focus.
        return tiles.indexOfChild(tiles.getFocusedChild());
    }

    @Test
    public void theDpadMovesTheFocusOverTheTilesAndOkOpensTheFocusedCategory() {
        launchPastHint();
        assertEquals(0, focusedTile());
        // The asserted indexes go 0 to 1 to 3 with two RIGHTs, 3 to 4 with DOWN, 4 to 2 with LEFT
        // and 2 to 1 with UP.
        host.press("RIGHT");
        host.press("RIGHT");
        assertEquals(3, focusedTile());
        host.press("DOWN");
        assertEquals(4, focusedTile());
        host.press("LEFT");
        assertEquals(2, focusedTile());
        host.press("UP");
        assertEquals(1, focusedTile());
        host.press("OK");
        assertTrue(host.top() instanceof GuessSomethingActivity);
        assertEquals(Constant.titleNames[1], ((android.widget.TextView) host.top().findViewById(R.id.tv_title)).getText());
    }

    @Test
    public void theListScrollsToKeepTheFocusedTileInView() {
        launchPastHint();
        ViewGroup tiles = host.top().findViewById(R.id.scroll_listView);
        // Five RIGHTs go 0, 1, 3, 5, 7, 9, and DOWN reaches 10, the last of eleven tiles. The
        // second's wait lets drawing run the list's scroll before the focused tile's edges are
        // checked against the list's.
        for (int i = 0; i < 5; i++) {
            host.press("RIGHT");
        }
        host.press("DOWN");
        host.waitFor(Duration.ofSeconds(1));
        View focused = tiles.getFocusedChild();
        assertTrue(focused.getLeft() >= 0);
        assertTrue(focused.getRight() <= tiles.getWidth());
        host.press("OK");
        assertEquals(Constant.titleNames[10], ((android.widget.TextView) host.top().findViewById(R.id.tv_title)).getText());
    }

    @Test
    public void musicPlaysAndTheAirplaneFliesOnlyWhileTheMenuIsShown() throws Exception {
        launchPastHint();
        MainActivity menu = (MainActivity) host.top();
        // mPlayer is private, so it is read by reflection; a shrinking left margin over one second
        // shows the airplane moving left.
        Field player = MainActivity.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        View airplane = menu.findViewById(R.id.iv_airplane);
        int left = ((RelativeLayout.LayoutParams) airplane.getLayoutParams()).leftMargin;
        host.waitFor(Duration.ofSeconds(1));
        assertTrue(((MediaPlayer) player.get(menu)).isPlaying());
        assertTrue(((RelativeLayout.LayoutParams) airplane.getLayoutParams()).leftMargin < left);

        // OK opens a game over the menu, which TvHost pauses and stops; the music stops and the
        // margin holds for a second.
        host.press("OK");
        left = ((RelativeLayout.LayoutParams) airplane.getLayoutParams()).leftMargin;
        host.waitFor(Duration.ofSeconds(1));
        assertFalse(((MediaPlayer) player.get(menu)).isPlaying());
        assertEquals(left, ((RelativeLayout.LayoutParams) airplane.getLayoutParams()).leftMargin);

        // BACK finishes the game, and TvHost restarts and resumes the same MainActivity instance,
        // whose music plays again.
        host.press("BACK");
        assertTrue(host.top() == menu);
        assertTrue(((MediaPlayer) player.get(menu)).isPlaying());
    }

    // the app's running value animators (the framework runs animations of its own besides)
    private static long runningAnimators() {
        List<?> callbacks = ReflectionHelpers.getField(AnimationHandler.getInstance(), "mAnimationCallbacks");
        return callbacks.stream().filter(callback -> callback instanceof ValueAnimator).count();
    }

    @Test
    public void theAirplaneFliesOnOneAnimationThatEndsWithTheMenu() {
        launchPastHint();
        // One ValueAnimator runs for the airplane. Three MENU and BACK round trips through the
        // hint leave the count at one, and two BACKs that leave the app bring it to zero.
        assertEquals(1L, runningAnimators());
        for (int i = 0; i < 3; i++) {
            host.press("MENU");
            host.press("BACK");
        }
        assertEquals(1L, runningAnimators());
        host.press("BACK");
        host.press("BACK");
        assertNull(host.top());
        assertEquals(0L, runningAnimators());
    }

    @Test
    public void theTilesFollowTheirDataWhenItShrinks() {
        launchPastHint();
        HorizontalScrollListView tiles = host.top().findViewById(R.id.scroll_listView);
        HorizontalListAdapter adapter = (HorizontalListAdapter) tiles.getAdapter();
        // With the first page's mCount cut to 3, three tiles remain; RIGHT then DOWN goes 0 to 1
        // to 2, so OK opens titleNames[2].
        adapter.mPageDatas.get(0).mCount = 3;
        adapter.notifyDataSetChanged();
        host.waitFor(Duration.ofMillis(500));
        assertEquals(3, tiles.getChildCount());
        host.press("RIGHT");
        host.press("DOWN");
        host.press("OK");
        assertEquals(Constant.titleNames[2], ((android.widget.TextView) host.top().findViewById(R.id.tv_title)).getText());
    }

    @Test
    public void theHintShowsOnTheFirstStartOnlyAndOnMenu() {
        // A fresh host has no stored flag, so the hint comes first; BACK reaches the menu and two
        // more BACKs leave the app.
        host.launch();
        host.waitFor(Duration.ofSeconds(1));
        assertTrue(host.top() instanceof HintActivity);
        host.press("BACK");
        assertTrue(host.top() instanceof MainActivity);
        host.press("BACK");
        host.press("BACK");
        assertNull(host.top());

        // The second launch in the same host keeps what the first run stored, so the menu shows
        // directly, and MENU still opens the hint.
        host.launch();
        host.waitFor(Duration.ofSeconds(1));
        assertTrue(host.top() instanceof MainActivity);
        host.press("MENU");
        assertTrue(host.top() instanceof HintActivity);
        host.press("BACK");
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesTheApp() {
        launchPastHint();
        host.press("BACK");
        assertEquals("再次按返回键退出你划我猜App", ShadowToast.getTextOfLatestToast());
        // After 3.5 s the window has passed, so the next BACK shows the toast again and stays;
        // ShadowToast.reset makes the asserted toast the new one.
        host.waitFor(Duration.ofMillis(3500));
        ShadowToast.reset();
        host.press("BACK");
        assertEquals("再次按返回键退出你划我猜App", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);
        // Two seconds plus the 0.5 s inside press keep the third BACK within three seconds of the
        // second, so the app closes.
        host.waitFor(Duration.ofSeconds(2));
        host.press("BACK");
        assertNull(host.top());
    }
}
