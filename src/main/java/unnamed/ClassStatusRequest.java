package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.alveto.evalbeestudent.clients.GetExams;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;

import java.net.HttpURLConnection;

/**
 * Changes the student's status in one class (join, accept, reject, leave). The server answers
 * with the student's enrollments as they now stand; they are stored as the StudentEnrolledProfile,
 * the exam list is fetched again (the class's exams come or go with it), and then the callback gets
 * the profile, so the screens that reload what is stored see the change.
 */
public abstract class ClassStatusRequest extends StudentApiRequest {
    protected ClassStatusRequest(Context context, StudentEnrolledDto studentEnrolledDto, String action, ResultCallback callback) {
        super(context, callback);
        send(Request.Method.POST, apiUrl("/student/classes/" + action), studentEnrolledDto, null, true);
    }

    @Override
    public Object parseResponse(String response) {
        return ExamClassSyncRequest.storeEnrollments(context, response);
    }

    @Override
    public void onSuccess(Object result) {
        // The status change stands whatever the exam fetch gives.
        new GetExams(context, new ResultCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object data) {
                notifyCallback(true, HttpURLConnection.HTTP_OK, result);
            }
        });
    }
}
