/*
 * Serializable holder pairing an email address with the one-time password text given for it, set
 * directly or through the two-argument constructor.
 */
package com.alveto.evalbeestudent.clients.login.models;

import java.io.Serializable;

public class EmailOtpVerifyRequest implements Serializable {
    public String emailId;
    public String otp;

    public EmailOtpVerifyRequest() {};

    public EmailOtpVerifyRequest(String emailId, String otp) {
        this.emailId = emailId;
        this.otp = otp;
    }
}
