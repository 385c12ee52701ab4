package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.alveto.evalbeestudent.clients.login.models.EmailOtpRequest;
import com.alveto.evalbeestudent.clients.login.models.PostResponse;

/**
 * Asks the server to email a one-time code to the address. No user is signed in yet, so no token
 * is sent. Reports the server's PostResponse.
 */
public class EmailOtpSender extends StudentApiRequest {
    public EmailOtpRequest emailOtpRequest;

    public EmailOtpSender(Context context, EmailOtpRequest emailOtpRequest, ResultCallback callback) {
        super(context, callback);
        this.emailOtpRequest = emailOtpRequest;
        start(false);
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getUrl() {
        return apiUrl("/auth/email-otp");
    }

    @Override
    public Object getBodyObject() {
        return emailOtpRequest;
    }

    @Override
    public Object parseResponse(String response) {
        return new JsonSerializer().fromJson(response, PostResponse.class);
    }
}
