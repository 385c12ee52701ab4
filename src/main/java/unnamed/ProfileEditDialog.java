/*
 * Builds the profile form in onCreate and pre-fills it, then on save validates the name and sends
 * a StudentUserProfileDto through ProfileSyncTask while a blocking progress dialog is shown. The
 * text fields are found in onCreate and read in save, so save only works once the dialog has been
 * created. The signed-in user is read once in onCreate and passed into the save click handler,
 * which uses its uid in the saved profile.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.StudentUserProfileDto;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Locale;

/**
 * Edits the student's profile: display name, country and language, filled from the stored
 * profile, else from the signed-in user's name and the phone's locale. Save sends the profile to
 * the server (ProfileSyncTask also stores the server's copy locally), then closes and hands the
 * saved profile to the callback; on failure the dialog stays open. A cancelable dialog can be
 * closed without saving.
 */
public class ProfileEditDialog extends NoTitleDialog {
    private final Context context;
    private final boolean cancelable;
    private final Callback callback;
    private EditText displayNameText, countryText, languageText;

    public ProfileEditDialog(Context context, boolean cancelable, Callback callback) {
        super(context);
        this.context = context;
        this.cancelable = cancelable;
        this.callback = callback;
        // Back-press and outside-touch cancelling follow the same flag that shows or hides the
        // cancel button below.
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_profile_edit);
        displayNameText = findViewById(R.id.editText_displayName);
        countryText = findViewById(R.id.editText_country);
        languageText = findViewById(R.id.editText_language);

        // Any stored profile wins over the signed-in user, even for fields it leaves empty.
        StudentUserProfileDto stored = StudentUserProfileDto.getInstance(context);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (stored != null) {
            displayNameText.setText(stored.displayName);
            countryText.setText(stored.country);
            languageText.setText(stored.language);
        } else {
            // With no signed-in user the name stays empty, so save will ask for it; country and
            // language are named in the phone's current language.
            displayNameText.setText(user != null ? user.getDisplayName() : null);
            countryText.setText(Locale.getDefault().getDisplayCountry());
            languageText.setText(Locale.getDefault().getDisplayLanguage());
        }

        View cancelButton = findViewById(R.id.button_profile_cancel);
        cancelButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(v -> dismiss());
        findViewById(R.id.button_profile_save).setOnClickListener(v -> save(user));
    }

    private void save(FirebaseUser user) {
        String displayName = displayNameText.getText().toString().trim();
        // Only the name is required; country and language may be sent empty after trimming.
        if (displayName.isEmpty()) {
            displayNameText.setError(context.getString(R.string.field_required));
            return;
        }
        // The uid is null when no user was signed in at the time the dialog was created.
        StudentUserProfileDto profile = new StudentUserProfileDto(user != null ? user.getUid() : null, displayName,
                countryText.getText().toString().trim(), languageText.getText().toString().trim());

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        // The modal, non-cancelable progress dialog covers the form, so save cannot be tapped
        // again until the request answers.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // A non-null profile makes ProfileSyncTask send a PUT; on success data is the profile it
        // parsed from the answer and stored locally.
        new ProfileSyncTask(context, profile, (success, statusCode, data) -> {
            progressDialog.dismiss();
            // On failure the dialog and its entries stay, so the student can retry.
            if (!success) {
                AppUtils.showToast(context, R.string.profile_save_failed, R.drawable.icon_circlex_filled,
                        R.drawable.toast_red, Toast.LENGTH_LONG);
                return;
            }
            // The dialog closes before the callback runs, so the callback sees it already
            // dismissed.
            dismiss();
            if (callback != null) {
                callback.onResult(data);
            }
        });
    }
}
