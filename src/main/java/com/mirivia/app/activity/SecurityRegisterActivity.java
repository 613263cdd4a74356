/*
 * Builds a registration form whose labels, button texts and text colour come from globalStorage,
 * and whose optional group radio buttons come from rows read through KeyValueDataHelper. When the
 * register button is pressed, register checks the three mandatory fields and the email format,
 * copies the inputs into fields, and starts GetDataFromServer, which sends them through
 * UserSecurity on a background thread. The task stores the server reply in response, and
 * postProcess reads it on the UI thread to show a success or failure dialog. The input fields and
 * response are shared by these steps, so they are set before the task runs and read only after it
 * completes.
 */
package com.mirivia.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mirivia.android.R;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.KeyValueDataHelper;
import com.mirivia.android.library.AppTreeBaseActivity;
import com.mirivia.android.utils.UserSecurity;

import java.net.URL;

public class SecurityRegisterActivity extends AppTreeBaseActivity {

    /**
     * Holds the request task; a new one is created for each valid press of the register button.
     */
    private GetDataFromServer myThread = null;
    /**
     * Passed to UserSecurity.setPostRequest; it becomes false only when the
     * APP_CUST_SEC_LOGIN_METHOD label is exactly "1".
     */
    private boolean usePost=true;
    private String custId=null;
    /**
     * Copied from the form in register before the task starts; after a successful registration
     * postProcess may also save it as the stored user email.
     */
    private String email=null;
    private String fname=null;
    private String lname=null;
    private String desc=null;
    /**
     * First non-empty group label among the option rows; while it is null or empty, register does
     * not read the radio selection and no group heading is styled.
     */
    private String groupLabel=null;
    /**
     * Value sent as the group; it defaults to the first option row's value and is replaced by the
     * checked button's tag in register when a group label exists. It stays null when there are no
     * option rows.
     */
    private String group=null;
    /**
     * Server reply written by the background task and read by postProcess; null means no reply was
     * obtained.
     */
    private String response = null;

    /**
     * Styles the static labels first, then loads the group options; the trailing "*" marks
     * mandatory fields, so a first-name label "First name" shows as "First name*".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_register);

        setupSwipeMenu(false);
        setAppBgColor();
        initialiseToolbar();
        custId = this.getResources().getString(R.string.CUST_ID);

        String str = globalStorage.getLabel("APP_CUST_SEC_LOGIN_METHOD");
        if (str != null && str.equals("1")) {
            usePost = false;
        }

        setTitle(globalStorage.getLabel("APP_SEC_REGISTER_TITLE"));

        String btnLabel = globalStorage.getLabel("APP_SEC_REGISTER_BTN");
        styleButton(R.id.registerBtn, btnLabel);
        btnLabel = globalStorage.getLabel("APP_SEC_CANCEL_BTN");
        styleButton(R.id.cancelBtn, btnLabel);

        // Color.parseColor throws IllegalArgumentException for a value it cannot parse, such as
        // "FF0000" without its leading '#'.
        int color = Color.parseColor(globalStorage.getConfig("FGCOLOR_APP"));

        String lblText = globalStorage.getLabel("APP_SEC_REGISTER_PRETEXT");
        styleTextView(R.id.registerFormPreText, lblText, color);

        lblText = globalStorage.getLabel("APP_SEC_REGISTER_FNAME");
        lblText += "*";
        styleTextView(R.id.fnameLabel, lblText, color);
        lblText = globalStorage.getLabel("APP_SEC_REGISTER_LNAME");
        lblText += "*";
        styleTextView(R.id.lnameLabel, lblText, color);
        lblText = globalStorage.getLabel("APP_SEC_REGISTER_EMAIL");
        lblText += "*";
        styleTextView(R.id.emailLabel, lblText, color);
        lblText = globalStorage.getLabel("APP_SEC_REGISTER_DESC");
        styleTextView(R.id.descLabel, lblText, color);

        lblText = globalStorage.getLabel("APP_SEC_REGISTER_POSTTEXT");
        styleTextView(R.id.registerFormPostText, lblText, color);

        EditText userEmail = (EditText) findViewById(R.id.userEmailFld);
        EditText fnameFld = (EditText) findViewById(R.id.userFnameFld);
        EditText lnameFld = (EditText) findViewById(R.id.userLnameFld);
        EditText additionalDetails = (EditText) findViewById(R.id.additionalDetailsFld);

        userEmail.setTextColor(color);
        fnameFld.setTextColor(color);
        lnameFld.setTextColor(color);
        additionalDetails.setTextColor(color);

        //Set group selection options here.
        dataSource = new DataSource(this);
        dataSource.open();
        KeyValueDataHelper dataHelper = new KeyValueDataHelper(dataSource.getDatabase());
        // In each row, column 0 supplies the button text, column 1 the value sent to the server,
        // and column 2 an optional group heading.
        Cursor cursor = dataHelper.getOptionsForRegisterPage();
        if (cursor != null && cursor.getCount() > 0) {
            // The option area is made visible only when at least one row exists.
            LinearLayout layout = (LinearLayout)findViewById(R.id.radioBtnLayout);
            layout.setVisibility(View.VISIBLE);
            RadioGroup radioGroup = (RadioGroup)findViewById(R.id.rbg);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String rowGroupLabel = cursor.getString(2);
                if (this.groupLabel == null && rowGroupLabel != null && rowGroupLabel.length() > 0) {
                    this.groupLabel = rowGroupLabel;
                }
                String title = cursor.getString(0);
                String labelVal = cursor.getString(1);
                if (this.group == null) {
                    this.group = labelVal;
                }
                RadioButton rdBtn = new RadioButton(getApplicationContext());
                rdBtn.setText(title);
                rdBtn.setTextColor(color);
                rdBtn.setTag(labelVal);
                // A generated id is needed because register finds the checked button with
                // findViewById(getCheckedRadioButtonId()).
                rdBtn.setId(View.generateViewId());
                radioGroup.addView(rdBtn);
                // Checks the button whose value matches the default, which is the first row's
                // value, so with rows valued "A" and "B" the "A" button starts selected.
                if (this.group.equals(labelVal)) {
                    rdBtn.setChecked(true);
                }
                cursor.moveToNext();
            }
            if (this.groupLabel != null && this.groupLabel.length() > 0) {
                styleTextView(R.id.groupLabel, this.groupLabel, color);
            }
        }
        // The cursor and data source are closed here because the options have been copied into
        // views, and this screen does not read the database again.
        if (cursor != null)
            cursor.close();
        dataSource.close();
    }

    /**
     * Closes this screen
     * @param view
     */
    public void cancel(View view) {
        // Ends the activity without sending anything.
        finish();
    }

