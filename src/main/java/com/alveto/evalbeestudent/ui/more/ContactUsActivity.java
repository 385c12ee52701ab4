/*
 * Support form that collects a topic from a spinner, a reply address and a message, checks them,
 * and posts them to the backend through ApiService. For a signed-in Firebase user the account
 * email is used and the address field is hidden; otherwise the typed address is required. The
 * submit listener validates the form and then calls sendContactEmail. That method adds a length
 * check, disables the button while the request runs, and re-enables it from the request callback.
 */
package com.alveto.evalbeestudent.ui.more;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;


import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.EmailData;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import unnamed.UrlRequestSender;
import unnamed.ApiClientBuilder;
import unnamed.DialogHelper;
import unnamed.ApiService;
import unnamed.Callback;
import unnamed.AppUtils;
import unnamed.BaseActivity;

public class ContactUsActivity extends BaseActivity {

    public ContactUsActivity self = this;
    public Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Keeps the keyboard hidden when the screen opens, so it appears only after the user taps
        // a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView contactEmailLabelTextView = findViewById(R.id.textView_contactEmail);
        EditText contactEditText = findViewById(R.id.editText_contactEmail);
        EditText messageEditText =findViewById(R.id.editText_messageBody);
        Spinner spinner = findViewById(R.id.spinner_contactUsTitle);
        // The spinner lists the topic titles from a string array resource; the selected title
        // becomes the request's title.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(self,R.layout.spinner_item,getResources().getStringArray(R.array.array_contact_us_title));
        spinner.setAdapter(adapter);
        submitButton = findViewById(R.id.button_submitForm) ;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The user is read once here, so signing in or out while the screen is open does not
        // change which address the handlers use.
        if(user!=null){
            contactEmailLabelTextView.setVisibility(View.GONE);
            contactEditText.setVisibility(View.GONE);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the previous errors first means only the problem found on this tap is
                // shown.
                messageEditText.setError(null);
                contactEditText.setError(null);
                // Read the form values; a signed-in user's own email is used
                String title = (String)spinner.getSelectedItem();
                String email = null;
                if(user!=null) {
                    email = user.getEmail();
                }
                else{
                    email = contactEditText.getText().toString();
                }
                String message = messageEditText.getText().toString();


                boolean cancel = false;
                View focusView = null;

                // Checks run in order and stop at the first failure: missing address, then
                // malformed address, then empty message. Each failure marks its field and records
                // it for focus.
                if (TextUtils.isEmpty(email)) {
                            contactEditText.setError(getString(R.string.field_required));
                            focusView = contactEditText;
                            cancel = true;
                } else if (!isValidEmail(email)) {
                    contactEditText.setError(getString(R.string.enter_valid_email_id));
                    focusView = contactEditText;
                    cancel = true;
                }
                else if (TextUtils.isEmpty(messageEditText.getText().toString())) {
                    messageEditText.setError(getString(R.string.field_required));
                    focusView = messageEditText;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; focus the form field with the error.
                    focusView.requestFocus();
                } else {
                    sendContactEmail(title,email,message);

                }
            }
        });
        View contactWithWhatsApp = findViewById(R.id.layout_contactWithWhatsApp);
        contactWithWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = null;
                if(user!=null) {
                    email = user.getEmail();
                }
                else{
                    email = contactEditText.getText().toString();
                }
            }
        });
    }
    public final boolean isValidEmail(String emailId){
        return emailId.length()>5 && emailId.contains("@");
    }
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public final void sendContactEmail(String title, String email, String message) {
        // Messages under 20 characters are rejected here with a toast before any network work, so
        // a short non-empty message passes the form check but is never sent.
        if(message.length()<20){
            AppUtils.showToast(self,R.string.query_message_too_small,R.drawable.icon_infocircle,R.drawable.toast_red,Toast.LENGTH_LONG);
            return;
        }
        // Disabling submit stops a second tap from sending a duplicate request while this one is
        // in flight; the callback turns the button back on.
        submitButton.setEnabled(false);
        ApiService apiService = new ApiClientBuilder(self, AppUtils.getBaseUrl()).build();
        // The country code comes from the same "MyPref" preferences file that the launch screens
        // use.
        SharedPreferences prefs = this.getSharedPreferences("MyPref", MODE_PRIVATE);
        String countryCode = prefs.getString("user_country_code", "");
        EmailData emailData = new EmailData(email, title, message,countryCode);
        ProgressDialog progressDialog = new ProgressDialog(self);
        progressDialog.setMessage(getString(R.string.msg_sending_email));
        progressDialog.show();
        new UrlRequestSender(emailData, apiService, new Callback() {
            @Override
            public void onResult(Object response) {
                progressDialog.dismiss();
                // A non-null response counts as sent and shows a confirmation dialog. A null
                // response counts as failure and only shows a toast, leaving the form filled for
                // another try.
                if(response!=null){
                    Callback callbackOnFinish = new Callback() {
                        @Override
                        public void onResult(Object anObject) {
                            self.finish();
                        }
                    };
                    DialogHelper.showDialog(self, R.string.query_sent, R.string.msg_query_sent, R.string.close, 0, 0, callbackOnFinish, null, null, 0);
                    self.finish();
                }else{
                    AppUtils.showToast(self,R.string.query_send_fail,R.drawable.icon_infocircle,R.drawable.toast_red,Toast.LENGTH_LONG);
                }
                submitButton.setEnabled(true);
            }
        });


    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }
}
