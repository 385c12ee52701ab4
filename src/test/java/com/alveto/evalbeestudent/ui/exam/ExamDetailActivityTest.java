/*
 * Robolectric tests that open ExamDetailActivity with an exam and an enrolled student as intent
 * extras, then check which fragment fills the exam container and what it shows. Before every test,
 * setUp resets StubServer, clears the database singletons and signs in through FirebaseAuth, so
 * server answers and local repositories start from a known state. The tests poll with waitUntil
 * for the expected fragment and its view rather than asserting right after setup. Two tests call
 * recreate() to check that the shown screen survives a configuration change. The last test writes
 * a not-synced result into ResultRepository before opening the exam and waits for it to become
 * synced.
 */
package com.alveto.evalbeestudent.ui.exam;

import static com.alveto.evalbeestudent.HomeTestSupport.pullToRefresh;
import static com.alveto.evalbeestudent.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;
import com.alveto.evalbeestudent.clients.dataModels.OnlineState;
import com.alveto.evalbeestudent.clients.dataModels.Published;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;
import com.alveto.evalbeestudent.clients.dataModels.StudentStatus;
import com.alveto.evalbeestudent.database.DatabaseHelper;
import com.alveto.evalbeestudent.database.ResultDataJsonModel;
import com.alveto.evalbeestudent.database.SheetImageModel;
import com.alveto.evalbeestudent.database.repositories.ResultRepository;
import com.alveto.evalbeestudent.database.repositories.TemplateRepository;
import com.alveto.evalbeestudent.scanner.models.BubblePointCalculator;
import com.alveto.evalbeestudent.scanner.models.Point2Double;
import com.alveto.evalbeestudent.scanner.models.ResultItem;
import com.alveto.evalbeestudent.scanner.models.SheetDimension;
import com.alveto.evalbeestudent.scanner.models.SheetRenderer;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.StubTokens;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import stubserver.StubServer;
import unnamed.ExamReportFragment;
import unnamed.ExamTemplateFragment;
import unnamed.ScanSessionHolder;