    /**
     * Sends a registration request to the app server
     * @param view
     */
    public void register(View view) {
        EditText userEmail = (EditText) findViewById(R.id.userEmailFld);
        EditText fnameFld = (EditText) findViewById(R.id.userFnameFld);
        EditText lnameFld = (EditText) findViewById(R.id.userLnameFld);
        String alertMsg = null;
        // An empty first name, last name or email shows the mandatory-fields message and nothing
        // is sent; the email format is checked only once all three are filled.
        if (userEmail.getText().toString().length() == 0 ||
                fnameFld.getText().toString().length() == 0 ||
                lnameFld.getText().toString().length() == 0) {
            alertMsg = globalStorage.getLabel("APP_SEC_MAND_FLDS_MSG");
        } else {
            if (isValidEmail(userEmail.getText())){
                ProgressBar secProgress = (ProgressBar) findViewById(R.id.secProgressBar);
                // The progress bar stays visible until postProcess hides it when the task
                // finishes.
                secProgress.setVisibility(View.VISIBLE);
                EditText additionalDetails = (EditText) findViewById(R.id.additionalDetailsFld);
                email = userEmail.getText().toString();
                fname = fnameFld.getText().toString();
                lname = lnameFld.getText().toString();
                desc = additionalDetails.getText().toString();
                // The checked radio button is read only when a group heading exists; otherwise
                // group keeps the first row's value from onCreate, or null if there were no rows.
                if (this.groupLabel != null && this.groupLabel.length() > 0) {
                    RadioGroup radioGroup = (RadioGroup)findViewById(R.id.rbg);
                    RadioButton radioButton = (RadioButton)findViewById(radioGroup.getCheckedRadioButtonId());
                    group = (String)radioButton.getTag();
                }
                // A new AsyncTask is made for each request because an AsyncTask instance can
                // execute only once.
                myThread = new GetDataFromServer();
                myThread.execute();
            } else {
                alertMsg = globalStorage.getLabel("APP_SEC_VALID_EMAIL_MSG");
            }
        }
        // Only validation failures reach this dialog; a request that has started reports through
        // postProcess instead.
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

    /**
     * Runs the registration call off the UI thread; its URL parameters and Long result go unused,
     * and all data passes through the activity's fields.
     */
    private class GetDataFromServer extends AsyncTask<URL, Integer, Long> {

        /**
         * Runs on the UI thread after doInBackground, so postProcess can update views.
         */
        @Override
        protected void onPostExecute(Long result) {
            postProcess();
        }
        /**
         * Returns null; its real output is the response field, which is cleared first so a reply
         * from an earlier press is not reported again.
         */
        @Override
        protected Long doInBackground(URL... urls) {
            // With no network, registerUser is not called and response stays null.
            response = null;
            if (isConnectedToNetwork()) {
                UserSecurity userSec = new UserSecurity();
                userSec.setCustId(custId);
                userSec.setPostRequest(usePost);
                // Sends the email, both names, the description and the group; the group is null
                // when no option rows exist.
                response = userSec.registerUser(email, fname, lname, desc, group);
            }
            return null;
        }
    }

    /**
     * Hides the progress bar and reports the outcome; only a reply equal to "SUCCESS" after
     * trimming counts as success, so " SUCCESS\n" succeeds while any other reply, or null, shows
     * the unable-to-connect message.
     */
    private void postProcess() {
        ProgressBar secProgress = (ProgressBar) findViewById(R.id.secProgressBar);
        secProgress.setVisibility(View.GONE);
        String alertMsg = null;
        if (response != null && response.trim().equals("SUCCESS")) {
            // The email is saved under "user_email" only when none is stored yet, so a second
            // registration keeps the first address; the reset screen fills its email field from
            // this key.
            String storedEmail = pref.getString("user_email","");
            if (storedEmail.length() <= 0) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("user_email", email);
                // commit writes the preference synchronously, before the dialog appears.
                editor.commit();
            }
            alertMsg = globalStorage.getLabel("APP_SEC_REGISTER_SUCCESS_MSG");
            sop(alertMsg);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(alertMsg);
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Closes the registration screen only after the user acknowledges
                            // success; the failure dialog below leaves the form open for another
                            // try.
                            finish();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        } else {
            alertMsg = globalStorage.getLabel("APP_SEC_UNABLE_TO_CONNECT");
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
}
