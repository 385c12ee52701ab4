/*
 * Static pass-throughs that set a CheckedTextView's check-mark tint list and tint mode and read
 * back its check-mark drawable, each calling the view's own method directly.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CheckedTextView;

/**
 * Check-mark tint and drawable access on a CheckedTextView (the platform calls, API 21+).
 */
public final class CheckMarkCompat {
    /**
     * The class holds only static methods, so it is never instantiated.
     */
    private CheckMarkCompat() {
    }

    public static void setCheckMarkTintList(CheckedTextView view, ColorStateList tint) {
        view.setCheckMarkTintList(tint);
    }

    public static void setCheckMarkTintMode(CheckedTextView view, PorterDuff.Mode tintMode) {
        view.setCheckMarkTintMode(tintMode);
    }

    public static Drawable getCheckMarkDrawable(CheckedTextView view) {
        return view.getCheckMarkDrawable();
    }
}
