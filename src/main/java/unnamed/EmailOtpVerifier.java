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
    public EmailOtpVerifier(Context context, EmailOtpVerifyRequest verifyRequest, ResultCallback callback) {
        super(context, callback);
        send(Request.Method.POST, apiUrl("/auth/email-otp/verify"), verifyRequest, VerifyOtpResponse.class, false);
    }
}
