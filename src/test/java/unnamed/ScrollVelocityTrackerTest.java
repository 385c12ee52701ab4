/*
 * Checks ScrollVelocityTracker with injected parts: a ScrollPhysics that records start and stop
 * calls and scales by 2, a limits provider that fills in the minimum and maximum fling speed, and
 * a velocity provider that returns nextVelocity. feed builds one scroll event, passes it through
 * handleMotionEvent and returns only the calls that event caused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollVelocityTrackerTest {
    private final List<String> calls = new ArrayList<>();
    private boolean accept = true;
    private float nextVelocity;
    /**
     * Minimum and maximum fling speed, copied into the tracker's limits array on each lookup.
     */
    private int[] nextLimits = {50, 8000};

    private final ScrollVelocityTracker tracker = new ScrollVelocityTracker(RuntimeEnvironment.getApplication(),
            new ScrollPhysics() {
                @Override
                public float getScrollFactor() {
                    return 2f;
                }

                @Override
                public boolean startFling(float velocity) {
                    calls.add("start " + (int) velocity);
                    return accept;
                }

                @Override
                public void stopFling() {
                    calls.add("stop");
                }
            },
            (context, limits, event, axis) -> {
                // Ignores context, event and axis and reports whatever nextLimits currently holds.
                limits[0] = nextLimits[0];
                limits[1] = nextLimits[1];
            },
            (velocityTracker, event, axis) -> nextVelocity);

    private List<String> feed(float velocity, int axis) {
        calls.clear();
        nextVelocity = velocity;
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 0, 0, 0);
        event.setSource(InputDevice.SOURCE_ROTARY_ENCODER);
        tracker.handleMotionEvent(event, axis);
        event.recycle();
        // Returns a copy because calls is cleared on the next feed.
        return new ArrayList<>(calls);
    }

    @Test
    public void velocityIsScaledClampedAndKeptOnlyWhenAFlingIsTried() {
        // First event: limits are computed, so the fling stops first. -4750 * 2 = -9500 is clamped.
        assertEquals(List.of("stop", "start -8000"), feed(-4750, MotionEvent.AXIS_SCROLL));
        // Same axis and same direction as before, so no stop: -3000 * 2 = -6000 lies within the
        // limits.
        assertEquals(List.of("start -6000"), feed(-3000, MotionEvent.AXIS_SCROLL));
        // Below the minimum (2 * -20 = -40, |-40| < 50): no fling and the last velocity stays.
        assertEquals(List.of(), feed(-20, MotionEvent.AXIS_SCROLL));
        assertEquals(-6000f, tracker.velocity, 0f);
        // Zero never counts as a reversal.
        assertEquals(List.of(), feed(0, MotionEvent.AXIS_SCROLL));
    }

    @Test
    public void reversalRefusedFlingAndAxisChangeStopTheFling() {
        feed(100, MotionEvent.AXIS_SCROLL);
        // The velocity changes sign from 200 to -200, so the running fling is stopped before the
        // new one starts.
        assertEquals(List.of("stop", "start -200"), feed(-100, MotionEvent.AXIS_SCROLL));

        accept = false;
        // -150 * 2 = -300 keeps the direction, so there is no stop. The fling is tried but
        // refused, and the kept velocity drops to 0.
        assertEquals(List.of("start -300"), feed(-150, MotionEvent.AXIS_SCROLL));
        assertEquals(0f, tracker.velocity, 0f);
        accept = true;
        // After a refusal, the next fling is preceded by a stop even though the direction is
        // unchanged.
        assertEquals(List.of("stop", "start -300"), feed(-150, MotionEvent.AXIS_SCROLL));

        // Switching from AXIS_SCROLL to AXIS_HSCROLL stops the fling even in the same direction.
        assertEquals(List.of("stop", "start -300"), feed(-150, MotionEvent.AXIS_HSCROLL));
    }

    @Test
    public void minimumOfMaxValueDisablesFlingingAndReleasesTheTracker() {
        feed(100, MotionEvent.AXIS_SCROLL);
        assertNotNull(tracker.velocityTracker);

        // The axis change looks the limits up again. A minimum of Integer.MAX_VALUE can never be
        // reached, so neither a stop nor a start happens, and velocityTracker is released to null.
        nextLimits = new int[]{Integer.MAX_VALUE, 0};
        assertEquals(List.of(), feed(5000, MotionEvent.AXIS_HSCROLL));
        assertNull(tracker.velocityTracker);
    }
}
