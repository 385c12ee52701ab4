/*
 * Wraps the inflated fragment_more root view. Unlike the other bindings, it looks up no child
 * views, so it cannot fail on a missing id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alveto.evalbeestudent.R;

/**
 * View binding of fragment_more, the More tab.
 */
public final class FragmentMoreBinding {
    public final View rootView;

    public FragmentMoreBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentMoreBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates detached so that root is the layout's own root, then attaches it only when
        // asked; parent must then be non-null.
        View root = inflater.inflate(R.layout.fragment_more, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentMoreBinding(root);
    }
}
