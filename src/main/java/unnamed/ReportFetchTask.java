package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.alveto.evalbeestudent.clients.dataModels.StudentReportAppResponse;

/**
 * Fetches the student's report for one exam and roll number: the sheet template and, once the
 * sheet was marked or submitted, the result. The callback gets a StudentReportAppResponse; an
 * exam the student cannot see is 404.
 */
public class ReportFetchTask extends StudentApiRequest {
    public ReportFetchTask(Context context, long examId, long rollNumber, ResultCallback callback) {
        super(context, callback);
        send(Request.Method.GET, apiUrl("/student/exams/" + examId + "/report?rollNumber=" + rollNumber), null,
                StudentReportAppResponse.class, true);
    }
}
