package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledProfile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Fetches the student's enrollments (every school, class and roll number) and stores them as the
 * StudentEnrolledProfile, which the callback also gets.
 */
public class ExamClassSyncRequest extends StudentApiRequest {

    public ExamClassSyncRequest(Context context, ResultCallback callback) {
        super(context, callback);
        send(Request.Method.GET, apiUrl("/student/classes"), null, null, true);
    }

    @Override
    public Object parseResponse(String response) {
        return storeEnrollments(context, response);
    }

    /** Saves a JSON list of enrollments as the profile; also used by the class status requests. */
    public static StudentEnrolledProfile storeEnrollments(Context context, String response) {
        ArrayList<StudentEnrolledDto> enrollments = new Gson().fromJson(response,
                new TypeToken<ArrayList<StudentEnrolledDto>>() {}.getType());
        StudentEnrolledProfile profile = new StudentEnrolledProfile(enrollments);
        profile.save(context);
        return profile;
    }
}