/**
 * Native graphics mode gives real Bitmap pixel data, which the green-mark pixel check on the
 * rendered page depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamDetailActivityTest {

    /**
     * Every test opens exams as this student, so local results are looked up under roll 12, as in
     * getResult(101, 12).
     */
    private final StudentEnrolledDto student = new StudentEnrolledDto("Green Valley High School", "org-greenvalley",
            "Asha Rao", "Class 10 A", 12, StudentStatus.ACCEPTED);
    /**
     * Kept so a test can call recreate() on the activity it opened; open() overwrites it on every
     * call, so in the last test it refers to the second activity.
     */
    private ActivityController<ExamDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server is shared by all tests in the run; reset() clears what earlier tests stored
        // or uploaded.
        StubServer.ensureStarted();
        StubServer.reset();
        // The database singletons outlive a test's application; each test starts with a fresh one.
        for (Class<?> c : new Class<?>[]{DatabaseHelper.class, ResultRepository.class, TemplateRepository.class}) {
            // Each listed class must declare a static field named exactly "instance", or
            // getDeclaredField throws NoSuchFieldException and setUp fails; nulling it makes the
            // next getInstance build a new object.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Sign-in completes asynchronously, so the next line blocks until a current user exists
        // before any activity asks the server for data.
        FirebaseAuth.getInstance().signInWithCustomToken(StubTokens.issueCustomToken("asha@student.example"));
        waitUntil(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
    }

    /**
     * The class and organisation match the student's, so only the id, mode, online state and
     * publish state differ between tests; the id chooses what the server holds, so exam 101 has a
     * report and 999 has none.
     */
    private static ExamModelDto exam(long id, String name, boolean online, OnlineState state, Published published) {
        ExamModelDto exam = new ExamModelDto();
        exam.examId = id;
        exam.name = name;
        exam.className = "Class 10 A";
        exam.orgId = "org-greenvalley";
        exam.examDate = "2026-11-10";
        exam.onlineMode = online;
        exam.onlineState = state;
        exam.published = published;
        return exam;
    }

    /**
     * The extra keys "EXAM_MODEL" and "STUDENT_DTO" are the ones the activity reads; setup()
     * drives create, start and resume before the activity is returned.
     */
    private ExamDetailActivity open(ExamModelDto exam) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ExamDetailActivity.class);
        intent.putExtra("EXAM_MODEL", exam);
        intent.putExtra("STUDENT_DTO", student);
        controller = Robolectric.buildActivity(ExamDetailActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Returns null until the activity has added a fragment to the container, which is why the
     * waits check for a fragment type as well as a view.
     */
    private static Fragment shown(ExamDetailActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_exam);
    }

    /**
     * Assumes every table row is a ViewGroup whose children are TextViews; any other child type
     * throws ClassCastException.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void reportOnTheServerShowsMarksGradeAndAnswers() throws Exception {
        // An offline, completed, published exam is expected to open the report fragment rather
        // than the template page.
        ExamDetailActivity activity = open(exam(101, "Unit Test 1", false, OnlineState.COMPLETED, Published.PUBLISHED));
        waitUntil(() -> shown(activity) instanceof ExamReportFragment && shown(activity).getView() != null);
        View report = shown(activity).getView();

        assertEquals("12", ((TextView) report.findViewById(R.id.textView_rollNo)).getText().toString());
        assertEquals("A", ((TextView) report.findViewById(R.id.textView_studentExamSet)).getText().toString());
        assertEquals("C", ((TextView) report.findViewById(R.id.textView_studentGrade)).getText().toString());
        assertEquals(activity.getString(R.string.published),
                ((TextView) ((ViewGroup) report.findViewById(R.id.customBadge)).getChildAt(0)).getText().toString());
        // Header, Mathematics, its 2 sections, Science, its 2 sections, totals.
        TableLayout table = report.findViewById(R.id.table_studentMarks);
        assertEquals(8, table.getChildCount());
        assertEquals("Mathematics", cell(table, 1, 0));
        assertEquals("20.0", cell(table, 1, 1));
        assertEquals("55.556%", cell(table, 1, 2));
        assertEquals("16.0", cell(table, 2, 1));
        assertEquals("5.0", cell(table, 5, 1));
        assertEquals("27.0", cell(table, 7, 1));
        assertEquals("51.923%", cell(table, 7, 2));
        assertEquals("9", cell(table, 7, 3));
        assertEquals("5", cell(table, 7, 4));
        // Answer analysis: question 3 was answered A,C against the key C for partial marks.
        ViewGroup analysis = report.findViewById(R.id.layout_answerAnalysis);
        assertEquals(19, analysis.getChildCount());
        // Question 3 is child index 2, so the analysis list has no header row and question n sits
        // at index n - 1.
        View row3 = analysis.getChildAt(2);
        assertEquals("A,C", ((TextView) row3.findViewById(R.id.textView_attempted)).getText().toString());
        assertEquals("C", ((TextView) row3.findViewById(R.id.textView_correctAns)).getText().toString());
        assertEquals("2.0", ((TextView) row3.findViewById(R.id.textView_marks)).getText().toString());

        // Template and result are kept locally, the result as synced.
        SheetTemplate2 template = TemplateRepository.getInstance(activity).getTemplateJson(101).getSheetTemplateObject();
        // A true isSynced flag marks a result that came from the server, as opposed to one written
        // through saveOrUpdateResultJsonAsNotSynced.
        assertTrue(ResultRepository.getInstance(activity).getResult(101, 12).isSynced);

        // A page image that arrives later (UPDATE_SHEET_IMAGE) is shown with the marks drawn on it:
        // question 1, answered A and right, in green.
        File file = new File(activity.getCacheDir(), "page.jpg");
        // Renders page 0 of the stored template as a JPEG in the cache directory, to serve as a
        // scanned page image for the report.
        new SheetRenderer().renderBitmap(activity, template, 0).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(file));
        // The page dimension is stored as JSON with the image so that bubble positions can be
        // mapped onto it; the same dimension locates the pixel checked below.
        SheetDimension dimension = new SheetRenderer().getPageDimension(template, 0);
        ResultRepository.getInstance(activity).saveOrUpdateSheetImage(new SheetImageModel(101, 12, 0,
                new Gson().toJson(dimension), file.getPath(), true, 1));
        // Idling the main looper lets the broadcast receiver run and redraw the image list before
        // the assertions read it.
        activity.sendBroadcast(new Intent("UPDATE_SHEET_IMAGE"));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup images = report.findViewById(R.id.layout_images);
        assertEquals(1, images.getChildCount());
        assertEquals(View.VISIBLE, report.findViewById(R.id.imageView_state).getVisibility());
        Bitmap shownPage = ((BitmapDrawable) ((ImageView) images.getChildAt(0)).getDrawable()).getBitmap();
        // Finds where the first option's bubble of the chosen question lies on the page, using the
        // same dimension that was saved with the image.
        Point2Double q1a = new BubblePointCalculator(dimension).getOptionPoints(template.getAnswerOptions().get(1), new int[]{8, 8, 8})[0];
        int pixel = shownPage.getPixel((int) q1a.x, (int) q1a.y);
        // A white or grey background has roughly equal channels and fails this check, so a green
        // margin over 60 shows that a coloured mark was drawn at the bubble.
        assertTrue(Color.green(pixel) > Color.red(pixel) + 60);

        // Rotated, the screen is rebuilt with the report the system restores.
        controller.recreate();
        // After recreate() the old activity and its report view are gone, so every read goes
        // through controller.get() and a freshly looked-up fragment.
        waitUntil(() -> shown(controller.get()) instanceof ExamReportFragment && shown(controller.get()).getView() != null);
        assertEquals("C", ((TextView) shown(controller.get()).getView().findViewById(R.id.textView_studentGrade)).getText().toString());
    }

    @Test
    public void onlineExamWithoutResultOpensTheTemplatePage() throws Exception {
        // An online, active, unpublished exam with no result is expected to open the template page
        // instead of the report.
        ExamDetailActivity activity = open(exam(102, "Online Quiz", true, OnlineState.ACTIVE, Published.NOT_PUBLISHED));
        // The wait also requires the fragment's sheetTemplate to be set, because the view-template
        // click below copies it into ScanSessionHolder.
        waitUntil(() -> shown(activity) instanceof ExamTemplateFragment && ((ExamTemplateFragment) shown(activity)).sheetTemplate != null
                && shown(activity).getView() != null);
        View page = shown(activity).getView();
        // The scan button is expected to be visible for an active online exam.
        assertEquals(View.VISIBLE, page.findViewById(R.id.button_scanSheet).getVisibility());

        // The click hands its data to ViewTemplateActivity through static ScanSessionHolder
        // fields, not intent extras, which the three assertions after the start check.
        page.findViewById(R.id.button_viewTemplate).performClick();
        assertEquals(ViewTemplateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(102L, (long) ScanSessionHolder.examModel.examId);
        assertEquals(12, ScanSessionHolder.rollInfo.rollNumber);
        assertNotNull(ScanSessionHolder.sheetTemplate);

        controller.recreate();
        waitUntil(() -> shown(controller.get()) instanceof ExamTemplateFragment && shown(controller.get()).getView() != null);
        // The recreated template page still shows the exam name, so the exam extra survives
        // recreation.
        assertEquals("Online Quiz", ((TextView) shown(controller.get()).getView().findViewById(R.id.textView_templateExamName)).getText().toString());
    }

    @Test
    public void refreshThatFailsStopsTheSpinner() throws Exception {
        // The server has no exam 999, so its report request fails.
        ExamDetailActivity activity = open(exam(999, "Removed Test", false, OnlineState.COMPLETED, Published.PUBLISHED));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // The spinner is turned on by hand first, so the wait passes only if the failing report
        // request turns it off again.
        swipe.setRefreshing(true);
        pullToRefresh(swipe);
        waitUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void unsyncedLocalResultIsUploadedAndThenReportedBack() throws Exception {
        ExamModelDto quiz = exam(102, "Online Quiz", true, OnlineState.ACTIVE, Published.NOT_PUBLISHED);
        // A result stored as not synced for exam 102 and roll 12 is what opening the exam should
        // upload.
        ResultRepository.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).saveOrUpdateResultJsonAsNotSynced(
                new ResultDataJsonModel(102, 12, new Gson().toJson(new ResultItem(new ArrayList<>(), new int[]{2, 2}, 2)), false));
        ExamDetailActivity activity = open(quiz);
        // Polls the local copy until the upload marks it synced.
        waitUntil(() -> ResultRepository.getInstance(activity).getResult(102, 12).isSynced);

        // Opened again, the exam fetches the report the upload stored on the server.
        ExamDetailActivity again = open(quiz);
        waitUntil(() -> shown(again) instanceof ExamReportFragment && shown(again).getView() != null);
        // The set letter comes from the report the server returns for exam 102 after the upload,
        // not from the local row.
        assertEquals("B", ((TextView) shown(again).getView().findViewById(R.id.textView_studentExamSet)).getText().toString());
    }
}
