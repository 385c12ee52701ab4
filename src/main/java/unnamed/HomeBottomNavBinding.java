/*
 * View binding for the home layout with bottom navigation. inflate builds the layout and bind
 * looks up the required navigation view. If that view is missing, bind fails at once with the
 * resource name of its ID. The root LinearLayout also serves as the content layout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alveto.evalbeestudent.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class HomeBottomNavBinding {
  public final LinearLayout rootView;

  public final BottomNavigationView bottomNav;

  public final LinearLayout contentLayout;

  public HomeBottomNavBinding(LinearLayout rootView,
      LinearLayout contentLayout, BottomNavigationView bottomNav) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.contentLayout = contentLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static HomeBottomNavBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static HomeBottomNavBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and then added by hand. Inflating attached would return
    // the parent instead of the inflated root, and it is the inflated root that bind needs.
    View root = inflater.inflate(R.layout.activity_home_bottom_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HomeBottomNavBinding bind(View rootView) {
    int id;
    // The labelled block lets a missing view break out to the single error path below.
    missingId: {
      id = R.id.nav_view;
      BottomNavigationView bottomNav = ViewFinder.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      LinearLayout contentLayout = (LinearLayout) rootView;

      return new HomeBottomNavBinding((LinearLayout) rootView, contentLayout, bottomNav);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
