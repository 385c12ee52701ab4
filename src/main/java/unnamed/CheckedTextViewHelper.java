/*
 * Adds check-mark tint support to a CheckedTextView. It reads the check-mark drawable and tint
 * attributes from XML and remembers a tint list and a tint mode. It reapplies them to a wrapped,
 * mutated copy of the current check-mark drawable. loadFromAttributes sends tint values through
 * CheckMarkCompat instead of setting the fields directly. A tint is applied only after a list or
 * mode has been set, so a view that never sets one keeps its drawable as it is.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.alveto.evalbeestudent.R;

public class CheckedTextViewHelper {
    /**
     * Flips on each applyIfNotSkipped call. Calls made while it is false apply the tint and set
     * it; calls made while it is true only clear it.
     */
    public boolean skipNextApply;
    public ColorStateList checkMarkTintList = null;
    public PorterDuff.Mode checkMarkTintMode = null;
    /**
     * These flags record whether a list or mode was ever set, because null is a valid value to
     * apply.
     */
    public boolean hasTintList = false;
    public boolean hasTintMode = false;
    public final CheckedTextView view;

    public CheckedTextViewHelper(CheckedTextView view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(this.view.getContext(), attrs, R.styleable.CheckedTextView, defStyleAttr, 0);
        ViewCompat.saveAttributeDataForStyleable(this.view, this.view.getContext(), R.styleable.CheckedTextView, attrs, typedArray.getWrappedTypeArray(), defStyleAttr, 0);

        try {
            int id;
            boolean checkMarkSet = false;
            // A resource id of 0 counts as no value. If the compat drawable cannot be found, the
            // NotFoundException is swallowed and checkMarkSet stays false.
            if (typedArray.hasValue(R.styleable.CheckedTextView_checkMarkCompat) && (id = typedArray.getResourceId(R.styleable.CheckedTextView_checkMarkCompat, 0)) != 0) {
                try {
                    this.view.setCheckMarkDrawable(AppCompatResources.getDrawable(this.view.getContext(), id));
                    checkMarkSet = true;
                } catch (Resources.NotFoundException ignored) {
                }
            }
            // Fall back to the plain check mark when the compat one is absent or failed to load
            if (!checkMarkSet && typedArray.hasValue(R.styleable.CheckedTextView_android_checkMark) && (id = typedArray.getResourceId(R.styleable.CheckedTextView_android_checkMark, 0)) != 0) {
                this.view.setCheckMarkDrawable(AppCompatResources.getDrawable(this.view.getContext(), id));
            }

            if (typedArray.hasValue(R.styleable.CheckedTextView_checkMarkTint)) {
                CheckMarkCompat.setCheckMarkTintList(this.view, typedArray.getColorStateList(R.styleable.CheckedTextView_checkMarkTint));
            }

            if (typedArray.hasValue(R.styleable.CheckedTextView_checkMarkTintMode)) {
                CheckMarkCompat.setCheckMarkTintMode(this.view, DrawableUtils.parseTintMode(typedArray.getInt(R.styleable.CheckedTextView_checkMarkTintMode, -1), null));
            }
        } finally {
            // Recycling in finally returns the typed array even when a drawable lookup throws.
            typedArray.recycle();
        }

    }

    public void setCheckMarkTintList(ColorStateList tint) {
        this.checkMarkTintList = tint;
        this.hasTintList = true;
        this.applyCheckMarkTint();
    }

    public ColorStateList getCheckMarkTintList() {
        return this.checkMarkTintList;
    }

    public void setCheckMarkTintMode(PorterDuff.Mode tintMode) {
        this.checkMarkTintMode = tintMode;
        this.hasTintMode = true;
        this.applyCheckMarkTint();
    }

    public PorterDuff.Mode getCheckMarkTintMode() {
        return this.checkMarkTintMode;
    }

    public void applyCheckMarkTint() {
        Drawable checkMarkDrawable = CheckMarkCompat.getCheckMarkDrawable(this.view);

        if (checkMarkDrawable != null && (this.hasTintList || this.hasTintMode)) {
            // Wrapping and mutating gives this view its own drawable state, so the tint does not
            // reach other users of the same drawable resource.
            checkMarkDrawable = DrawableCompat.wrap(checkMarkDrawable).mutate();

            if (this.hasTintList) {
                DrawableCompat.setTintList(checkMarkDrawable, this.checkMarkTintList);
            }

            if (this.hasTintMode) {
                DrawableCompat.setTintMode(checkMarkDrawable, this.checkMarkTintMode);
            }

            // Applying the view's current drawable state makes a state-dependent tint list show
            // the right colour at once.
            if (checkMarkDrawable.isStateful()) {
                checkMarkDrawable.setState(this.view.getDrawableState());
            }

            // The drawable is set back on the view because wrap can return a different object from
            // the one it was given.
            this.view.setCheckMarkDrawable(checkMarkDrawable);
        }

    }

    public void applyIfNotSkipped() {
        if (this.skipNextApply) {
            this.skipNextApply = false;
        } else {
            this.skipNextApply = true;
            this.applyCheckMarkTint();
        }

    }
}
