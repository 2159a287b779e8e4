/*
 * Checks that ChangeView and ChangeView2 animate a private scale from 0.5 toward 0.9 when checked
 * and snap back to 0.5 when unchecked. The private fields are read by reflection. The animation
 * advances by moving the main looper's clock forward.
 */
package com.gartezo.qghlwpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangeViewTest {

    private static Object field(View view, String name) throws Exception {
        // getDeclaredField looks only at the concrete class, so expanded and scale must be
        // declared there, not inherited; renaming either breaks this test.
        Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    private static void checkGrowsAndResets(View view) throws Exception {
        java.lang.reflect.Method setChecked = view.getClass().getMethod("setChecked", boolean.class);
        java.lang.reflect.Method isChecked = view.getClass().getMethod("isChecked");
        setChecked.invoke(view, true);
        assertTrue((boolean) isChecked.invoke(view));
        assertTrue((boolean) field(view, "expanded"));
        // After 200 ms the animation must be under way but not finished, strictly between 0.5 and
        // 0.9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        float partway = (float) field(view, "scale");
        assertTrue(partway > 0.5f && partway < 0.9f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The tolerance of 0.011 lets the end value land just short of 0.9.
        assertEquals(0.9f, (float) field(view, "scale"), 0.011f);

        setChecked.invoke(view, false);
        assertFalse((boolean) isChecked.invoke(view));
        assertFalse((boolean) field(view, "expanded"));
        // Unchecking must reset at once with zero tolerance, and the value must stay at 0.5 a
        // second later, so no animation may run on the way back.
        assertEquals(0.5f, (float) field(view, "scale"), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.5f, (float) field(view, "scale"), 0f);
    }

    @Test
    public void blueRingsGrowWhenCheckedAndResetWhenNot() throws Exception {
        checkGrowsAndResets(new ChangeView(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void orangeRingsGrowWhenCheckedAndResetWhenNot() throws Exception {
        checkGrowsAndResets(new ChangeView2(RuntimeEnvironment.getApplication()));
    }
}
