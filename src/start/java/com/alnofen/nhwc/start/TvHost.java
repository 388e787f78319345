package com.alnofen.nhwc.start;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.alnofen.globaldbservice.DatabaseManager;
import com.alnofen.globaldbservice.GlobalDBService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part Android plays on a TV box, done on Robolectric: it launches the manifest's launcher activity,
 * starts the activities and services the app asks for, closes the finished ones, feeds remote keys and
 * lets the app's clock run. It tells Robolectric's MediaPlayer about the sounds, which it does not decode
 * (their length is a day, so a looping one never ends within a run).
 */
public class TvHost {
    /**
     * The application Robolectric built for this test.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /** What the app asked of other apps, such as the system's installer. */
    public final List<Intent> others = new ArrayList<>();
    /**
     * Activities in start order; the last one is the foreground.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private int mToastsShown;
    /**
     * Reused across frames until the decor view changes size.
     */
    private Bitmap mFrame;

    public TvHost() {
        // 24 * 3600 * 1000 = 86,400,000 ms. The second argument is the preparation delay, so
        // prepare completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        // frames come as the clock passes them, so running animations don't push the clock on by themselves
        ShadowChoreographer.setPaused(true);
        // Robolectric's wall clock is its uptime, which starts near zero; a TV box's clock never reads that
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    /** Puts the global database service, another app on the box, in reach: it answers the bind and its provider's uri. */
    public static void installGlobalDBService(Application app) {
        GlobalDBService service = Robolectric.buildService(GlobalDBService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.alnofen.globaldbservice", GlobalDBService.class.getName()), service.onBind(null));
        Robolectric.setupContentProvider(DatabaseManager.class, "com.alnofen.globaldbservice.DatabaseManager");
    }

    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        return top();
    }

    /** The foreground activity, or null once the app has closed. */
    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /** Presses and releases a remote key (UP, DOWN, LEFT, RIGHT, OK, BACK, MENU), then lets half a second pass. */
    public void press(String key) {
        // OK becomes DPAD_CENTER and the arrows get a DPAD_ prefix. BACK and MENU pass through
        // unchanged. Any other unknown name gives KEYCODE_UNKNOWN.
        int code = KeyEvent.keyCodeFromString(key.equals("OK") ? "DPAD_CENTER" : isDpad(key) ? "DPAD_" + key : key);
        // An activity must be showing; top() is null once the app has closed.
        Activity activity = top();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        waitFor(Duration.ofMillis(500));
    }

    private static boolean isDpad(String key) {
        return key.equals("UP") || key.equals("DOWN") || key.equals("LEFT") || key.equals("RIGHT");
    }

    /** Lets the app's clock run, a tenth of a second at a time, and gives its network threads real time too. */
    public void waitFor(Duration duration) {
        // Runs in steps of 100 ms, so 250 ms runs three steps (300 ms). It stops early once the
        // app has closed, and a zero duration only settles.
        for (long ms = 0; ms < duration.toMillis() && top() != null; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw();
            try {
                // Real time for the app's background threads, since idling the looper only moves
                // the simulated clock.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller.
                Thread.currentThread().interrupt();
            }
            // Lets activities and services started during this step appear before the next step.
            settle();
        }
        settle();
    }

    // Android draws a frame after each change; drawing is what runs views' computeScroll (scrolling lists)
    private void draw() {
        View decor = top() == null ? null : top().getWindow().getDecorView();
        // A view not laid out yet has zero size, and a zero-sized bitmap cannot be created.
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            if (mFrame == null || mFrame.getWidth() != decor.getWidth() || mFrame.getHeight() != decor.getHeight()) {
                mFrame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            decor.draw(new Canvas(mFrame));
        }
    }

    /**
     * Each pass idles the main looper and then handles at most one started service, one started
     * activity and one finished top activity. Any of these can post more work, so passes repeat
     * until one changes nothing.
     */
    private void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                changed = true;
            }
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (activity != null) {
                // Intents without a component, such as the installer's, go to others instead of
                // being started.
                if (activity.getComponent() != null) {
                    start(activity);
                } else {
                    others.add(activity);
                }
                changed = true;
            }
            // The activity below was stopped when it was covered, so it is restarted before it
            // resumes.
            if (!mStack.isEmpty() && top().isFinishing()) {
                ActivityController<? extends Activity> finished = mStack.remove(mStack.size() - 1);
                finished.pause().stop().destroy();
                if (!mStack.isEmpty()) {
                    mStack.get(mStack.size() - 1).restart().resume();
                }
                changed = true;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            // Needs an explicit intent naming a class on the classpath; a missing class becomes an
            // IllegalStateException.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Each start builds a new service instance; the flags are 0 and the startId is 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts an activity over the current one, as the system does for the app's startActivity. */
    @SuppressWarnings("unchecked")
    public void start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Same order as Android: the old activity pauses, the new one goes through create,
            // start and resume, and only then does the old one stop.
            ActivityController<? extends Activity> below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
            if (below != null) {
                below.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            mStack.add(controller);
            controller.setup();
            if (below != null) {
                below.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the screen shows: the foreground activity, new toasts, and its visible views with their ids and texts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        // mToastsShown counts the toasts already reported, so each call reports only the new ones.
        for (; mToastsShown < toasts.size(); mToastsShown++) {
            out.append("toast: ").append((String) ReflectionHelpers.getField(shadowOf(toasts.get(mToastsShown)), "text")).append('\n');
        }
        Activity activity = top();
        if (activity == null) {
            return out.append("(the app has closed)\n").toString();
        }
        out.append('[').append(activity.getClass().getSimpleName()).append("]\n");
        describe(activity.findViewById(android.R.id.content), "", out);
        return out.toString();
    }

    private void describe(View view, String indent, StringBuilder out) {
        // Hidden or off-screen views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        try {
            // Any view with a public no-argument getAdapter is checked; a count is printed only
            // when it returns an Adapter.
            Object adapter = view.getClass().getMethod("getAdapter").invoke(view);
            if (adapter instanceof Adapter) {
                out.append(" (").append(((Adapter) adapter).getCount()).append(" items)");
            }
        } catch (ReflectiveOperationException e) {
            // not a list
        }
        if (view.isFocused()) {
            out.append(" (focused)");
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
