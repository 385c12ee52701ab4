package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.alveto.evalbeestudent.clients.login.models.EmailOtpVerifyRequest;
import com.alveto.evalbeestudent.clients.login.models.VerifyOtpResponse;

/**
 * Checks the code the user entered against the address. On success the callback gets a
 * VerifyOtpResponse whose token signs the user in; a wrong code is an error status.
 */
public class EmailOtpVerifier extends StudentApiRequest {
    public EmailOtpVerifyRequest verifyRequest;

    public EmailOtpVerifier(Context context, EmailOtpVerifyRequest verifyRequest, ResultCallback callback) {
        super(context, callback);
        this.verifyRequest = verifyRequest;
        start(false);
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getUrl() {
        return apiUrl("/auth/email-otp/verify");
    }

    @Override
    public Object getBodyObject() {
        return verifyRequest;
    }

    @Override
    public Object parseResponse(String response) {
        return new JsonSerializer().fromJson(response, VerifyOtpResponse.class);
    }
}
