/*
 * Robolectric tests of the Exams tab in HomeBottomNavActivity. Each test signs in, saves a user
 * profile, opens home and runs the syncs it started through HomeTestSupport, then reads the exam
 * list through its adapter. They cover the list after a sync, the sort filter dialog and its
 * clearing, the prompt to join a pending class (accept, or decline with a confirmation step, each
 * checked on the server), and what tapping an exam does for one, two or no roll numbers.
 */
package com.alveto.evalbeestudent.ui.exam;

import static com.alveto.evalbeestudent.HomeTestSupport.app;
import static com.alveto.evalbeestudent.HomeTestSupport.openHome;
import static com.alveto.evalbeestudent.HomeTestSupport.pullToRefresh;
import static com.alveto.evalbeestudent.HomeTestSupport.runStartedSyncs;
import static com.alveto.evalbeestudent.HomeTestSupport.serverStatus;
import static com.alveto.evalbeestudent.HomeTestSupport.signInStudent;
import static com.alveto.evalbeestudent.HomeTestSupport.toastText;
import static com.alveto.evalbeestudent.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.evalbeestudent.HomeBottomNavActivity;
import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledProfile;
import com.alveto.evalbeestudent.clients.dataModels.StudentStatus;
import com.alveto.evalbeestudent.clients.dataModels.StudentUserProfileDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The Exams tab after a sync, its sorting, the join prompt and opening an exam. */
@RunWith(RobolectricTestRunner.class)
public class ExamsFragmentTest {
    /**
     * Both fields are set by openSyncedExamsTab, which every test must call first.
     */
    HomeBottomNavActivity home;
    ListView list;

    private void openSyncedExamsTab() {
        signInStudent();
        // The profile is saved before home opens, so home starts with it already present.
        new StudentUserProfileDto(null, "Asha Rao", "IN", "en").save(app());
        home = openHome();
        list = home.findViewById(R.id.listView_activeExams);
        // The empty-state layout is still visible here, showing the list stays empty until the
        // started syncs are run.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_emptyExam).getVisibility());
        runStartedSyncs();
    }

    private String shownExams() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so the names
            // are read without needing a layout pass.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.textView_examName)).getText().toString());
        }
        return String.join(", ", names);
    }

    private Intent openExam(int position) {
        // Returns null when the tap did not start an activity, for example when it opened the roll
        // choice dialog or showed a toast.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void syncListsServerExamsAndFilterSortsThem() {
        openSyncedExamsTab();
        assertEquals(View.GONE, home.findViewById(R.id.layout_emptyExam).getVisibility());
        // The default order is by date, descending: checking only the ascending button reverses it
        // and the label reads "Date - Ascending".
        assertEquals("Half Yearly, Online Quiz, Unit Test 1", shownExams());

        home.findViewById(R.id.imageButton_filter_exam).performClick();
        ExamFilterDialog dialog = (ExamFilterDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radio_button_ascending)).setChecked(true);
        dialog.findViewById(R.id.button_apply_filter).performClick();
        assertEquals("Unit Test 1, Online Quiz, Half Yearly", shownExams());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_applied_filter).getVisibility());
        assertEquals("Date - Ascending",
                ((TextView) home.findViewById(R.id.text_view_active_filter)).getText().toString());

        // Clearing brings back the default order and hides the applied-filter bar.
        home.findViewById(R.id.button_clear_all).performClick();
        assertEquals("Half Yearly, Online Quiz, Unit Test 1", shownExams());
        assertEquals(View.GONE, home.findViewById(R.id.layout_applied_filter).getVisibility());
    }

    @Test
    public void joinPromptJoinsTheClassAndItsExamsFollow() throws Exception {
        openSyncedExamsTab();
        // After the sync, the latest dialog is the join prompt for the class the student is still
        // pending in.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().contains("Class 10 B"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "ACCEPTED".equals(serverStatus("Class 10 B")));

        // The refresh starts exactly one sync; after it the joined class's exams appear, and two
        // exams may share the name "Unit Test 1".
        pullToRefresh(home.findViewById(R.id.swipe_refresh_exams));
        assertEquals(1, runStartedSyncs());
        assertEquals("Half Yearly, Online Quiz, Unit Test 1, Unit Test 1", shownExams());
    }

    @Test
    public void declineAsksToConfirmThenRejects() {
        openSyncedExamsTab();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining first opens a separate confirmation dialog; the server status stays PENDING
        // until that dialog is confirmed.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(prompt, confirm);
        assertEquals("PENDING", serverStatus("Class 10 B"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "REJECTED".equals(serverStatus("Class 10 B")));
    }

    @Test
    public void examOpensDetailOrRollChoiceOrToast() {
        openSyncedExamsTab();
        // Position 2 is "Unit Test 1" in the default date order shown above.
        Intent detail = openExam(2);
        assertEquals(ExamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Unit Test 1", ((com.alveto.evalbeestudent.clients.dataModels.ExamModelDto)
                detail.getSerializableExtra("EXAM_MODEL")).name);
        assertEquals(12, ((StudentEnrolledDto) detail.getSerializableExtra("STUDENT_DTO")).rollNumber);

        // Adding a second roll number, 13, in the same class makes the same tap open a roll choice
        // dialog instead of starting an activity.
        List<StudentEnrolledDto> enrolled = StudentEnrolledProfile.getEnrolledClasses(app());
        enrolled.add(new StudentEnrolledDto(enrolled.get(0).orgName, enrolled.get(0).orgId, "Asha Rao",
                "Class 10 A", 13, StudentStatus.ACCEPTED));
        new StudentEnrolledProfile(enrolled).save(app());
        assertNull(openExam(2));
        ListView rolls = ShadowDialog.getLatestDialog().findViewById(R.id.listView_action);
        // Index 1 is the roll number just appended, after the original 12 at index 0.
        assertEquals("13", rolls.getAdapter().getItem(1).toString());
        rolls.performItemClick(null, 1, 1);
        detail = shadowOf(home).getNextStartedActivity();
        assertEquals(13, ((StudentEnrolledDto) detail.getSerializableExtra("STUDENT_DTO")).rollNumber);

        // With no enrolled classes saved, the tap starts nothing and shows the no-roll-number
        // toast.
        new StudentEnrolledProfile(new ArrayList<>()).save(app());
        assertNull(openExam(2));
        assertEquals(home.getString(R.string.msg_no_roll_number_found), toastText());
    }
}
