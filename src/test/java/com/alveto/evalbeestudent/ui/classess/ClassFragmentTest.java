/*
 * Drives the Classes tab of the home screen against the stub server. The seeded student starts
 * with Class 10 A accepted and Class 10 B pending. Accepting, rejecting and leaving are each
 * checked first as server status and then as the list's rows and buttons. Leave and reject wait
 * for a confirm dialog, so the status stays unchanged until its positive button is clicked. A new
 * student with no classes sees both tabs empty, and after sign-out the tabs show no name.
 */
package com.alveto.evalbeestudent.ui.classess;

import static com.alveto.evalbeestudent.HomeTestSupport.app;
import static com.alveto.evalbeestudent.HomeTestSupport.openHome;
import static com.alveto.evalbeestudent.HomeTestSupport.pullToRefresh;
import static com.alveto.evalbeestudent.HomeTestSupport.runStartedSyncs;
import static com.alveto.evalbeestudent.HomeTestSupport.serverStatus;
import static com.alveto.evalbeestudent.HomeTestSupport.shownTab;
import static com.alveto.evalbeestudent.HomeTestSupport.signInNewStudent;
import static com.alveto.evalbeestudent.HomeTestSupport.signInStudent;
import static com.alveto.evalbeestudent.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.evalbeestudent.HomeBottomNavActivity;
import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.StudentUserProfileDto;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Classes tab's accept, reject and leave, each changing what the server lists; empty tabs. */
@RunWith(RobolectricTestRunner.class)
public class ClassFragmentTest {
    HomeBottomNavActivity home;
    ListView list;

    private void openClassesTab() {
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_class);
        // shownTab waits until the selected tab is on screen, so the list lookup that follows
        // finds its view.
        shownTab(home);
        list = home.findViewById(R.id.listView_class);
    }

    private void openSyncedClassesTab() {
        signInStudent();
        // The saved profile supplies the name shown at the top of the tabs.
        new StudentUserProfileDto(null, "Asha Rao", "IN", "en").save(app());
        home = openHome();
        // runStartedSyncs runs the syncs that opening home started, so the list is filled before
        // the tab opens.
        runStartedSyncs();
        openClassesTab();
    }

    /** The button of the class's row, as the row shows it. */
    private View button(String className, int buttonId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to reuse, so it reflects the adapter's current
            // data. An unknown class returns null, and the caller's click then throws.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.textView_className)).getText().toString().equals(className)) {
                return row.findViewById(buttonId);
            }
        }
        return null;
    }

    private String name() {
        return ((TextView) home.findViewById(R.id.textView_studentName)).getText().toString();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void acceptJoinsThenLeaveAsksAndLeaves() {
        openSyncedClassesTab();
        assertEquals(2, list.getAdapter().getCount());
        // The pending class shows no leave button until it is accepted.
        assertEquals(View.GONE, button("Class 10 B", R.id.btnLeave).getVisibility());
        button("Class 10 B", R.id.btnAccept).performClick();
        waitUntil(() -> "ACCEPTED".equals(serverStatus("Class 10 B")));
        waitUntil(() -> button("Class 10 B", R.id.btnLeave).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, button("Class 10 B", R.id.btnAccept).getVisibility());

        button("Class 10 A", R.id.btnLeave).performClick();
        // Leaving waits for the dialog, so the server still has ACCEPTED here.
        assertEquals("ACCEPTED", serverStatus("Class 10 A"));
        confirm();
        waitUntil(() -> "REJECTED".equals(serverStatus("Class 10 A")));
        // The left class drops from the list, leaving only Class 10 B.
        waitUntil(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void rejectAsksThenDeclinesInvitation() {
        openSyncedClassesTab();
        button("Class 10 B", R.id.btnReject).performClick();
        assertEquals("PENDING", serverStatus("Class 10 B"));
        confirm();
        waitUntil(() -> "REJECTED".equals(serverStatus("Class 10 B")));
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // The rejection leaves the accepted class and its leave button untouched.
        assertEquals(View.VISIBLE, button("Class 10 A", R.id.btnLeave).getVisibility());
    }

    @Test
    public void newStudentSeesBothTabsEmptyAndPullSyncs() throws Exception {
        signInNewStudent("ravi@student.example", "Ravi Kumar");
        // A profile stored without its list of classes.
        app().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("student_profile", "{}").commit();
        home = openHome();
        runStartedSyncs();
        // The empty exam layout is shown with the name still visible, while the list and its
        // filter are hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_emptyExam).getVisibility());
        assertEquals("Ravi Kumar", name());
        assertEquals(View.GONE, home.findViewById(R.id.listView_activeExams).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.imageButton_filter_exam).getVisibility());
        openClassesTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_emptyClass).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Ravi Kumar", name());
        pullToRefresh(home.findViewById(R.id.swipe_refresh_class));
        // The pull starts exactly one sync.
        assertEquals(1, runStartedSyncs());

        // Signed out and back on home, each empty tab shows no name.
        FirebaseAuth.getInstance().signOut();
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_exam);
        shownTab(home);
        // After sign-out, the name text is empty rather than the last student's name.
        assertEquals("", name());
        openClassesTab();
        assertEquals("", name());
    }
}
