/*
 * Drives CheckedSheetImageActivity with synthetic scans from ScanTestSheets against the stub
 * server. setUp resets the server, removes exam 102 from the singleton result repository and signs
 * in the seed student. It then fills ScanSessionHolder with an online exam, the template and the
 * roll info, which the activity reads as static state. Each test scans a page through the start
 * intent, checks the roll, marks and set that are shown, then saves, edits or scans a second page.
 * The two-page test replaces ScanSessionHolder.sheetTemplate, and setUp restores it before every
 * test.
 */
package com.alveto.evalbeestudent.scanner.scansheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import androidx.appcompat.app.AlertDialog;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;
import com.alveto.evalbeestudent.database.repositories.ResultRepository;
import com.alveto.evalbeestudent.scanner.models.PageLayout;
import com.alveto.evalbeestudent.scanner.models.ResultItem;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.alveto.evalbeestudent.services.SyncSheetImageService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.StubTokens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;
import unnamed.MultiPageScanState;
import unnamed.OptionView;
import unnamed.ScanSessionHolder;

/** The checked sheet: save and upload, a sheet without exam set, editing, a sheet of two pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckedSheetImageActivityTest {
    /**
     * The single-page template each test starts from; the two-page test builds its own template
     * from this one's first page layout.
     */
    SheetTemplate2 template;
    /**
     * The first-page scan intent, with START_SCAN true and PAGE_INDEX 0. ScanTestSheets.scan turns
     * it and a drawn page into the checked-sheet intent.
     */
    Intent start;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        StubServer.reset();
        // The repository is a singleton: rows another test stored stay in it.
        ResultRepository.getInstance(RuntimeEnvironment.getApplication()).deleteAllResultForExam(102);
        // Sign-in finishes asynchronously, so the next line polls until a current user exists.
        FirebaseAuth.getInstance().signInWithCustomToken(StubTokens.issueCustomToken("asha@student.example"));
        ScanTestSheets.waitUntil(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        template = ScanTestSheets.template();
        ExamModelDto exam = new ExamModelDto();
        exam.examId = 102L;
        exam.orgId = "org-greenvalley";
        exam.name = "Online Quiz";
        exam.onlineMode = true;
        ScanSessionHolder.examModel = exam;
        ScanSessionHolder.sheetTemplate = template;
        ScanSessionHolder.rollInfo = new StudentEnrolledDto("Green Valley High School", "org-greenvalley", "Asha Rao", "Class 10 A", 12, null);
        start = new Intent(RuntimeEnvironment.getApplication(), ScanPaperActivity.class).putExtra("START_SCAN", true).putExtra("PAGE_INDEX", 0);
    }

    /**
     * setup() runs create, start and resume, so the returned activity already shows the scanned
     * result.
     */
    private CheckedSheetImageActivity check(Intent checked) {
        return Robolectric.buildActivity(CheckedSheetImageActivity.class, checked).setup().get();
    }

    /**
     * The asserted strings include the label prefixes, such as "Roll No : ".
     */
    private static String text(CheckedSheetImageActivity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theCheckedSheetIsSavedAndUploaded() throws Exception {
        // Set 1: q1 and q2 right (+4 each), q8 invalid in set 1 (+4 to all); a marker is torn off.
        CheckedSheetImageActivity a = check(ScanTestSheets.scan(new ScanTestSheets.Page(template, 0).roll(12).examSet(1)
                .mark(1, 0, 0).mark(2, 0, 1).mark(10, 0, 0).hideMarker(3, 2), start));
        assertEquals("Roll No : 12", text(a, R.id.textView_rolNo));
        // The edit test reaches 12.0 with the same q1 and q2 answers. This sheet adds a q10 mark
        // and a torn marker, and it scores 0.5 less.
        assertEquals("Marks : 11.5", text(a, R.id.textView_marks));
        assertEquals("Set : A", text(a, R.id.textView_examSet));
        // With a marker hidden, the scan-error layout is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_scanError).getVisibility());

        a.findViewById(R.id.button_save_sheet).performClick();
        // Predicted markers: the save is confirmed first.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving ends asynchronously, so the test polls isFinishing before it reads the
        // repository.
        ScanTestSheets.waitUntil(a::isFinishing);
        assertTrue(a.isFinishing());

        ResultRepository repository = ResultRepository.getInstance(a);
        assertTrue(repository.getResult(102, 12).isSynced());   // marked synced once the server took it
        // There is one image row, page 0 of roll 12 in exam 102, and its file on disk is not
        // empty.
        assertEquals(1, repository.getSheetImages(102, 12).size());
        assertTrue(new File(repository.getSheetImage(102, 12, 0).getImagePath()).length() > 0);
        // The image upload goes to SyncSheetImageService, which is started with the exam id and
        // roll number as long extras.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncSheetImageService.class.getName(), sync.getComponent().getClassName());
        assertEquals(102, sync.getLongExtra("EXAM_ID", 0));
        assertEquals(12, sync.getLongExtra("ROLL_NUMBER", 0));
    }

    @Test
    public void aSheetWithoutExamSetIsNotSaved() {
        CheckedSheetImageActivity a = check(ScanTestSheets.scan(new ScanTestSheets.Page(template, 0).roll(12).mark(1, 0, 0), start));
        // With no set bubble marked, the set reads None. Save then only shows a toast: the
        // activity stays open and nothing is stored for roll 12.
        assertEquals("Set : None", text(a, R.id.textView_examSet));
        a.findViewById(R.id.button_save_sheet).performClick();
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(a.isFinishing());
        assertNull(ResultRepository.getInstance(a).getResult(102, 12));
    }

    @Test
    public void editingAnAnswerChangesTheMarks() {
        CheckedSheetImageActivity a = check(ScanTestSheets.scan(new ScanTestSheets.Page(template, 0).roll(12).examSet(1).mark(1, 0, 0), start));
        // Only q1 is marked, so the marks are 4 for q1 plus the 4 that invalid q8 gives every
        // sheet. Marking q2 below adds 4, making 12.0.
        assertEquals("Marks : 8.0", text(a, R.id.textView_marks));
        a.findViewById(R.id.button_edit_sheet).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        EditResultActivity editor = Robolectric.buildActivity(EditResultActivity.class, edit).setup().get();
        TableLayout table = editor.findViewById(R.id.tb_answerOption_edit);
        // The editor fills its answer table asynchronously, so the test waits for the first row.
        ScanTestSheets.waitUntil(() -> table.getChildCount() > 0);
        assertNotNull(editor.pageBitmaps);   // the page crops are shown

        option(table, 2, 1).performClick();   // q2: B, the key of set 1
        editor.findViewById(R.id.button_save).performClick();
        assertTrue(editor.isFinishing());
        // The two activities are built separately, so the editor's result is handed back by hand,
        // paired with the intent that started the editor.
        shadowOf(a).receiveResult(edit, EditResultActivity.resultCode, shadowOf(editor).getResultIntent());
        assertEquals("Marks : 12.0", text(a, R.id.textView_marks));
    }

    /**
     * Searches the tree depth first for the OptionView with this question and sub-index. Views
     * without a click listener are passed over, and null means nothing matched.
     */
    private static View option(View view, int question, int subIndex) {
        if (view instanceof OptionView && view.hasOnClickListeners() && ((OptionView) view).getQuestionNo() == question
                && ((OptionView) view).getSubIndex() == subIndex) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = option(((ViewGroup) view).getChildAt(i), question, subIndex);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aSheetOfTwoPagesIsScannedPageByPageAndMerged() {
        // Both pages reuse the first page layout, and every other template setting is copied
        // unchanged.
        SheetTemplate2 two = new SheetTemplate2(new PageLayout[]{template.getPageLayouts()[0], template.getPageLayouts()[0]},
                template.getPixelsInUnit(), template.getMarkerWidth(), template.getExamSetOption(), template.getAnswerOptions(),
                template.getSheetLabels(), template.getTemplateParams());
        two.setAnswerKeys(template.getAnswerKeys());
        // The answer options at indices 10 to 19 are moved to page 1, and the rest stay on page 0.
        for (int q = 10; q <= 19; q++) {
            two.getAnswerOptions().get(q).pageIndex = 1;
        }
        ScanSessionHolder.sheetTemplate = two;

        CheckedSheetImageActivity first = check(ScanTestSheets.scan(new ScanTestSheets.Page(two, 0).roll(12).examSet(2).mark(1, 0, 3), start));
        // On a page that is not the last, save is hidden. The page's result is kept in
        // MultiPageScanState, and the next scan starts with PAGE_INDEX 1.
        assertEquals(View.GONE, first.findViewById(R.id.button_save_sheet).getVisibility());
        first.findViewById(R.id.button_scan_next_page).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("PAGE_INDEX", 0));
        assertEquals(1, MultiPageScanState.resultItems.size());

        // The second page marks no exam set; the merged result keeps set 2 from the first page.
        CheckedSheetImageActivity last = check(ScanTestSheets.scan(new ScanTestSheets.Page(two, 1).mark(10, 0, 2), next));
        assertEquals(View.VISIBLE, last.findViewById(R.id.button_save_sheet).getVisibility());
        // Both page images are shown, and save appears only on this last page.
        assertEquals(2, ((ViewGroup) last.findViewById(R.id.layout_images)).getChildCount());
        ResultItem merged = last.resultData.getResultItem(two);
        assertEquals(2, merged.getExamSet());
        assertEquals(19, merged.getAnswerValues().size());
        // The mark on the first page (answer 0, option 3) and the mark on the second page (answer
        // 9, option 2) both survive the merge.
        assertTrue(merged.getAnswerValues().get(0).getMarkedValues()[3]);
        assertTrue(merged.getAnswerValues().get(9).getMarkedValues()[2]);
        // The last page is scored against the keys of its exam set, and the exam's template keeps them.
        assertEquals("Marks : 3.5", text(last, R.id.textView_marks));
        assertNotNull(two.getAnswerKeys());
    }
}
