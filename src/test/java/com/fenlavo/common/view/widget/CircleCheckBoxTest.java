/*
 * Drives a CircleCheckBox through one press and release under Robolectric. It checks that the
 * release flips the checked state, swaps the label from the off text to the on text, and reports
 * the end of the check animation once to the listener.
 */
package com.fenlavo.common.view.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleCheckBoxTest {

    @Test
    public void releaseTogglesStateTextAndReportsTheEnd() {
        CircleCheckBox box = new CircleCheckBox(RuntimeEnvironment.getApplication(), null);
        // The first two strings are the checked and unchecked labels; the box starts unchecked, so
        // the off text shows first.
        box.setStyleBasic("ON", "OFF", 14, Color.BLACK, Color.WHITE);
        assertEquals("OFF", box.getText().toString());

        List<Boolean> ended = new ArrayList<>();
        box.setOnCheckedChangeListener(new CircleCheckBox.NoOpCheckedChangeListener() {
            @Override
            public void onCheckedAnimationEnd(CircleCheckBox checkBox, boolean isChecked) {
                ended.add(isChecked);
            }
        });
        // A down then an up at the same point make one release; the main looper is then run a
        // second ahead so the animation can end and call back.
        box.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        box.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(box.isChecked());
        assertEquals("ON", box.getText().toString());
        // Exactly one end callback arrives, carrying the new checked state.
        assertEquals(Collections.singletonList(true), ended);
    }
}
