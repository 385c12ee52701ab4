package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alveto.evalbeestudent.clients.GetExams;
import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;
import com.alveto.evalbeestudent.clients.dataModels.ExamProfile;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledProfile;
import com.alveto.evalbeestudent.clients.dataModels.StudentRemoteConfig;
import com.alveto.evalbeestudent.clients.dataModels.StudentStatus;
import com.alveto.evalbeestudent.clients.dataModels.StudentUserProfileDto;
import com.alveto.evalbeestudent.clients.dataModels.UserDeviceDto;
import com.alveto.evalbeestudent.clients.login.models.EmailOtpRequest;
import com.alveto.evalbeestudent.clients.login.models.EmailOtpVerifyRequest;
import com.alveto.evalbeestudent.clients.login.models.VerifyOtpResponse;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** Sign-in by code, the class and exam sync with join / reject / leave, the session, device and profile syncs. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndSyncRequestsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ServerCalls.freshServer();
    }

    @Test
    public void codeSentToTheAddressSignsInOnceAndAWrongCodeIsRefused() {
        ServerCalls.Outcome sent = new ServerCalls.Outcome();
        new EmailOtpSender(context, new EmailOtpRequest("Asha@Student.example", false), sent);
        sent.await();
        assertTrue(sent.success);
        String code = StubServer.issuedOtp(ServerCalls.STUDENT);
        String wrong = code.equals("000000") ? "111111" : "000000";

        ServerCalls.Outcome refused = new ServerCalls.Outcome();
        new EmailOtpVerifier(context, new EmailOtpVerifyRequest(ServerCalls.STUDENT, wrong), refused);
        refused.await();
        assertFalse(refused.success);
        assertEquals(400, refused.status);

        ServerCalls.Outcome verified = new ServerCalls.Outcome();
        new EmailOtpVerifier(context, new EmailOtpVerifyRequest(ServerCalls.STUDENT, code), verified);
        VerifyOtpResponse response = verified.await();
        FirebaseAuth.getInstance().signInWithCustomToken(response.token);
        ServerCalls.await(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        assertEquals(ServerCalls.STUDENT, FirebaseAuth.getInstance().getCurrentUser().getEmail());

        ServerCalls.Outcome reused = new ServerCalls.Outcome();
        new EmailOtpVerifier(context, new EmailOtpVerifyRequest(ServerCalls.STUDENT, code), reused);
        reused.await();
        assertEquals(400, reused.status);
    }

    @Test
    public void joiningThePendingClassStoresItsExamsAndAnotherStatusChangeIsRefused() {
        ServerCalls.signIn(ServerCalls.STUDENT);
        syncClasses();
        StudentEnrolledDto pending = enrollment("Class 10 B");
        assertEquals(StudentStatus.PENDING, pending.studentStatus);
        assertEquals(3, syncExams().size());

        ServerCalls.Outcome joined = new ServerCalls.Outcome();
        new JoinRequestTask(context, pending, joined);
        joined.await();
        assertTrue(joined.success);
        assertEquals(StudentStatus.ACCEPTED, enrollment("Class 10 B").studentStatus);
        List<Long> examIds = ExamProfile.getExams(context).stream().map(e -> e.examId).collect(Collectors.toList());
        assertTrue(examIds.toString(), examIds.contains(201L));
        assertEquals(4, examIds.size());

        ServerCalls.Outcome refused = new ServerCalls.Outcome();
        new RejectRequestTask(context, pending, refused);
        refused.await();
        assertEquals(409, refused.status);
        assertEquals(StudentStatus.ACCEPTED, enrollment("Class 10 B").studentStatus);
    }

    @Test
    public void rejectingAndLeavingDropTheClassesAndTheirStoredExams() {
        ServerCalls.signIn(ServerCalls.STUDENT);
        syncClasses();
        assertEquals(3, syncExams().size());

        ServerCalls.Outcome rejected = new ServerCalls.Outcome();
        new RejectRequestTask(context, enrollment("Class 10 B"), rejected);
        rejected.await();
        assertEquals(1, StudentEnrolledProfile.getEnrolledClasses(context).size());

        ServerCalls.Outcome left = new ServerCalls.Outcome();
        new LeaveClassTask(context, enrollment("Class 10 A"), left);
        left.await();
        assertTrue(left.success);
        assertTrue(StudentEnrolledProfile.getEnrolledClasses(context).isEmpty());
        assertTrue(ExamProfile.getExams(context).isEmpty());
    }

    @Test
    public void sessionSyncStoresTheVersionGateAndTheDeviceIsRegistered() {
        ServerCalls.signIn(ServerCalls.STUDENT);
        ServerCalls.Outcome session = new ServerCalls.Outcome();
        new SessionSyncRequest(context, session);
        session.await();
        assertTrue(session.success);
        assertEquals(20, StudentRemoteConfig.getInstance(context).getAndroidLatest());

        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("fcmId", "push-token-1").commit();
        Object[] registered = new Object[1];
        new DeviceRegistrar(context, result -> registered[0] = result, "android-id-1");
        ServerCalls.await(() -> registered[0] != null);
        assertEquals("push-token-1", ((UserDeviceDto) registered[0]).deviceToken);
        assertEquals("android-id-1",
                StubServer.state().getAsJsonArray("devices").get(0).getAsJsonObject().get("deviceId").getAsString());
    }

    @Test
    public void aNewStudentHasNoProfileUntilOneIsSaved() {
        ServerCalls.signIn("ravi@student.example");
        ServerCalls.Outcome missing = new ServerCalls.Outcome();
        new ProfileSyncTask(context, missing);
        missing.await();
        assertEquals(404, missing.status);
        assertNull(StudentUserProfileDto.getInstance(context));

        ServerCalls.Outcome saved = new ServerCalls.Outcome();
        new ProfileSyncTask(context, new StudentUserProfileDto(null, "Ravi Kumar", "IN", "en"), saved);
        saved.await();
        assertTrue(saved.success);
        StudentUserProfileDto.reset(context);

        ServerCalls.Outcome fetched = new ServerCalls.Outcome();
        new ProfileSyncTask(context, fetched);
        fetched.await();
        assertEquals("Ravi Kumar", StudentUserProfileDto.getInstance(context).displayName);
        assertEquals(FirebaseAuth.getInstance().getUid(), StudentUserProfileDto.getInstance(context).userId);
    }

    private StudentEnrolledDto enrollment(String className) {
        for (StudentEnrolledDto dto : StudentEnrolledProfile.getEnrolledClasses(context)) {
            if (dto.className.equals(className)) return dto;
        }
        throw new AssertionError("not enrolled in " + className);
    }

    private void syncClasses() {
        ServerCalls.Outcome outcome = new ServerCalls.Outcome();
        new ExamClassSyncRequest(context, outcome);
        outcome.await();
        assertEquals(2, StudentEnrolledProfile.getEnrolledClasses(context).size());
    }

    private List<ExamModelDto> syncExams() {
        ServerCalls.Outcome outcome = new ServerCalls.Outcome();
        new GetExams(context, outcome);
        outcome.await();
        assertTrue(outcome.success);
        return ExamProfile.getExams(context);
    }
}
