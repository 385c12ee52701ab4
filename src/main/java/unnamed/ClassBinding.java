/*
 * Holds the root LinearLayout of fragment_class and its required ListView, built either by
 * inflating that layout or by binding a view that is already inflated. Both paths end in bind,
 * which looks the list up under the root and fails at once if it is absent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alveto.evalbeestudent.R;

public final class ClassBinding {
  public final LinearLayout rootView;

  public final ListView classList;

  public ClassBinding(LinearLayout rootView, ListView classList) {
    this.rootView = rootView;
    this.classList = classList;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached, then adds the root by hand. parent must be non-null when attachToParent is
   * true.
   */
  public static ClassBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_class, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ClassBinding bind(View rootView) {
    int id = R.id.listView_class;
    // If listView_class is missing, this throws a NullPointerException that names the resource,
    // instead of failing later at first use.
    ListView classList = ViewFinder.findChildViewById(rootView, id);
    if (classList == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast assumes the layout's root is a LinearLayout; any other root type throws
    // ClassCastException.
    return new ClassBinding((LinearLayout) rootView, classList);
  }
}
