package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alveto.evalbeestudent.clients.dataModels.EmailData;
import com.alveto.evalbeestudent.clients.dataModels.OnlineScanDto;
import com.alveto.evalbeestudent.clients.dataModels.SheetImageDto;
import com.alveto.evalbeestudent.clients.dataModels.StudentReportAppResponse;
import com.alveto.evalbeestudent.clients.reports.GetSheetImagesRequest;
import com.alveto.evalbeestudent.clients.userAccount.AccountDeleteRequest;
import com.alveto.evalbeestudent.clients.userAccount.UserAccountDeleteDto;
import com.alveto.evalbeestudent.clients.userAccount.UserAccountDeleteResponse;
import com.alveto.evalbeestudent.scanner.models.AnswerOption;
import com.alveto.evalbeestudent.scanner.models.AnswerValue;
import com.alveto.evalbeestudent.scanner.models.ResultItem;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** Report fetch and online scan upload, sheet image records, account deletion and the contact query. */
@RunWith(RobolectricTestRunner.class)
public class ExamRequestsTest {
    private static final String ORG = "org-greenvalley";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ServerCalls.freshServer();
        ServerCalls.signIn(ServerCalls.STUDENT);
    }

    @Test
    public void anUploadedScanIsTheNextReportAndAnUnknownExamIsRefused() {
        StudentReportAppResponse marked = fetchReport(101);
        assertNotNull(marked.reportString);
        assertNotNull(marked.getResultItem(marked.getSheetTemplate()));
        StudentReportAppResponse before = fetchReport(102);
        assertNull(before.reportString);

        SheetTemplate2 template = before.getSheetTemplate();
        ArrayList<AnswerValue> answers = new ArrayList<>(Collections.singletonList(new AnswerValue(
                AnswerOption.AnswerOptionType.FOUROPTION, 1, new boolean[]{true, false, false, false}, 0, 0, null)));
        String result = new JsonSerializer().serialize(new ResultItem(answers, template.getSectionsInSubject(), 1));
        ServerCalls.Outcome uploaded = new ServerCalls.Outcome();
        new OnlineScanUploader(context, new OnlineScanDto(12, 102, ORG, result, 0), uploaded);
        uploaded.await();
        assertTrue(uploaded.success);

        StudentReportAppResponse after = fetchReport(102);
        assertEquals(result, after.reportString);
        assertEquals(1, after.reportVersion);
        assertEquals(4.0, after.getResultItem(after.getSheetTemplate()).getTotalMarks(), 1e-9);

        ServerCalls.Outcome unknown = new ServerCalls.Outcome();
        new ReportFetchTask(context, 999, 12, unknown);
        unknown.await();
        assertFalse(unknown.success);
        assertEquals(404, unknown.status);
    }

    @Test
    public void recordedSheetImagesAreListedByPageAndOnlyForTheStudentsRoll() {
        recordImage(1, 5002L);
        recordImage(0, 5001L);

        ServerCalls.Outcome listed = new ServerCalls.Outcome();
        new GetSheetImagesRequest(context, 102, 12, listed);
        List<SheetImageDto> images = listed.await();
        assertEquals(2, images.size());
        assertEquals(0, images.get(0).getPageIndex());
        assertEquals(5001L, images.get(0).getUploadId());

        ServerCalls.Outcome foreign = new ServerCalls.Outcome();
        new GetSheetImagesRequest(context, 102, 7, foreign);
        foreign.await();
        assertEquals(403, foreign.status);
    }

    @Test
    public void accountDeletionIsRecordedAndReturned() {
        ServerCalls.Outcome outcome = new ServerCalls.Outcome();
        new AccountDeleteRequest(context, new UserAccountDeleteDto(FirebaseAuth.getInstance().getUid(),
                ServerCalls.STUDENT, 0, false), outcome);
        UserAccountDeleteResponse response = outcome.await();
        assertEquals(ServerCalls.STUDENT, response.getUserAccountDeleteRequest().getEmail());
        assertFalse(response.getUserAccountDeleteRequest().isDeleted());
        assertEquals(1, StubServer.state().getAsJsonArray("accountDeletions").size());
    }

    @Test
    public void aQueryReachesTheServerAndAnEmptyOneFails() {
        ApiService apiService = new ApiClientBuilder(context, AppUtils.getBaseUrl()).build();
        Object[] sent = new Object[1];
        new UrlRequestSender(new EmailData(ServerCalls.STUDENT, "Report", "My report shows the wrong set.", "IN"),
                apiService, result -> sent[0] = result);
        ServerCalls.await(() -> sent[0] != null);
        assertEquals("Success", sent[0]);
        assertEquals("My report shows the wrong set.", StubServer.state().getAsJsonArray("queries").get(0)
                .getAsJsonObject().get("mailBody").getAsString());

        boolean[] answered = new boolean[1];
        Object[] failed = {"unset"};
        new UrlRequestSender(new EmailData(ServerCalls.STUDENT, "Report", null, "IN"), apiService, result -> {
            failed[0] = result;
            answered[0] = true;
        });
        ServerCalls.await(() -> answered[0]);
        assertNull(failed[0]);
    }

    private StudentReportAppResponse fetchReport(long examId) {
        ServerCalls.Outcome outcome = new ServerCalls.Outcome();
        new ReportFetchTask(context, examId, 12, outcome);
        StudentReportAppResponse response = outcome.await();
        assertTrue(outcome.success);
        return response;
    }

    private void recordImage(int pageIndex, long uploadId) {
        ServerCalls.Outcome outcome = new ServerCalls.Outcome();
        new SheetImageUploadRequest(context, new SheetImageDto(ORG, 102, 12, pageIndex, uploadId, "{}"), outcome);
        outcome.await();
        assertEquals(200, outcome.status);
    }
}
