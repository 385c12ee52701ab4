package unnamed;

import com.alveto.evalbeestudent.R;

/**
 * The CheckedTextView styleable and its attribute indices (res/values/attrs_libs.xml; appcompat
 * 1.3 declares none).
 */
public final class Styleables {
    public static final int[] CHECKED_TEXT_VIEW = R.styleable.CheckedTextView;
    public static final int CHECK_MARK = R.styleable.CheckedTextView_android_checkMark;
    public static final int CHECK_MARK_COMPAT = R.styleable.CheckedTextView_checkMarkCompat;
    public static final int CHECK_MARK_TINT = R.styleable.CheckedTextView_checkMarkTint;
    public static final int CHECK_MARK_TINT_MODE = R.styleable.CheckedTextView_checkMarkTintMode;

    private Styleables() {
    }
}
