/*
 * Runs the login screen: a user who is already logged in goes straight to the main screen, and
 * anyone else gets a form prefilled with the saved country code and phone number, plus a request
 * for location and storage permissions that are not yet granted. If no language has been stored,
 * the language screen opens instead. Tapping login checks that both fields are filled, then a
 * background task registers the device with Pushy and always calls login() when it ends. login()
 * sends the country code joined to the number, with the password, through OPNetworkManager, parses
 * the reply with Gson and opens the main, profile or activation screen. Picker screens report back
 * through onActivityResult under the extra "opt_intent_result".
 */
package com.zalritra.consignee.setup;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalritra.consignee.OPMainActivity;
import com.zalritra.consignee.OPOptionDialogActivity;
import com.zalritra.consignee.R;
import com.zalritra.consignee.model.OPSettingInfo;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.model.login.OPLoginResponse;
import com.zalritra.consignee.network.OPNetworkManager;
import com.zalritra.consignee.user.OPProfileActivity;
import com.zalritra.consignee.utils.OPLanguageHandler;
import com.zalritra.consignee.utils.OPToast;
import com.zalritra.consignee.utils.OPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.pushy.sdk.Pushy;

/**
 * One onClick serves every clickable view registered in initView and onCreate, choosing its action
 * by view id.
 */
