/*
 * Drives ModernPlayerActivity inside Robolectric tests. launch builds the intent and takes the
 * activity through setup. runUntil and idle move the main looper's fake clock forward, and
 * runUntil also lets real time pass for other threads. drag, tap, find and findText send touch
 * events to views and look views up. drag and tap end with idle(500), so callbacks posted by the
 * touch handling run before the caller checks the screen. The class keeps no state of its own;
 * each method works only on the activity or view it is given.
 */
package com.obdedex.flechliv.ui.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.obdedex.flechliv.R;
import com.obdedex.flechliv.ui.activities.ModernPlayerActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts ModernPlayerActivity as the host does, runs its looper and plays the user's touches. */
public final class PlayerHarness {
    private PlayerHarness() {
    }

    /**
     * Some extras are fixed: id 1, kind "movie", isLive false, and empty subtitle and image. The
     * rest come from the arguments. setup() runs create, start, postCreate, resume and visible in
     * that order.
     */
    public static ActivityController<ModernPlayerActivity> launch(String url, String type, String title,
                                                                  String referer, String userAgent) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModernPlayerActivity.class)
                .putExtra("id", 1).putExtra("url", url).putExtra("kind", "movie").putExtra("isLive", false)
                .putExtra("type", type).putExtra("title", title).putExtra("subtitle", "")
                .putExtra("image", "").putExtra("referer", referer).putExtra("useragent", userAgent);
        return Robolectric.buildActivity(ModernPlayerActivity.class, intent).setup();
    }

    /** Runs the main looper (fake clock) and lets the player's own thread work, up to timeoutMs. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        // The deadline is measured with System.currentTimeMillis, not the looper's fake clock,
        // which moves only when idle is called.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that is already true
            // returns true even when timeoutMs is 0.
            if (System.currentTimeMillis() > end) return false;
            // Each pass moves the fake clock 50 ms and runs every main-looper task due in that
            // span. The 5 ms real sleep gives the player's own thread time to post more work.
            idle(50);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and reports false, as a timeout does.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    public static void idle(long ms) {
        // idleFor advances SystemClock by ms and runs each task that falls due before the new
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static PlayerView playerView(ModernPlayerActivity activity) {
        return activity.findViewById(R.id.player_view);
    }

    public static String text(ModernPlayerActivity activity, int id) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // the id is not found.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sends a touch at (x, y) that moves to (toX, toY) in two steps, then lifts. */
    public static void drag(View view, float x, float y, float toX, float toY) {
        // All events share this down time. The moves are stamped 20 and 40 ms later and the lift
        // 100 ms later, but they are dispatched at once, without advancing the clock.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 2; step++) {
            // The integer step over 2 gives the halfway point and then the end point. For example,
            // (100, 200) to (300, 200) moves through (200, 200) and then (300, 200).
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * step / 2, y + (toY - y) * step / 2, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(500);
    }

    /** One tap, or two taps 100 ms apart when doubleTap is set. */
    public static void tap(View view, float x, float y, boolean doubleTap) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < (doubleTap ? 2 : 1); i++) {
            // The second tap starts 100 ms after the first, and each lift comes 30 ms after its
            // own down.
            long at = down + i * 100;
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle(500);
    }

    /** The first view under root whose text is exactly the given one. */
    public static View findText(View root, String text) {
        // The match is exact and case-sensitive on getText().toString(); text must not be null.
        return find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    /** The first view under root, depth first, that matches. */
    public static View find(View root, Predicate<View> matches) {
        // Pre-order search: root is tested before its children, and each child's subtree is
        // finished before the next child is tried. Returns null when nothing matches.
        if (matches.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), matches);
                if (found != null) return found;
            }
        }
        return null;
    }
}
