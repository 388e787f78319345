/*
 * Plays the guessing game through TvHost's remote keys and clock, and checks what the screen shows
 * at each step: the countdown before a round, DOWN moving through the words, RIGHT scoring, the
 * ninety-second clock, and the final score with its image. It also checks starting another round.
 * The view helpers read the current top activity, and words() reads the activity's private word
 * list so the shown word can be compared with the dealt order. Other tests drive TListView and
 * LibraryHelper directly. setUp gives each test a fresh TvHost with the hint turned off.
 */
package com.alnofen.nhwc;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnofen.nhwc.activity.GuessSomethingActivity;
import com.alnofen.nhwc.activity.MainActivity;
import com.alnofen.nhwc.adapter.MyAdapter;
import com.alnofen.nhwc.datahelper.Constant;
import com.alnofen.nhwc.datahelper.LibraryHelper;
import com.alnofen.nhwc.start.TvHost;
import com.alnofen.nhwc.widget.TListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class GameTest {
    private TvHost host;

    @Before
    public void setUp() {
        host = new TvHost();
        host.app.getSharedPreferences("nhwc", 0).edit().putBoolean("isFirstIn", false).commit();
    }

    /**
     * Both view helpers look the id up in the current top activity, so they throw once the app has
     * closed or when the view is missing.
     */
    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return host.top().findViewById(id).isShown();
    }

    /**
     * Returns the text of the first word-list child with any part on screen, or null when no child
     * is visible; children are cast to TextView.
     */
    private String word() {
        ViewGroup list = host.top().findViewById(R.id.lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getGlobalVisibleRect(new Rect())) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    /**
     * Reports the drawable resource the score image was made from, through Robolectric's shadow,
     * so it can be compared with R.drawable ids.
     */
    private int scoreImage() {
        return shadowOf(((ImageView) host.top().findViewById(R.id.iv_score)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The 5.5 s wait covers the countdown that opens each round: a RIGHT two seconds in scores
     * nothing, while 6.5 s in the clock already reads 01:29.
     */
    private void startGame(int type) {
        host.start(new Intent(host.app, GuessSomethingActivity.class).putExtra("type", type));
        host.waitFor(Duration.ofMillis(5500));
    }

    /**
     * Each RIGHT is followed by 0.5 s inside press and 2.6 s here, 3.1 s in all, which clears the
     * three-second gap between scores. For 4 points that is about 12.4 s of play, and the 95 s
     * after it outlast the 90 s round, so the result shows.
     */
    private void scoreAndFinish(int points) {
        for (int i = 0; i < points; i++) {
            host.press("RIGHT");
            host.waitFor(Duration.ofMillis(2600));
        }
        host.waitFor(Duration.ofSeconds(95));
    }

    @Test
    public void aTileOpensItsCategoryAndARoundIsPlayedToTheFinalScore() throws Exception {
        host.launch();
        host.waitFor(Duration.ofSeconds(1));
        // From the first tile RIGHT lands on index 1, so OK opens the category titled
        // titleNames[1], with the words hidden during the countdown.
        host.press("RIGHT");
        host.press("OK");
        assertTrue(host.top() instanceof GuessSomethingActivity);
        assertEquals(Constant.titleNames[1], text(R.id.tv_title));
        assertFalse(shown(R.id.lv));

        // Five more seconds end the countdown; the first word shown is the first of the dealt
        // list, and DOWN moves to the second.
        host.waitFor(Duration.ofSeconds(5));
        assertEquals(words().get(0), word());
        host.press("DOWN");
        host.waitFor(Duration.ofSeconds(1));
        assertEquals(words().get(1), word());
        String second = word();
        // RIGHT scores one point and replaces the shown word.
        host.press("RIGHT");
        host.waitFor(Duration.ofSeconds(1));
        assertEquals("01", text(R.id.tv_score1));
        assertNotEquals(second, word());

        // Ninety seconds run the clock out: the result shows the two-digit score and the score1
        // image, and the words are hidden.
        host.waitFor(Duration.ofSeconds(90));
        assertTrue(shown(R.id.tv_score));
        assertEquals("01", text(R.id.tv_score));
        assertEquals(R.drawable.score1, scoreImage());
        assertFalse(shown(R.id.lv));

        // On the result screen RIGHT then OK returns to the menu, while LEFT then OK starts
        // another round.
        host.press("RIGHT");
        host.press("OK");
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void rightScoresAtMostOnceEveryThreeSeconds() {
        startGame(0);
        // Trace: the first RIGHT scores at 0 s. The second, at 0.5 s, and the third, at about 2.9
        // s after the 1.9 s wait, fall within three seconds and are ignored, so the score stays
        // 01. The fourth comes at about 4.4 s and scores.
        host.press("RIGHT");
        host.press("RIGHT");
        host.waitFor(Duration.ofMillis(1900));
        host.press("RIGHT");
        host.waitFor(Duration.ofSeconds(1));
        assertEquals("01", text(R.id.tv_score1));
        host.press("RIGHT");
        host.waitFor(Duration.ofSeconds(1));
        assertEquals("02", text(R.id.tv_score1));
    }

    @Test
    public void keysDoNothingBeforeTheCountdownEndsOrAfterTimeIsUp() {
        // Without startGame's wait, RIGHT lands two seconds in, during the countdown, and 5.5 s in
        // the score is still 00.
        host.start(new Intent(host.app, GuessSomethingActivity.class).putExtra("type", 0));
        host.waitFor(Duration.ofSeconds(2));
        host.press("RIGHT");
        host.waitFor(Duration.ofSeconds(3));
        assertEquals("00", text(R.id.tv_score1));
        // 90.5 more seconds put the run at 96 s, past a round that starts about 5 s in and lasts
        // 90 s. RIGHT then scores nothing, leaving 00 and the score0 image.
        host.waitFor(Duration.ofMillis(90500));
        assertEquals("00:00", text(R.id.tv_remaintime));
        host.press("RIGHT");
        host.waitFor(Duration.ofSeconds(1));
        assertEquals("00", text(R.id.tv_score));
        assertEquals(R.drawable.score0, scoreImage());
    }

    @Test
    public void theClockCountsDownFromOneAndAHalfMinutes() {
        host.start(new Intent(host.app, GuessSomethingActivity.class).putExtra("type", 0));
        host.waitFor(Duration.ofMillis(6500));
        // At 6.5 s the clock reads 01:29, a second after starting from 01:30; the later waits
        // check the minute rollover from 01:00 to 00:59 and the zero-padded 00:09.
        assertEquals("01:29", text(R.id.tv_remaintime));
        host.waitFor(Duration.ofSeconds(20));
        assertEquals("01:09", text(R.id.tv_remaintime));
        host.waitFor(Duration.ofSeconds(9));
        assertEquals("01:00", text(R.id.tv_remaintime));
        host.waitFor(Duration.ofSeconds(1));
        assertEquals("00:59", text(R.id.tv_remaintime));
        host.waitFor(Duration.ofSeconds(50));
        assertEquals("00:09", text(R.id.tv_remaintime));
    }

    @Test
    public void theFinalScoreHasTwoDigitsAndTheImageOfItsBand() {
        // Pairs of points and expected image; with the zero- and one-point rounds of other tests,
        // the asserted bands are 0 to score0, 1 and 4 to score1, 5 to score2, and 9 and 10 to
        // score3.
        int[][] rounds = {{4, R.drawable.score1}, {5, R.drawable.score2}, {9, R.drawable.score3}, {10, R.drawable.score3}};
        startGame(9);
        for (int[] round : rounds) {
            scoreAndFinish(round[0]);
            assertEquals(String.format("%02d", round[0]), text(R.id.tv_score));
            assertEquals(round[1], scoreImage());
            // OK on the result screen starts another round in the same activity, and the 5.5 s
            // wait covers its countdown.
            host.press("OK");
            host.waitFor(Duration.ofMillis(5500));
        }
    }

    @Test
    public void anotherRoundResetsScoreAndClockWithNewWords() throws Exception {
        startGame(3);
        // Keeps the first round's list object; assertNotSame later checks identity only, not
        // contents.
        Object firstRoundWords = words();
        host.press("DOWN");
        scoreAndFinish(2);
        // LEFT then OK starts another round; score and clock are reset at once, before its
        // countdown ends.
        host.press("LEFT");
        host.press("OK");
        assertEquals("00", text(R.id.tv_score1));
        assertEquals("01:30", text(R.id.tv_remaintime));
        host.waitFor(Duration.ofMillis(5500));
        assertNotSame(firstRoundWords, words());
        assertEquals(100, words().size());
        assertEquals(words().get(0), word());
        assertEquals(Constant.titleNames[3], text(R.id.tv_title));
    }

    @Test
    public void okJustAfterTimeIsUpStartsARoundWhoseClockKeepsTime() {
        startGame(0);
        host.waitFor(Duration.ofSeconds(90));
        assertEquals("00:00", text(R.id.tv_remaintime));
        // OK right at 00:00 starts the next round. Six seconds later the clock reads 01:29, and
        // ten more seconds take exactly ten off it.
        host.press("OK");
        host.waitFor(Duration.ofSeconds(6));
        assertEquals("01:29", text(R.id.tv_remaintime));
        host.waitFor(Duration.ofSeconds(10));
        assertEquals("01:19", text(R.id.tv_remaintime));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void theIndicatorCrossesTheBarOnAHalfSizedScreen() {
        // On a 960x540 screen the indicator's left margin starts between 175 and 190, and halfway
        // through the round it lies between 450 and 480.
        startGame(0);
        View indicator = host.top().findViewById(R.id.iv_indicator);
        int left = ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).leftMargin;
        assertTrue(String.valueOf(left), left >= 175 && left < 190);
        host.waitFor(Duration.ofSeconds(45));
        left = ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).leftMargin;
        assertTrue(String.valueOf(left), left > 450 && left < 480);
    }

    /**
     * Measures and lays out the view at exactly 400x200 from the origin, so a list can be checked
     * without an activity.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
    }

    @Test
    public void theWordListLaysOutWithoutAnAdapterStopsAtItsFirstWordAndStartsAgainAfterItsLast() {
        TListView list = new TListView(host.app);
        layOut(list);
        // With no adapter, layout yields no children; with two words, UP on the first word is not
        // consumed and the selection stays at 0.
        assertEquals(0, list.getChildCount());
        list.setAdapter(new MyAdapter(new ArrayList<>(List.of("一", "二")), host.app));
        layOut(list);
        assertFalse(list.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        assertEquals(0, list.mSelectPosition);
        assertEquals("一", ((TextView) list.getChildAt(0)).getText().toString());
        // DOWN past the last word asks the adapter for the next position, which starts the words again
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(list.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        }
        // With two words, the second DOWN goes past the last word, so the newest child holds 一
        // again.
        assertEquals("一", ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString());
        // Clearing the adapter and laying out again leaves no children.
        list.setAdapter(null);
        layOut(list);
        assertEquals(0, list.getChildCount());
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> words() throws Exception {
        Field words = GuessSomethingActivity.class.getDeclaredField("mShowItems");
        words.setAccessible(true);
        return (ArrayList<String>) words.get(host.top());
    }

    @Test
    public void everyShippedCategoryYieldsAHundredDistinctWords() {
        LibraryHelper helper = LibraryHelper.getInstance(host.app);
        for (LibraryHelper.ThesaurusLibrary library : LibraryHelper.ThesaurusLibrary.values()) {
            ArrayList<String> words = helper.getLibrary(library);
            // For each ThesaurusLibrary value, the shipped words must number exactly 100 once
            // duplicates are dropped; the enum name labels any failure.
            assertEquals(library.name(), 100, new HashSet<>(words).size());
        }
    }

    @Test
    public void aWordLibraryInExternalStorageWinsOverTheShippedOne() throws Exception {
        // Builds a hundred quoted words, 外部0 to 外部99, for a typeList that also has a two-word
        // kgezhiwang entry, written to nhwc.txt in external storage.
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            words.append(i == 0 ? "" : ",").append("\"外部").append(i).append('"');
        }
        File file = new File(Environment.getExternalStorageDirectory(), "nhwc.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("{\"typeList\":[{\"name\":\"mingrentang\",\"wordList\":[" + words + "]},"
                    + "{\"name\":\"kgezhiwang\",\"wordList\":[\"甲\",\"乙\"]}]}").getBytes(StandardCharsets.UTF_8));
        }
        // The file's words replace the shipped ones for MINGRENTANG, and the test expects the
        // kgezhiwang entry to feed MAIBA.
        for (String word : LibraryHelper.getInstance(host.app).getLibrary(LibraryHelper.ThesaurusLibrary.MINGRENTANG)) {
            assertTrue(word, word.startsWith("外部"));
        }
        // a category of fewer than a hundred words deals all of them
        assertEquals(Set.of("甲", "乙"), new HashSet<>(LibraryHelper.getInstance(host.app).getLibrary(LibraryHelper.ThesaurusLibrary.MAIBA)));
    }
}
