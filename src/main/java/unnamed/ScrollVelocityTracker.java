/*
 * Turns a stream of motion events into fling decisions for a ScrollPhysics. handleMotionEvent
 * first refreshes the minimum and maximum fling velocities when the source, device or axis
 * changes. When flinging is possible, it feeds the event into a lazily obtained VelocityTracker,
 * scales the result, and clamps it before asking the physics to start a fling. Limit and velocity
 * computation are pluggable through two interfaces; the short constructor uses the static
 * computeLimits and computeVelocity. The limits, the last source/device/axis, the tracker and the
 * last applied velocity persist between calls.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ScrollVelocityTracker {
    public final Context context;
    public final ScrollPhysics flingPhysics;
    public final LimitCalculator limitCalculator;
    public final VelocityCalculator velocityCalculator;
    public int lastAxis;
    public int lastSource;
    public int lastDeviceId;

    /**
     * Index 0 is the minimum fling velocity and index 1 the maximum; a starting minimum of
     * Integer.MAX_VALUE means no fling until limits are computed.
     */
    public final int[] limits = {Integer.MAX_VALUE, 0};
    public VelocityTracker velocityTracker;
    public float velocity;

    public ScrollVelocityTracker(Context context, ScrollPhysics flingPhysics) {
        this(context, flingPhysics, (limitContext, outLimits, event, axis) -> {
            computeLimits(limitContext, outLimits, event, axis);
        }, (tracker, event, axis) -> {
            return computeVelocity(tracker, event, axis);
        });
    }

    public ScrollVelocityTracker(
            Context context,
            ScrollPhysics flingPhysics,
            LimitCalculator limitCalculator,
            VelocityCalculator velocityCalculator) {
        // These -1 markers make the first event with a real source, device and axis recompute the
        // limits.
        this.lastAxis = -1;
        this.lastSource = -1;
        this.lastDeviceId = -1;
        this.context = context;
        this.flingPhysics = flingPhysics;
        this.limitCalculator = limitCalculator;
        this.velocityCalculator = velocityCalculator;
    }

    public void handleMotionEvent(MotionEvent ev, int axis) {
        boolean limitsChanged = this.updateLimits(ev, axis);
        // A minimum velocity of Integer.MAX_VALUE means flinging is not possible: release the tracker
        if (this.limits[0] == Integer.MAX_VALUE) {
            VelocityTracker tracker = this.velocityTracker;
            if (tracker != null) {
                tracker.recycle();
                this.velocityTracker = null;
            }
        } else {
            float vel = this.trackVelocity(ev, axis) * this.flingPhysics.getScrollFactor();
            float direction = Math.signum(vel);
            // A zero velocity never counts as a reversal; only a non-zero velocity of the opposite
            // sign to the last applied one does.
            boolean directionChanged = direction != Math.signum(this.velocity) && direction != 0.0F;
            // Any running fling is stopped when the limits were just recomputed or the direction
            // reversed.
            if (limitsChanged || directionChanged) {
                this.flingPhysics.stopFling();
            }

            // A fling starts only when the speed reaches the minimum, clamped to plus or minus the
            // maximum. For example, with minimum 50 and maximum 8000, -9000 becomes -8000. A
            // refused fling records 0, and speeds below the minimum leave the stored velocity
            // unchanged.
            if (!(Math.abs(vel) < this.limits[0])) {
                float lowerBound = -this.limits[1];
                float upperBound = this.limits[1];
                vel = Math.max(lowerBound, Math.min(vel, upperBound));
                if (!this.flingPhysics.startFling(vel)) {
                    vel = 0.0F;
                }

                this.velocity = vel;
            }
        }
    }

    /**
     * Returns true only when the limits were recomputed, which the caller treats as a reason to
     * stop the current fling.
     */
    public final boolean updateLimits(MotionEvent event, int axis) {
        int source = event.getSource();
        int deviceId = event.getDeviceId();
        if (this.lastSource != source || this.lastDeviceId != deviceId || this.lastAxis != axis) {
            this.limitCalculator.calculate(this.context, this.limits, event, axis);
            this.lastSource = source;
            this.lastDeviceId = deviceId;
            this.lastAxis = axis;
            return true;
        } else {
            return false;
        }
    }

    public final float trackVelocity(MotionEvent event, int axis) {
        if (this.velocityTracker == null) {
            // Obtained on demand because handleMotionEvent recycles and clears the tracker
            // whenever flinging is impossible.
            this.velocityTracker = VelocityTracker.obtain();
        }

        return this.velocityCalculator.calculate(this.velocityTracker, event, axis);
    }

    public interface LimitCalculator {
        void calculate(Context context, int[] limits, MotionEvent event, int axis);
    }

    public interface VelocityCalculator {
        float calculate(VelocityTracker tracker, MotionEvent event, int axis);
    }

    public static void computeLimits(Context context, int[] out_limits, MotionEvent event, int axis) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        out_limits[0] = ScrollLimits.getMinimumVelocity(context, vc, event.getDeviceId(), axis, event.getSource());
        out_limits[1] = ScrollLimits.getMaximumVelocity(context, vc, event.getDeviceId(), axis, event.getSource());
    }

    public static float computeVelocity(VelocityTracker tracker, MotionEvent event, int axis) {
        VelocityTrackerUtils.addMovement(tracker, event);
        // A units value of 1000 means VelocityTracker reports pixels per second.
        VelocityTrackerUtils.computeCurrentVelocity(tracker, 1000);
        return VelocityTrackerUtils.getAxisVelocity(tracker, axis);
    }
}
