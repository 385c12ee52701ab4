/*
 * Signs in the seed student, opens home the way the launcher does, and checks three things in
 * order. First, both sync services were started. Second, the profile dialog is shown, and its save
 * reaches both the stored profile and the stub server's state. Third, the bottom navigation lists
 * its three tabs and switches between them. The started-service queue is drained once at the
 * start, so any later read would only see services started after that point.
 */
package com.alveto.evalbeestudent;

import static com.alveto.evalbeestudent.HomeTestSupport.app;
import static com.alveto.evalbeestudent.HomeTestSupport.openHome;
import static com.alveto.evalbeestudent.HomeTestSupport.shownTab;
import static com.alveto.evalbeestudent.HomeTestSupport.signInStudent;
import static com.alveto.evalbeestudent.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import com.alveto.evalbeestudent.clients.dataModels.StudentUserProfileDto;
import com.alveto.evalbeestudent.services.SyncClassesAndExams;
import com.alveto.evalbeestudent.services.SyncSessionService;
import com.alveto.evalbeestudent.ui.classess.ClassFragment;
import com.alveto.evalbeestudent.ui.exam.ExamsFragment;
import com.alveto.evalbeestudent.ui.more.MoreFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;
import unnamed.ProfileEditDialog;

/** Home's tabs, the two syncs it starts, and the profile dialog while no profile is stored. */
@RunWith(RobolectricTestRunner.class)
public class HomeBottomNavActivityTest {

    @Test
    public void homeStartsSyncsAsksForProfileAndShowsTabs() {
        signInStudent();
        HomeBottomNavActivity home = openHome();
        Set<String> started = new HashSet<>();
        // getNextStartedService removes each intent it returns, so the loop gathers every service
        // started so far and ends when it gets null.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(SyncClassesAndExams.class.getName()));
        assertTrue(started.contains(SyncSessionService.class.getName()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProfileEditDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editText_displayName)).setText("Asha R.");
        dialog.findViewById(R.id.button_profile_save).performClick();
        // The save completes asynchronously, so the test polls until the dialog closes before
        // reading either copy of the profile.
        waitUntil(() -> !dialog.isShowing());
        assertEquals("Asha R.", StudentUserProfileDto.getInstance(home).displayName);
        // The server state's students array has the seed student at index 0, and its
        // profile.displayName must equal the name typed above.
        assertEquals("Asha R.", StubServer.state().getAsJsonArray("students").get(0).getAsJsonObject()
                .getAsJsonObject("profile").get("displayName").getAsString());
        // Opening home again, now that a profile is stored, must not raise a new dialog, so the
        // latest dialog is still the same object.
        Dialog latest = ShadowDialog.getLatestDialog();
        openHome();
        assertSame(latest, ShadowDialog.getLatestDialog());

        BottomNavigationView nav = home.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        assertEquals("Exams Classes More", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle() + " "
                + menu.getItem(2).getTitle());
        // Exams is the tab shown first. Each setSelectedItemId call swaps the primary navigation
        // fragment, which shownTab reads only after idling the main looper.
        assertTrue(shownTab(home) instanceof ExamsFragment);
        nav.setSelectedItemId(R.id.navigation_class);
        assertTrue(shownTab(home) instanceof ClassFragment);
        nav.setSelectedItemId(R.id.navigation_more);
        assertTrue(shownTab(home) instanceof MoreFragment);
    }
}
