/*
 * Checks the launch path on TvHost with the first-start hint turned off through shared
 * preferences. The launcher activity must be MainActivity. Its tile list must hold eleven adapter
 * entries and show a focused FocusImageView as its first child.
 */
package com.alnofen.nhwc;

import com.alnofen.nhwc.activity.MainActivity;
import com.alnofen.nhwc.start.TvHost;
import com.alnofen.nhwc.widget.HorizontalScrollView.HorizontalScrollListView;
import com.telvino.lib.uisdk.widget.FocusImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class AppStartTest {

    @Test
    public void launcherActivityShowsTheElevenCategoryTiles() {
        TvHost host = new TvHost();
        // commit writes synchronously, so the flag is stored before launch starts the app.
        host.app.getSharedPreferences("nhwc", 0).edit().putBoolean("isFirstIn", false).commit();
        host.launch();
        // One second of app clock, in tenth-second steps with frames drawn, lets the list lay out
        // and take focus before the asserts.
        host.waitFor(Duration.ofSeconds(1));

        assertTrue(host.top() instanceof MainActivity);
        HorizontalScrollListView tiles = host.top().findViewById(R.id.scroll_listView);
        assertEquals(11, tiles.getAdapter().getCount());
        assertTrue(tiles.getChildCount() > 0);
        assertTrue(tiles.getChildAt(0) instanceof FocusImageView);
        assertTrue(tiles.getChildAt(0).isFocused());
    }
}
