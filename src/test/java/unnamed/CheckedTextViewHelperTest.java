/*
 * Checks CheckedTextViewHelper's check-mark tinting by counting how often the view's check-mark
 * drawable is set. Applying a tint sets the drawable again, and applyIfNotSkipped applies it only
 * on every other call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.CheckedTextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckedTextViewHelperTest {
    /** Counts the check marks set on it. */
    static class CountingView extends CheckedTextView {
        /**
         * Incremented on every setCheckMarkDrawable, including the calls the helper makes when it
         * applies a tint.
         */
        int checkMarksSet;

        CountingView(Context context) {
            super(context);
        }

        @Override
        public void setCheckMarkDrawable(Drawable d) {
            checkMarksSet++;
            super.setCheckMarkDrawable(d);
        }
    }

    @Test
    public void tintIsAppliedOnAlternateCalls() {
        CountingView view = new CountingView(RuntimeEnvironment.getApplication());
        view.setCheckMarkDrawable(new ColorDrawable(Color.BLUE));
        CheckedTextViewHelper helper = new CheckedTextViewHelper(view);
        helper.setCheckMarkTintList(ColorStateList.valueOf(Color.RED));
        // One set comes from the test and one from the helper applying the red tint.
        assertEquals(2, view.checkMarksSet);

        // The count is recorded after each call so the alternation shows as numbers: 2 becomes 3,
        // stays 3, becomes 4, stays 4.
        int[] after = new int[4];
        for (int call = 0; call < 4; call++) {
            helper.applyIfNotSkipped();
            after[call] = view.checkMarksSet;
        }
        // Calls 1 and 3 apply, calls 2 and 4 only reset the flag.
        assertEquals(3, after[0]);
        assertEquals(3, after[1]);
        assertEquals(4, after[2]);
        assertEquals(4, after[3]);
    }

    @Test
    public void aNullTintIsStillAppliedButNothingWithoutACheckMark() {
        CountingView view = new CountingView(RuntimeEnvironment.getApplication());
        CheckedTextViewHelper helper = new CheckedTextViewHelper(view);
        helper.setCheckMarkTintList(ColorStateList.valueOf(Color.RED));
        // With no check-mark drawable there is nothing to tint, so the count stays at 0.
        assertEquals(0, view.checkMarksSet);

        view.setCheckMarkDrawable(new ColorDrawable(Color.BLUE));
        helper.setCheckMarkTintList(null);
        // A null tint is still applied: one set from the test plus one from the helper gives 2.
        assertEquals(2, view.checkMarksSet);
    }
}