public class OPLoginActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "OPLoginActivity";
    private static final int SELECT_LANGUAGE_REQUEST_CODE = 11;
    /**
     * These request codes tell onActivityResult which picker screen a result comes from.
     */
    private static final int SELECT_COUNTRY_CODE_REQUEST_CODE = 12;
    private static final int SELECT_COUNTRY_SERVER_CODE_REQUEST_CODE = 13;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the request made in
     * onCreate.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 69;

    private TextView loginLabel, mOpenportLabel, mAppNameLabel, mVersionLabel,
            mMobileNbrLabel, mPasswordLabel, mForgetPasswordLabel, mRegisterLabel;
    private EditText mCountryCodeLabel, mMobileNbrField, mPasswordField;
    private Button mLoginButton;
    private LinearLayout mLoginFormLayout, mRegisterLayout;

    /**
     * Progress overlay covering push registration and the network login; it is shown in
     * onPreExecute and login(), and hidden on response or failure.
     */
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("");

        // finish() does not return from onCreate, so for a user who is already logged in it
        // returns here, before the view setup, the permission request and the language check.
        if (OPUserInfo.isLogin(OPLoginActivity.this)) {
            startMainActivity();
            OPLoginActivity.this.finish();
            return;
        }

        initView();

        // The server picker button is wired here rather than in initView, and its choice comes
        // back under SELECT_COUNTRY_SERVER_CODE_REQUEST_CODE.
        Button mOptionDialogBtn = findViewById(R.id.selectCountryServerButton);
        mOptionDialogBtn.setOnClickListener(this);

        // Only permissions not yet granted are collected, so with both already held the list is
        // empty and no request is made.
        List<String> listPermissionsNeeded = new ArrayList<>();
        addPermissionCheck(listPermissionsNeeded, Manifest.permission.ACCESS_FINE_LOCATION);
        addPermissionCheck(listPermissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (listPermissionsNeeded.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    MY_PERMISSIONS_REQUEST_CODE);
        }

        // This check runs after the permission request has already been issued, so the system
        // dialog can appear even when this screen then hands off to the language screen and
        // finishes.
        if (!OPSettingInfo.isLanguageStored(getApplicationContext())) {
            startActivity(new Intent(this, OPLanguageActivity.class));
            finish();
            OPLanguageHandler.getInstance().resetHandler();
        }
    }

    /**
     * Binds the views, registers click listeners, hides the progress overlay and fills in saved
     * values; every field used later by onClick and login() is assigned here.
     */
    private void initView() {
        loginLabel = findViewById(R.id.loginLabel);
        mOpenportLabel = findViewById(R.id.openportLabel);
        mAppNameLabel = findViewById(R.id.appNameLabel);
        mVersionLabel  = findViewById(R.id.versionLabel);
        mMobileNbrLabel = findViewById(R.id.mobileNbrLabel);
        mCountryCodeLabel = findViewById(R.id.countryCodeLabel);
        mMobileNbrField = findViewById(R.id.mobileNbrField);
        mPasswordLabel = findViewById(R.id.passwordLabel);
        mPasswordField = findViewById(R.id.passwordField);
        mLoginButton = findViewById(R.id.loginButton);
        mLoginButton.setOnClickListener(this);
        mLoginFormLayout = findViewById(R.id.loginFormLayout);
        mRegisterLabel = findViewById(R.id.registerLabel);
        mForgetPasswordLabel = findViewById(R.id.forgetPasswordLabel);
        mRegisterLayout = findViewById(R.id.registerLayout);

        mForgetPasswordLabel.setOnClickListener(this);
        mRegisterLayout.setOnClickListener(this);
        mCountryCodeLabel.setOnClickListener(this);

        progressLayout = findViewById(R.id.progressLayout);
        progressBar = findViewById(R.id.progressbar);
        progressLabel = findViewById(R.id.loadingLabel);

        progressLayout.setVisibility(View.GONE);

        // The saved country code and phone number are copied in only when they are non-null and
        // non-empty; otherwise the fields are left as they are.
        if (OPUserInfo.getMobileCountryCode(getApplicationContext()) != null && !OPUserInfo.getMobileCountryCode(getApplicationContext()).equals("")) {
            mCountryCodeLabel.setText(OPUserInfo.getMobileCountryCode(getApplicationContext()));
        }

        if (OPUserInfo.getPhoneNumber(getApplicationContext()) != null && !OPUserInfo.getPhoneNumber(getApplicationContext()).equals("")) {
            mMobileNbrField.setText(OPUserInfo.getPhoneNumber(getApplicationContext()));
        }

        setUiText();
    }

    /**
     * Labels are looked up by key through OPLanguageHandler rather than from Android string
     * resources.
     */
    private void setUiText(){
        mLoginButton.setText(OPLanguageHandler.getInstance().getStringValue(OPLoginActivity.this, "login"));

        loginLabel.setText(OPLanguageHandler.getInstance().getStringValue(OPLoginActivity.this, "login_to_account"));
        mMobileNbrLabel.setText(OPLanguageHandler.getInstance().getStringValue(OPLoginActivity.this, "mobile_number"));
        mPasswordLabel.setText(OPLanguageHandler.getInstance().getStringValue(OPLoginActivity.this, "password"));
        mForgetPasswordLabel.setText(OPLanguageHandler.getInstance().getStringValue(OPLoginActivity.this, "forget_password"));
        mRegisterLabel.setText(OPLanguageHandler.getInstance().getStringValue(OPLoginActivity.this, "register"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker changes neither the fields nor the
        // settings; a successful result is expected to carry data with the extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_LANGUAGE_REQUEST_CODE) {
                String langRequestResult = data.getStringExtra("opt_intent_result");
                System.out.println("IKT-langRequest-result: " + langRequestResult);
            } else if (requestCode == SELECT_COUNTRY_CODE_REQUEST_CODE) {
                String countryRequestResult = data.getStringExtra("opt_intent_result");
                System.out.println("IKT-langRequest-result: " + countryRequestResult);
                // String.split takes a regular expression, and a bare "|" would match the empty
                // string, so the bar is quoted to split on the literal character; a result of the
                // form code|rest puts only the text before the first bar into the field, and a
                // result with no bar is used whole.
                String str[] = countryRequestResult.split(Pattern.quote("|"));
                String countryCode = str[0];
                mCountryCodeLabel.setText(countryCode);
            } else if (requestCode == SELECT_COUNTRY_SERVER_CODE_REQUEST_CODE) {
                String serverRequestResult = data.getStringExtra("opt_intent_result");
                System.out.println("IKT-langRequest-result: " + serverRequestResult);
                // Marks a country as chosen and stores the raw picker result as that country.
                OPSettingInfo.setCountryStored(getApplicationContext(), true);
                OPSettingInfo.setCountry(getApplicationContext(), serverRequestResult);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // permissions[i] and grantResults[i] are read as a pair; the outcome is only logged, and
        // denial changes nothing else on this screen.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CODE:
                for (int i = 0; i < permissions.length; i++) {
                    int res = grantResults[i];
                    Log.d(TAG, "onRequestPermissionsResult: permission "+permissions[i]+" is "+grantResults[i]);
                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (res == PackageManager.PERMISSION_GRANTED) {
                            Log.d(TAG, "onRequestPermissionsResult: IKT-Access to fine location granted" );
                        } else {
                            Log.d(TAG, "onRequestPermissionsResult: IKT-Access to fine location NOT granted" );
                        }
                    }

                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (res == PackageManager.PERMISSION_GRANTED) {
                            Log.d(TAG, "onRequestPermissionsResult: IKT-Access to external storage granted" );
                        } else {
                            Log.d(TAG, "onRequestPermissionsResult: IKT-Access to external storage NOT granted" );
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //add param permission name
    private void addPermissionCheck(List<String> permissionList, String permissionName) {
        // A permission is added to the list exactly when checkSelfPermission does not report it as
        // granted.
        int hasper = ContextCompat.checkSelfPermission(OPLoginActivity.this,
                permissionName);
        if (hasper != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permissionName);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(OPLoginActivity.this,
                    permissionName)) {

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.countryCodeLabel:
                Intent i = new Intent(this, OPOptionDialogActivity.class);
                i.putExtra("extra_option_dialog", "option_select_country_code");
                startActivityForResult(i, SELECT_COUNTRY_CODE_REQUEST_CODE);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
            case R.id.forgetPasswordLabel:
                startActivity(new Intent(this, OPResetPasswordActivity.class));
                break;
            case R.id.loginButton:
                // The number is checked before the password, so one tap shows at most one toast
                // and flags one field through OPUtils.goyangTextField. When both are filled, the
                // network login starts only once the push registration task has finished.
                if (TextUtils.isEmpty(mMobileNbrField.getText())) {
                    Toast.makeText(OPLoginActivity.this, OPLanguageHandler.getInstance().getStringValue(OPLoginActivity.this, "enter_mobile_number"), Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(mMobileNbrField);
                } else if (TextUtils.isEmpty(mPasswordField.getText())) {
                    Toast.makeText(OPLoginActivity.this, OPLanguageHandler.getInstance().getStringValue(OPLoginActivity.this, "enter_password"), Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(mPasswordField);
                } else {
                    //1. register for push notification here
                    new RegisterForPushNotificationsAsync().execute();
                }
                break;
            case R.id.registerLayout:
                startActivity(new Intent(this, OPRegisterActivity.class));
                break;
            // Opens the option dialog in country mode; the choice is saved in onActivityResult
            // rather than shown in a field.
            case R.id.selectCountryServerButton:
                Intent j = new Intent(this, OPOptionDialogActivity.class);
                j.putExtra("extra_option_dialog", "option_select_country");
                startActivityForResult(j, SELECT_COUNTRY_SERVER_CODE_REQUEST_CODE);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
        }
    }

    /**
     * Shows the overlay and sets the listener before calling login, so the reply always has a
     * handler. The login id is the two fields joined with nothing between them, e.g. "+60" and
     * "123456" give "+60123456".
     */
    private void login() {
        progressLayout.setVisibility(View.VISIBLE);

        OPNetworkManager mOPNetworkManager = new OPNetworkManager(OPLoginActivity.this);
        mOPNetworkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String response) {
                // A getIsActive() value of exactly 1 counts as active; any other value leads to
                // the inactive-account dialog.
                OPLoginResponse dataResponse = new Gson().fromJson(response, OPLoginResponse.class);

                if (dataResponse.getIsActive() == 1) {
                    //store login info here
                    OPUserInfo.setUserLoginInfo(OPLoginActivity.this, response);
                    // Saves the number and code as typed so that initView can prefill them the
                    // next time this screen opens.
                    OPUserInfo.setPhoneNumber(getApplicationContext(), mMobileNbrField.getText().toString());
                    OPUserInfo.setMobileCountryCode(getApplicationContext(), mCountryCodeLabel.getText().toString());
                    // A set reset flag sends the user to the profile screen to change the password
                    // instead of the main screen. Only the main screen marks the user logged in,
                    // so a restart before the change comes back to this screen.
                    if(dataResponse.getUserInfo().isResetPasswordFlg()){
                        //user need to change the password
                        startProfileActivity();
                    }else{
                        startMainActivity();
                    }
                } else {
                    //inactive account...
                    if(!isFinishing()){
                        AlertDialog alertDialog = new AlertDialog.Builder(OPLoginActivity.this)
                                .setTitle(OPLanguageHandler.getInstance().getStringValue(OPLoginActivity.this, "account_inactive"))
                                .setMessage(OPLanguageHandler.getInstance().getStringValue(OPLoginActivity.this, "account_inactive"))
                                .setPositiveButton(OPLanguageHandler.getInstance().getStringValue(OPLoginActivity.this, "okay"), (dialog, i) -> {
                                    // The activation screen receives the same joined number that
                                    // was sent to the server.
                                    startActivationActivity(mCountryCodeLabel.getText().toString()+mMobileNbrField.getText().toString());
                                })
                                .show();
                    }
                }

                // Hidden after either branch; on success the activity has already called finish(),
                // so this only tidies the view.
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String errorMessage) {
                progressLayout.setVisibility(View.GONE);
                Log.d(TAG, "onFailure: IKT-oops failed: "+errorMessage);

                // Failure messages are matched case-insensitively against a timeout text and the
                // status-code strings "403" and "401"; anything else gets the generic network
                // toast.
                if (errorMessage.equalsIgnoreCase("connect timed out")) {
                    OPToast.getInstance().toastForTimedout(OPLoginActivity.this);
                } else if (errorMessage.equalsIgnoreCase("403")) {
                    OPToast.getInstance().toastForForbiddenLogin(OPLoginActivity.this);
                } else if (errorMessage.equalsIgnoreCase("401")) {
                    OPToast.getInstance().toastForUnauthorizedLogin(OPLoginActivity.this);
                } else {
                    OPToast.getInstance().toastForGenericNetworkFailed(OPLoginActivity.this);
                }
            }
        });
        mOPNetworkManager.login(mCountryCodeLabel.getText().toString() + mMobileNbrField.getText().toString(), mPasswordField.getText().toString());
    }

    /**
     * Setting the login flag here is what lets the next onCreate skip straight to the main screen.
     */
    private void startMainActivity() {
        startActivity(new Intent(OPLoginActivity.this, OPMainActivity.class));
        OPUserInfo.setLogin(getApplicationContext(),true);
        OPLoginActivity.this.finish();
    }

    private void startProfileActivity(){
        // Sets the password-changed flag before opening the profile screen, then finishes so that
        // back does not return to the login form.
        OPUserInfo.setPasswordJustChanged(getApplicationContext(), true);
        startActivity(new Intent(OPLoginActivity.this, OPProfileActivity.class));
        OPLoginActivity.this.finish();
    }

    /**
     * Passes the number in the extra "extra_mobile_nbr" and finishes this screen.
     */
    private void startActivationActivity(String mobileNumber){
        Intent i = new Intent(OPLoginActivity.this, OPActivationActivity.class);
        i.putExtra("extra_mobile_nbr", mobileNumber);
        startActivity(i);
        OPLoginActivity.this.finish();
    }

    /**
     * Registration runs in doInBackground, off the UI thread. Any exception is returned rather
     * than thrown, so onPostExecute, which runs on the UI thread, can report it before logging in.
     */
    private class RegisterForPushNotificationsAsync extends AsyncTask<Void, Void, Exception> {
        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // Assign a unique token to this device
                String deviceToken = Pushy.register(getApplicationContext());

                // Store it and log it for debugging purposes
                OPSettingInfo.setPushyRegistrationId(OPLoginActivity.this, deviceToken);
                Log.d(TAG, "IKT-Pushy device token: "+deviceToken);
            }
            catch (Exception exc) {
                return exc;
            }

            // Success
            return null;
        }

        @Override
        protected void onPostExecute(Exception exc) {
            // Failed?
            if (exc != null) {
                // Show error as toast message
                Log.d(TAG, "onPostExecute: "+exc.toString());
                // A failure is only reported, and the login still goes ahead without a newly
                // stored token.
                Toast.makeText(getApplicationContext(), "Failed to registering the device", Toast.LENGTH_LONG).show();
            }
            // Runs on the UI thread after registration, whether it succeeded or not.
            login();
        }
    }
}
