/*
 * Shows and stores the save-images setting and lets the user ask for account deletion. The switch
 * reads and writes the "save_images" flag in the "MyPref" preferences. The delete button opens a
 * confirmation dialog, and its callback runs requestAccountDeletion. That method disables the
 * button and sends an AccountDeleteRequest. On reply it re-enables the button and shows either the
 * stored request's e-mail and date or a red toast. The two view fields are set in onCreate and
 * read inside the reply callback, so requestAccountDeletion relies on onCreate having run.
 */
package com.alveto.evalbeestudent.ui.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.userAccount.AccountDeleteRequest;
import com.alveto.evalbeestudent.clients.userAccount.UserAccountDeleteDto;
import com.alveto.evalbeestudent.clients.userAccount.UserAccountDeleteResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Date;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.Callback;
import unnamed.DialogHelper;
import unnamed.ResultCallback;

/**
 * Settings: whether scanned sheet images are kept on the phone, and the request to delete the
 * account.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Inside the anonymous listener and callbacks, this means the inner object, so they use self
     * to pass the activity.
     */
    public SettingsActivity self = this;
    public SharedPreferences prefs;
    public Button deleteAccountButton;
    public TextView deleteRequestText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Opened on the application context in private mode; the file name must match wherever
        // else "save_images" is read.
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        // CheckedSheetImageActivity reads "save_images" with true as its default.
        SwitchCompat saveImagesSwitch = findViewById(R.id.switch_save_images);
        // Until the switch is first toggled nothing is stored, so it shows as on.
        saveImagesSwitch.setChecked(prefs.getBoolean("save_images", true));
        // commit writes synchronously, so the new value is on disk before the listener returns.
        saveImagesSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                prefs.edit().putBoolean("save_images", isChecked).commit());

        deleteRequestText = findViewById(R.id.textView_delete_request);
        deleteAccountButton = findViewById(R.id.button_delete_account);
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback given to the dialog is the only place requestAccountDeletion is
                // called from.
                DialogHelper.showDialog(self, R.string.delete_account, R.string.msg_delete_account, R.string.delete,
                        R.string.cancel, 0, new Callback() {
                            @Override
                            public void onResult(Object anObject) {
                                requestAccountDeletion();
                            }
                        }, null, null, R.drawable.icon_infocircle);
            }
        });
    }

    /**
     * Sends the deletion request for the signed-in user. The server stamps requestedOn and answers
     * with the request it holds, which is then shown.
     */
    public final void requestAccountDeletion() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, nothing is sent and the button and text stay as they are.
        if (user == null) {
            return;
        }
        // Disabled while the request is in flight so repeated taps cannot send a second one; the
        // reply re-enables it whatever the outcome.
        deleteAccountButton.setEnabled(false);
        // The uid and e-mail identify the account; the 0 and false fields are sent as given.
        UserAccountDeleteDto dto = new UserAccountDeleteDto(user.getUid(), user.getEmail(), 0, false);
        new AccountDeleteRequest(self, dto, new ResultCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object data) {
                deleteAccountButton.setEnabled(true);
                // A success flag alone is not enough: a reply without a UserAccountDeleteResponse
                // holding a request also ends in the failure toast.
                if (success && data instanceof UserAccountDeleteResponse
                        && ((UserAccountDeleteResponse) data).getUserAccountDeleteRequest() != null) {
                    UserAccountDeleteDto request = ((UserAccountDeleteResponse) data).getUserAccountDeleteRequest();
                    // requestedOn is read as epoch milliseconds and printed in the device's locale
                    // date format.
                    String requestedOn = DateFormat.getDateFormat(self).format(new Date(request.getRequestedOn()));
                    // The string resource takes the e-mail and the formatted date as its two
                    // arguments.
                    deleteRequestText.setText(getString(R.string.account_delete_requested, request.getEmail(), requestedOn));
                    deleteRequestText.setVisibility(View.VISIBLE);
                } else {
                    AppUtils.showToast(self, R.string.account_delete_failed, R.drawable.icon_infocircle,
                            R.drawable.toast_red, Toast.LENGTH_LONG);
                }
            }
        });
    }
}
