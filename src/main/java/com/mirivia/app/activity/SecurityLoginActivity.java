/*
 * Sign-in screen that checks the email and passcode fields, sends them off the main thread and
 * reports the result in a dialog. login copies the field values into the email and passcode fields
 * and then starts GetDataFromServer. Its doInBackground stores the server reply in response, and
 * onPostExecute calls postProcess on the main thread. postProcess reads response and, on success,
 * saves the email and reloads the data. The request uses POST unless the APP_CUST_SEC_LOGIN_METHOD
 * label is "1".
 */
package com.mirivia.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.mirivia.android.R;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.UserSecurity;

import java.net.URL;

/**
 * Sign-in form: sends an email and passcode to the server. On success the email is stored as the
 * signed-in user and the data is reloaded for that user.
 */
public class SecurityLoginActivity extends AppTreeBaseActivity {

    /**
     * The latest background task; a new one is created for every login tap that passes validation.
     */
    private GetDataFromServer myThread = null;
    /**
     * Passed to UserSecurity and switched off only by the label check in onCreate.
     */
    private boolean usePost=true;
    private String email=null;
    private String passcode=null;
    private String custId=null;
    /**
     * Written on the background thread and read by postProcess. AsyncTask calls onPostExecute on
     * the main thread only after doInBackground has returned.
     */
    private String response = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_login);
        setupSwipeMenu(false);
        setAppBgColor();
        initialiseToolbar();
        // Customer id from resources, passed with every request.
        custId = this.getResources().getString(R.string.CUST_ID);

        String str = globalStorage.getLabel("APP_CUST_SEC_LOGIN_METHOD");
        // Any other value, or a missing label, keeps POST.
        if (str != null && str.equals("1")) {
            usePost = false;
        }

        setTitle(globalStorage.getLabel("APP_SEC_LOGIN_TITLE"));

        String btnLabel = globalStorage.getLabel("APP_SEC_LOGIN_BTN");
        styleButton(R.id.loginBtn, btnLabel);
        btnLabel = globalStorage.getLabel("APP_SEC_CANCEL_BTN");
        styleButton(R.id.cancelBtn, btnLabel);

        // The labels and fields here use the FGCOLOR_APP config colour, where the list screens use
        // fontColorStr.
        int color = Color.parseColor(globalStorage.getConfig("FGCOLOR_APP"));

        String lblText = globalStorage.getLabel("APP_SEC_LOGIN_PRETEXT");
        styleTextView(R.id.loginFormPreText, lblText, color);
        lblText = globalStorage.getLabel("APP_SEC_LOGIN_EMAIL");
        // The asterisk marks both fields as required, matching the emptiness check in login.
        lblText += " *";
        styleTextView(R.id.emailLabel, lblText, color);
        lblText = globalStorage.getLabel("APP_SEC_LOGIN_PASSCODE");
        lblText += " *";
        styleTextView(R.id.passcodeLabel, lblText, color);
        lblText = globalStorage.getLabel("APP_SEC_LOGIN_POSTTEXT");
        styleTextView(R.id.loginFormPostText, lblText, color);

        EditText userEmail = (EditText) findViewById(R.id.userEmailFld);
        userEmail.setTextColor(color);
        EditText passcodeFld = (EditText) findViewById(R.id.userPasscodeFld);
        passcodeFld.setTextColor(color);

        // Prefills the address saved by registration or an earlier sign-in, if there is one.
        if(pref.getString("user_email", "").length() > 0){
            userEmail.setText(pref.getString("user_email", ""));
        }
    }

    /**
     * Closes this screen
     * @param view
     */
    public void cancel(View view) {
        finish();
    }

    /**
     * Sends the sign-in request to app server
     * @param view
     */
    public void login(View view) {
        EditText userEmail = (EditText) findViewById(R.id.userEmailFld);
        EditText passcodeFld = (EditText) findViewById(R.id.userPasscodeFld);
        String alertMsg = null;
        // Empty fields are checked before email format, as on the registration form.
        if (userEmail.getText().toString().length() == 0 ||
                passcodeFld.getText().toString().length() == 0) {
            alertMsg = globalStorage.getLabel("APP_SEC_MAND_FLDS_MSG");
        } else if (isValidEmail(userEmail.getText())){
            ProgressBar secProgress = (ProgressBar) findViewById(R.id.secProgressBar);
            secProgress.setVisibility(View.VISIBLE);
            // The values are copied into fields, so the background task reads fixed strings rather
            // than the views.
            email = userEmail.getText().toString();
            passcode = passcodeFld.getText().toString();
            myThread = new GetDataFromServer();
            myThread.execute();
        } else {
            alertMsg = globalStorage.getLabel("APP_SEC_VALID_EMAIL_MSG");
        }
        // Either validation message is logged through sop and shown in a dismissible dialog, and
        // nothing is sent.
        if (alertMsg != null) {
            sop(alertMsg);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(alertMsg);
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    /**
     * Takes no URLs and returns no result; its only effect is filling response for postProcess.
     */
    private class GetDataFromServer extends AsyncTask<URL, Integer, Long> {

        @Override
        protected void onPostExecute(Long result) {
            postProcess();
        }
        @Override
        protected Long doInBackground(URL... urls) {
            // With no network, response stays null.
            response = null;
            // When offline no request is made, so postProcess reports that it cannot connect.
            if (isConnectedToNetwork()) {
                UserSecurity userSec = new UserSecurity();
                userSec.setCustId(custId);
                userSec.setPostRequest(usePost);
                // response holds the raw reply text that postProcess compares.
                response = userSec.loginUser(email, passcode);
            }
            return null;
        }
    }

    private void postProcess() {
        ProgressBar secProgress = (ProgressBar) findViewById(R.id.secProgressBar);
        secProgress.setVisibility(View.GONE);
        String alertMsg = null;
        // Three outcomes, as on the reset form: null shows unable-to-connect, "SUCCESS" after
        // trimming signs in, any other text shows the sign-in failure message.
        if (response != null) {
            // For example " SUCCESS\n" counts as success, while "success" does not, since only
            // surrounding whitespace is trimmed.
            if (response.trim().equals("SUCCESS")) {
                SharedPreferences.Editor editor = pref.edit();
                // Saved before the dialog, so the next sign-in form prefills this address.
                editor.putString("user_email", email);
                editor.commit();
                alertMsg = globalStorage.getLabel("APP_SEC_LOGIN_SUCCESS_MSG");
                sop(alertMsg);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(alertMsg);
                // Not cancelable, so the reload for the signed-in user always runs.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // _reloadData is called before finish, so the reload starts while
                                // this screen is still open.
                                _reloadData();
                                finish();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
                // Cleared so the generic dialog below does not show as well.
                alertMsg = null;
            } else {
                alertMsg = globalStorage.getLabel("APP_SEC_LOGIN_FAILURE_MSG");
            }
        } else {
            alertMsg = globalStorage.getLabel("APP_SEC_UNABLE_TO_CONNECT");
        }

        if (alertMsg != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(alertMsg);
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }
}
