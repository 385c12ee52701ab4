/*
 * Serializable holder pairing an email address with a flag saying whether a one-time password
 * should be sent again.
 */
package com.alveto.evalbeestudent.clients.login.models;

import java.io.Serializable;

public class EmailOtpRequest implements Serializable {
    public String emailId;
    public boolean resendOtp;

    public EmailOtpRequest() {};

    public EmailOtpRequest(String emailId, boolean resendOtp) {
        this.emailId = emailId;
        this.resendOtp = resendOtp;
    }
}
