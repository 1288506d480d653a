/*
 * Polls a condition against a 10 s real-time deadline, giving the main looper 10 ms of app time
 * and background threads 10 ms of real time per round.
 */
package com.selrelin.videodownloaderforfacebook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the main looper, with app time advancing, while the app's background threads work, until
 * the condition gives a value other than null or false.
 */
public final class Wait {

    public static <T> T until(Callable<T> condition) throws Exception {
        // The sleep runs as the loop's update step, after each failed check. The first check
        // therefore comes right after one idle, with no sleep before it.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T value = condition.call();
            // Any value other than null and Boolean.FALSE counts as done and is returned. This
            // lets a test wait for an object such as a dialog or a drawable and use it. For
            // example, () -> true returns after a single idle.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }
}
