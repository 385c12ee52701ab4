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
    public EmailOtpSender(Context context, EmailOtpRequest emailOtpRequest, ResultCallback callback) {
        super(context, callback);
        send(Request.Method.POST, apiUrl("/auth/email-otp"), emailOtpRequest, PostResponse.class, false);
    }
}
