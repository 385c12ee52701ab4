/*
 * Handles the result of EmailOtpVerifier for LoginActivity by reading and calling the activity's
 * public fields and methods directly, so it must be built after onCreate has bound them. A
 * successful result carrying a VerifyOtpResponse turns its token into a Firebase custom-token
 * sign-in that opens the home screen. Any other result shows a failure toast. Both routes hide the
 * progress view and re-enable the code field.
 */
package com.alveto.evalbeestudent.ui.login;

import android.widget.Toast;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.login.models.VerifyOtpResponse;

import unnamed.AppUtils;
import unnamed.ResultCallback;

public class OtpVerifyCallback implements ResultCallback {
    public final LoginActivity loginActivity;

    public OtpVerifyCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onResult(boolean success, int statusCode, Object data) {
        // A success flag with any other data type is treated as a failed verification.
        if (success && data instanceof VerifyOtpResponse) {
            String token = ((VerifyOtpResponse) data).token;
            loginActivity.auth.signInWithCustomToken(token).addOnCompleteListener(task -> {
                loginActivity.setProgressVisible(false);
                loginActivity.otpField.setEnabled(true);
                if (task.isSuccessful()) {
                    // A successful task with no current user leaves the screen as it is, with only
                    // the reset above applied.
                    if (loginActivity.auth.getCurrentUser() != null) {
                        // User is signed in
                        AppUtils.showToast(loginActivity.self, R.string.signin_successfull,
                                R.drawable.icon_check, R.drawable.toast_blue, Toast.LENGTH_LONG);
                        loginActivity.openHome();
                    }
                } else {
                    AppUtils.showToast(loginActivity.self, R.string.sign_in_failed,
                            R.drawable.icon_infocircle, R.drawable.toast_red, Toast.LENGTH_LONG);
                }
            });
            return;
        } else {
            AppUtils.showToast(loginActivity.self, R.string.otp_verification_failed,
                    R.drawable.icon_infocircle, R.drawable.toast_red, Toast.LENGTH_LONG);
        }
        // A good code keeps the progress view until the token sign-in above reports.
        loginActivity.setProgressVisible(false);
        loginActivity.otpField.setEnabled(true);
    }
}
