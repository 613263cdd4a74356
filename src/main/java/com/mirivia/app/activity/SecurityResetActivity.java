/*
 * Shows a passcode reset form with one email field, prefilled from the "user_email" preference
 * when it holds a value, with labels and colours taken from globalStorage. resetPasscode checks
 * the email format and starts GetDataFromServer, which calls UserSecurity.resetUserPasscode on a
 * background thread and stores the reply in response. postProcess then runs on the UI thread and
 * picks one of three messages: success, failure or unable to connect.
 */
package com.mirivia.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class SecurityResetActivity extends AppTreeBaseActivity {

    private GetDataFromServer myThread = null;
    /**
     * False only when the APP_CUST_SEC_LOGIN_METHOD label is exactly "1"; passed to
     * UserSecurity.setPostRequest.
     */
    private boolean usePost=true;
    private String email=null;
    private String custId=null;
    /**
     * Written by the background task and read by postProcess; null means no reply.
     */
    private String response = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_reset);
        setupSwipeMenu(false);
        setAppBgColor();
        initialiseToolbar();
        custId = this.getResources().getString(R.string.CUST_ID);

        String str = globalStorage.getLabel("APP_CUST_SEC_LOGIN_METHOD");
        if (str != null && str.equals("1")) {
            usePost = false;
        }

        setTitle(globalStorage.getLabel("APP_SEC_RESET_TITLE"));

        String btnLabel = globalStorage.getLabel("APP_SEC_RESET_BTN");
        styleButton(R.id.resetBtn, btnLabel);
        btnLabel = globalStorage.getLabel("APP_SEC_CANCEL_BTN");
        styleButton(R.id.cancelBtn, btnLabel);

        int color = Color.parseColor(globalStorage.getConfig("FGCOLOR_APP"));

        String lblText = globalStorage.getLabel("APP_SEC_RESET_PRETEXT");
        styleTextView(R.id.resetFormPreText, lblText, color);
        lblText = globalStorage.getLabel("APP_SEC_RESET_EMAIL");
        // The " *" suffix marks the email as mandatory, so "Email" shows as "Email *".
        lblText += " *";
        styleTextView(R.id.emailLabel, lblText, color);
        lblText = globalStorage.getLabel("APP_SEC_RESET_POSTTEXT");
        styleTextView(R.id.resetFormPostText, lblText, color);

        EditText userEmail = (EditText) findViewById(R.id.userEmailFld);
        userEmail.setTextColor(color);

        // A stored address, such as one saved after a successful registration, is placed in the
        // field; an empty stored value leaves the field blank.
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
     * Sends reset passcode request to app server
     * @param view
     */
    public void resetPasscode(View view) {
        EditText userEmail = (EditText) findViewById(R.id.userEmailFld);
        String alertMsg = null;
        // The format check is the only guard before the request; the progress bar shown next stays
        // up until postProcess hides it.
        if (isValidEmail(userEmail.getText())){
            ProgressBar secProgress = (ProgressBar) findViewById(R.id.secProgressBar);
            secProgress.setVisibility(View.VISIBLE);
            email = userEmail.getText().toString();
            // A fresh task is created on each press because an AsyncTask instance can run only
            // once.
            myThread = new GetDataFromServer();
            myThread.execute();
        } else {
            alertMsg = globalStorage.getLabel("APP_SEC_VALID_EMAIL_MSG");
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
     * Performs the reset call off the UI thread; its parameter and result types go unused, and all
     * data passes through the activity's fields.
     */
    private class GetDataFromServer extends AsyncTask<URL, Integer, Long> {

        @Override
        protected void onPostExecute(Long result) {
            // onPostExecute runs on the UI thread, so postProcess can update views.
            postProcess();
        }
        @Override
        protected Long doInBackground(URL... urls) {
            // With no network, response stays null, which postProcess reports as unable to
            // connect.
            response = null;
            if (isConnectedToNetwork()) {
                UserSecurity userSec = new UserSecurity();
                userSec.setCustId(custId);
                userSec.setPostRequest(usePost);
                response = userSec.resetUserPasscode(email);
            }
            return null;
        }
    }

    /**
     * Maps the reply to a message: a trimmed "SUCCESS" gives the success dialog, any other
     * non-null text gives the failure message, and null gives the unable-to-connect message.
     */
    private void postProcess() {
        ProgressBar secProgress = (ProgressBar) findViewById(R.id.secProgressBar);
        secProgress.setVisibility(View.GONE);
        String alertMsg = null;
        if (response != null) {
            if (response.trim().equals("SUCCESS")) {
                alertMsg = globalStorage.getLabel("APP_SEC_RESET_SUCCESS_MSG");
                sop(alertMsg);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(alertMsg);
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Leaves the screen only after the user dismisses the success
                                // dialog.
                                finish();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
                // Cleared so the shared dialog below does not open a second dialog on top of the
                // success one.
                alertMsg = null;
            } else {
                alertMsg = globalStorage.getLabel("APP_SEC_RESET_FAILURE_MSG");
            }
        } else {
            alertMsg = globalStorage.getLabel("APP_SEC_UNABLE_TO_CONNECT");
        }

        // Shows the failure or unable-to-connect message in a dialog that keeps the form open for
        // a retry.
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
