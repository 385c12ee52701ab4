/*
 * Serializable holder for one token string, built empty or with the token given.
 */
package com.alveto.evalbeestudent.clients.login.models;

import java.io.Serializable;

public class VerifyOtpResponse implements Serializable {
    public String token;

    public VerifyOtpResponse() {}

    public VerifyOtpResponse(String token) {
        this.token = token;
    }
}
