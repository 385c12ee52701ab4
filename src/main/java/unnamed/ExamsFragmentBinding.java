/*
 * Pairs the root LinearLayout of fragment_exams with its required ListView, listView_activeExams,
 * got either by inflating the layout or by binding a view that is already inflated.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alveto.evalbeestudent.R;

public final class ExamsFragmentBinding {
  public final LinearLayout rootView;

  public final ListView examList;

  public ExamsFragmentBinding(LinearLayout rootView, ListView examList) {
    this.rootView = rootView;
    this.examList = examList;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached, then adds the root by hand. parent must be non-null when attachToParent is
   * true.
   */
  public static ExamsFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root; attaching inside inflate
    // would return the parent instead, and bind needs the root.
    View root = inflater.inflate(R.layout.fragment_exams, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ExamsFragmentBinding bind(View rootView) {
    int id = R.id.listView_activeExams;
    // If listView_activeExams is missing under the root, this throws a NullPointerException that
    // names the resource.
    ListView examList = ViewFinder.findChildViewById(rootView, id);
    if (examList == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast assumes fragment_exams has a LinearLayout as its root; any other root throws
    // ClassCastException.
    return new ExamsFragmentBinding((LinearLayout) rootView, examList);
  }
}
