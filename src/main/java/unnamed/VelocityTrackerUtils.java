package unnamed;

import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * VelocityTracker calls by axis. Before API 34 only the X and Y axes have a velocity; any other
 * axis reads 0.
 */
public final class VelocityTrackerUtils {
    private VelocityTrackerUtils() {
    }

    public static void addMovement(VelocityTracker tracker, MotionEvent event) {
        tracker.addMovement(event);
    }

    public static void computeCurrentVelocity(VelocityTracker tracker, int units) {
        tracker.computeCurrentVelocity(units);
    }

    public static float getAxisVelocity(VelocityTracker tracker, int axis) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return tracker.getAxisVelocity(axis);
        }
        if (axis == MotionEvent.AXIS_X) return tracker.getXVelocity();
        if (axis == MotionEvent.AXIS_Y) return tracker.getYVelocity();
        return 0;
    }
}
