/*
 * Picks fling velocity thresholds for one device, axis and source. On API 34 and later the
 * platform answers per device; on older releases the global scaled values are used only when
 * hasAxis finds that motion range.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.InputDevice;
import android.view.ViewConfiguration;

/**
 * Fling velocity limits for an input device, axis and source. A device without that axis gets
 * Integer.MAX_VALUE as minimum (no fling) and Integer.MIN_VALUE as maximum.
 */
public final class ScrollLimits {
    private ScrollLimits() {
    }

    public static int getMinimumVelocity(Context context, ViewConfiguration vc, int deviceId, int axis, int source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return vc.getScaledMinimumFlingVelocity(deviceId, axis, source);
        }
        // A MAX_VALUE minimum is never reached by any velocity, so no fling starts on a missing
        // axis.
        return hasAxis(deviceId, axis, source) ? vc.getScaledMinimumFlingVelocity() : Integer.MAX_VALUE;
    }

    public static int getMaximumVelocity(Context context, ViewConfiguration vc, int deviceId, int axis, int source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return vc.getScaledMaximumFlingVelocity(deviceId, axis, source);
        }
        return hasAxis(deviceId, axis, source) ? vc.getScaledMaximumFlingVelocity() : Integer.MIN_VALUE;
    }

    private static boolean hasAxis(int deviceId, int axis, int source) {
        InputDevice device = InputDevice.getDevice(deviceId);
        // An unknown device id and a device without a range for that axis and source both count as
        // lacking the axis.
        return device != null && device.getMotionRange(axis, source) != null;
    }
}
