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
    public OnlineScanDto onlineScanDto;

    public OnlineScanUploader(Context context, OnlineScanDto onlineScanDto, ResultCallback callback) {
        super(context, callback);
        this.onlineScanDto = onlineScanDto;
        start(true);
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getUrl() {
        return apiUrl("/student/exams/" + onlineScanDto.examId + "/online-scan");
    }

    @Override
    public Object getBodyObject() {
        return onlineScanDto;
    }

    @Override
    public Object parseResponse(String response) {
        return new JsonSerializer().fromJson(response, PostResponse.class);
    }
}
