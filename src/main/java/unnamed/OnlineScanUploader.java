package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.alveto.evalbeestudent.clients.dataModels.OnlineScanDto;
import com.alveto.evalbeestudent.clients.login.models.PostResponse;

/**
 * Submits the student's scanned result of an online exam; the server keeps it as the student's
 * report. The callback gets the server's PostResponse.
 */
public class OnlineScanUploader extends StudentApiRequest {
    public OnlineScanUploader(Context context, OnlineScanDto onlineScanDto, ResultCallback callback) {
        super(context, callback);
        send(Request.Method.POST, apiUrl("/student/exams/" + onlineScanDto.examId + "/online-scan"), onlineScanDto,
                PostResponse.class, true);
    }
}
