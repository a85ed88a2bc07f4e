/*
 * Checks how a CheckedButton reacts to a tap. With a checked-change listener, each tap flips the
 * state and reports it; with only a click listener, the tap counts as a click and isAnimating
 * stays false. JUnit makes a new instance per test, so each test gets a fresh button.
 */
package com.fenlavo.view.widget.shaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckedButtonTest {

    private final CheckedButton button = new CheckedButton(RuntimeEnvironment.getApplication(), null);

    /**
     * One tap is a down and an up at the same point; the main looper is then run a second ahead so
     * posted work runs.
     */
    private void tap() {
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tapWithChangeListenerTogglesAndReportsTheNewState() {
        List<Boolean> changed = new ArrayList<>();
        button.setOnCheckedChangeListener(new ShaperFrameLayout.CheckedChangeAdapter() {
            @Override
            public void onCheckedChanged(ShaperFrameLayout view, boolean isChecked) {
                changed.add(isChecked);
            }
        });
        tap();
        // Two taps give the sequence true, then false, both from isAnimating and in the listener's
        // list.
        assertTrue(button.isAnimating());
        tap();
        assertFalse(button.isAnimating());
        assertEquals(Arrays.asList(true, false), changed);
    }

    @Test
    public void tapWithOnlyClickListenerClicksAndKeepsTheState() {
        int[] clicks = {0};
        // An int array lets the lambda change the count, since a Java lambda can only capture
        // effectively final locals.
        button.setOnClickListener(v -> clicks[0]++);
        tap();
        assertEquals(1, clicks[0]);
        // With no change listener set, the click is counted and the button starts no animation.
        assertFalse(button.isAnimating());
    }
}
