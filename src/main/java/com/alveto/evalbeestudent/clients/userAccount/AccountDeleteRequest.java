package com.alveto.evalbeestudent.clients.userAccount;

import android.content.Context;

import com.android.volley.Request;

import unnamed.JsonSerializer;
import unnamed.ResultCallback;
import unnamed.StudentApiRequest;

/**
 * Asks for the signed-in user's account to be deleted. The callback gets the
 * UserAccountDeleteResponse carrying the request as the server recorded it (a repeated request
 * returns the one already recorded).
 */
public class AccountDeleteRequest extends StudentApiRequest {
    public UserAccountDeleteDto userAccountDeleteDto;

    public AccountDeleteRequest(Context context, UserAccountDeleteDto userAccountDeleteDto, ResultCallback callback) {
        super(context, callback);
        this.userAccountDeleteDto = userAccountDeleteDto;
        start(true);
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getUrl() {
        return apiUrl("/student/account-delete");
    }

    @Override
    public Object getBodyObject() {
        return userAccountDeleteDto;
    }

    @Override
    public Object parseResponse(String response) {
        return new JsonSerializer().fromJson(response, UserAccountDeleteResponse.class);
    }
}
