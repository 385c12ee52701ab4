package com.alveto.evalbeestudent.clients.userAccount;

import android.content.Context;

import com.android.volley.Request;

import unnamed.ResultCallback;
import unnamed.StudentApiRequest;

/**
 * Asks for the signed-in user's account to be deleted. The callback gets the
 * UserAccountDeleteResponse carrying the request as the server recorded it (a repeated request
 * returns the one already recorded).
 */
public class AccountDeleteRequest extends StudentApiRequest {
    public AccountDeleteRequest(Context context, UserAccountDeleteDto userAccountDeleteDto, ResultCallback callback) {
        super(context, callback);
        send(Request.Method.POST, apiUrl("/student/account-delete"), userAccountDeleteDto, UserAccountDeleteResponse.class, true);
    }
}
