package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Records that a screen was shown, as an analytics screen view named after the activity.
 */
public class ActivityTracker {
    public static void track(Activity activity) {
        Bundle params = new Bundle();
        params.putString("screen_name", activity.getClass().getSimpleName());
        params.putString("screen_class", activity.getClass().getName());
        FirebaseAnalytics.getInstance(activity).logEvent("screen_view", params);
    }
}
