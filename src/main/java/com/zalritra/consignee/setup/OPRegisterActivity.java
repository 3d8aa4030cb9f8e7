/*
 * Registration screen that collects a country code, mobile number, email, consignee code, name and
 * a password typed twice, checks them in a fixed order and, once all pass, sends them to the
 * server through OPNetworkManager. initView binds the views, wires the click and focus listeners
 * and fills the labels with text from OPLanguageHandler. onClick then does one of four things: it
 * validates and calls register, closes the screen, opens a country code picker whose answer comes
 * back through onActivityResult, or repeats the email warning. A successful response hands the
 * full mobile number to OPActivationActivity and finishes this screen, while a failure hides the
 * progress overlay and shows a toast chosen from the error text.
 */
package com.zalritra.consignee.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritra.consignee.OPOptionDialogActivity;
import com.zalritra.consignee.R;
import com.zalritra.consignee.model.register.OPRegisterUserInfo;
import com.zalritra.consignee.network.OPNetworkManager;
import com.zalritra.consignee.utils.OPLanguageHandler;
import com.zalritra.consignee.utils.OPToast;
import com.zalritra.consignee.utils.OPUtils;

import java.util.regex.Pattern;

public class OPRegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag used when a registration request fails.
     */
    public static final String TAG = "OPRegisterActivity";

    /**
     * Request code passed to startActivityForResult for the country code picker. onActivityResult
     * reads the result only when both this code and RESULT_OK match, so other results are ignored.
     */
    private static final int SELECT_COUNTRY_CODE_REQUEST_CODE = 12;

    /**
     * emailValidationIcon appears when the email field loses focus holding text that
     * OPUtils.isValidEmail rejects, and tapping it repeats the warning. Tapping loginHereLabel
     * closes the screen.
     */
    private TextView loginHereLabel, emailValidationIcon, mOpenportLabel, mAppNameLabel, mVersionLabel, mConsigneeCodeLabel,
            mFisrtNameLabel, mLastNameLabel, mMobileNbrLabel, mEmailLabel, mPasswordLabel, mRetypePasswordLabel;
    /**
     * mCountryCodeLabel is an EditText but acts as a button that opens the picker. Its text is set
     * from the picker result and is sent as the country code of the registration.
     */
    private EditText mCountryCodeLabel, mConsigneeCodeField, mFirstNameField, mLastNameField, mEmailField, mMobileNbrField,
            mPasswordField, mRetypePasswordField;
    private Button mRegisterButton;
    private ProgressBar progressBar;
    private TextView progressLabel;
    /**
     * Overlay shown while a request is in flight.
     */
    private RelativeLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty title leaves the toolbar without title text.
        setTitle("");

        // Must run after setContentView, since every findViewById lookup depends on the inflated
        // layout.
        initView();
    }

    /**
     * Looks up every view and registers this activity as the click listener for the register
     * button, the country code field, the email icon and the login label. It then hides the
     * progress overlay, attaches the email focus check and sets the label texts last.
     */
    private void initView() {
        loginHereLabel = findViewById(R.id.loginHereLabel);
        emailValidationIcon = findViewById(R.id.emailValidationIcon);
        mOpenportLabel = findViewById(R.id.openportLabel);
        mAppNameLabel = findViewById(R.id.appNameLabel);
        mVersionLabel = findViewById(R.id.versionLabel);
        mConsigneeCodeLabel = findViewById(R.id.consigneeCodeLabel);
        mConsigneeCodeField = findViewById(R.id.consigneeCodeField);
        mFisrtNameLabel = findViewById(R.id.fisrtNameLabel);
        mFirstNameField = findViewById(R.id.firstNameField);
        mLastNameLabel = findViewById(R.id.lastNameLabel);
        mLastNameField = findViewById(R.id.lastNameField);
        mEmailLabel = findViewById(R.id.emailLabel);
        mEmailField = findViewById(R.id.emailField);
        mMobileNbrLabel = findViewById(R.id.mobileNbrLabel);
        mCountryCodeLabel = findViewById(R.id.countryCodeLabel);
        mMobileNbrField = findViewById(R.id.mobileNbrField);
        mPasswordLabel = findViewById(R.id.passwordLabel);
        mPasswordField = findViewById(R.id.passwordField);
        mRetypePasswordLabel = findViewById(R.id.retypePasswordLabel);
        mRetypePasswordField = findViewById(R.id.retypePasswordField);
        mRegisterButton = findViewById(R.id.registerButton);

        mRegisterButton.setOnClickListener(this);
        mCountryCodeLabel.setOnClickListener(this);
        emailValidationIcon.setOnClickListener(this);
        loginHereLabel.setOnClickListener(this);
        progressLayout = findViewById(R.id.progressLayout);
        progressBar = findViewById(R.id.progressbar);
        progressLabel = findViewById(R.id.loadingLabel);
        // Stays hidden until register starts a request.
        progressLayout.setVisibility(View.GONE);
        // Checks the email only when focus leaves the field. Gaining focus hides the icon so the
        // user can edit. Losing focus shows the icon and a toast if OPUtils.isValidEmail rejects
        // the text, and hides the icon otherwise.
        mEmailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    emailValidationIcon.setVisibility(View.GONE);
                }
                else {
                    if(!OPUtils.isValidEmail(mEmailField.getText().toString())){
                        emailValidationIcon.setVisibility(View.VISIBLE);
                        showInvalidEmailToast();
                    }
                    else {
                        emailValidationIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Runs after the lookups above because it writes into those labels and the button.
        setUiText();
    }

    /**
     * Each text is looked up by key through OPLanguageHandler rather than taken from the layout,
     * so every key used here must exist in its string source.
     */
    private void setUiText(){
        mMobileNbrLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "mobile_number"));
        mEmailLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "email"));
        mConsigneeCodeLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "consignee_code"));
        mFisrtNameLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "first_name"));
        mLastNameLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "last_name"));
        mPasswordLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "password"));
        mRetypePasswordLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "retype_password"));
        mRegisterButton.setText(OPLanguageHandler.getInstance().getStringValue(this, "register"));
        loginHereLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "already_have_account"));
    }

    /**
     * Receives the country code chosen in OPOptionDialogActivity.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_COUNTRY_CODE_REQUEST_CODE) {
            String countryRequestResult = data.getStringExtra("opt_intent_result");
            System.out.println("IKT-langRequest-result: " + countryRequestResult);
            // result has the form "<country code>|<country detail>"
            final String[] options = countryRequestResult.split(Pattern.quote("|"));
            // Pattern.quote is needed because split takes a regex, in which a bare | would split
            // between every character. A result of "65|detail" splits into "65" and "detail", and
            // the field shows "65". options[1] is read as well, so the result must contain the
            // separator.
            String countryCode = options[0];
            String countryDetail = options[1];
            mCountryCodeLabel.setText(countryCode);
        }
    }

    /**
     * Dispatches on the id of the tapped view; each case matches one of the four click listeners
     * set in initView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registerButton:
                // Validation stops at the first failing check, shows a localised toast and calls
                // OPUtils.goyangTextField on the offending field. The order is mobile number,
                // email, consignee code, first name, last name, password, retyped password, and
                // then equality of the two passwords.
                if(TextUtils.isEmpty(mMobileNbrField.getText())){
                    Toast.makeText(OPRegisterActivity.this, OPLanguageHandler.getInstance().getStringValue(OPRegisterActivity.this, "enter_mobile_number"), Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(mMobileNbrField);
                }
                else {
                    // Only emptiness is checked here; the isValidEmail format check exists only in
                    // the focus listener. An empty field still gets the invalid_email message.
                    if(TextUtils.isEmpty(mEmailField.getText())){
                        Toast.makeText(OPRegisterActivity.this, OPLanguageHandler.getInstance().getStringValue(OPRegisterActivity.this, "invalid_email"), Toast.LENGTH_SHORT).show();
                        OPUtils.goyangTextField(mEmailField);
                    }
                    else {
                        if(TextUtils.isEmpty(mConsigneeCodeField.getText())){
                            Toast.makeText(OPRegisterActivity.this, OPLanguageHandler.getInstance().getStringValue(OPRegisterActivity.this, "enter_csn_code"), Toast.LENGTH_SHORT).show();
                            OPUtils.goyangTextField(mConsigneeCodeField);
                        }
                        else {
                            if(TextUtils.isEmpty(mFirstNameField.getText())){
                                Toast.makeText(OPRegisterActivity.this, OPLanguageHandler.getInstance().getStringValue(OPRegisterActivity.this, "enter_f_name"), Toast.LENGTH_SHORT).show();
                                OPUtils.goyangTextField(mFirstNameField);
                            }
                            else {
                                if(TextUtils.isEmpty(mLastNameField.getText())){
                                    Toast.makeText(OPRegisterActivity.this, OPLanguageHandler.getInstance().getStringValue(OPRegisterActivity.this, "enter_l_name"), Toast.LENGTH_SHORT).show();
                                    OPUtils.goyangTextField(mLastNameField);
                                }
                                else {
                                    if(TextUtils.isEmpty(mPasswordField.getText())){
                                        Toast.makeText(OPRegisterActivity.this, OPLanguageHandler.getInstance().getStringValue(OPRegisterActivity.this, "enter_password"), Toast.LENGTH_SHORT).show();
                                        OPUtils.goyangTextField(mPasswordField);
                                    }
                                    else {
                                        // Length is measured on the trimmed text and must be 6 to
                                        // 20 characters. For example, "abc12" has 5 characters and
                                        // gets password_lenth_failed.
                                        if(mPasswordField.getText().toString().trim().length() >= 6 && mPasswordField.getText().toString().trim().length() <= 20){
                                           // The pattern allows letters, digits, space and the
                                           // characters _@.,:/#&+?-%$!*(). For example, "abcdef~"
                                           // passes the length check, but the tilde gets
                                           // enter_valid_password. The {6,20} repeats the length
                                           // bound, so this branch differs from the one above only
                                           // in the characters allowed.
                                           if(mPasswordField.getText().toString().trim().matches("^[ A-Za-z0-9_@.,:/#&+?\\-%$!*()]{6,20}$")) {
                                                if(TextUtils.isEmpty(mRetypePasswordField.getText())){
                                                    Toast.makeText(OPRegisterActivity.this, OPLanguageHandler.getInstance().getStringValue(OPRegisterActivity.this, "reenter_password"), Toast.LENGTH_SHORT).show();
                                                    OPUtils.goyangTextField(mRetypePasswordField);
                                                }
                                                else {
                                                    // The retyped password goes through the same trimmed
                                                    // length and character checks as the first, with the
                                                    // same message keys.
                                                    if(mRetypePasswordField.getText().toString().trim().length() >= 6 && mRetypePasswordField.getText().toString().trim().length() <= 20) {
                                                        if(mRetypePasswordField.getText().toString().trim().matches("^[ A-Za-z0-9_@.,:/#&+?\\-%$!*()]{6,20}$")) {
                                                            // This comparison uses the untrimmed texts of both
                                                            // fields.
                                                            if(mPasswordField.getText().toString().equals(mRetypePasswordField.getText().toString())){
                                                                // All checks have passed. The model takes the raw
                                                                // field texts, with the country code kept apart from
                                                                // the mobile number.
                                                                OPRegisterUserInfo registerUserInfo = new OPRegisterUserInfo();
                                                                registerUserInfo.setCountryCode(mCountryCodeLabel.getText().toString());
                                                                registerUserInfo.setMobileNbr(mMobileNbrField.getText().toString());
                                                                registerUserInfo.setEmailId(mEmailField.getText().toString());
                                                                registerUserInfo.setConsigneeCd(mConsigneeCodeField.getText().toString());
                                                                registerUserInfo.setFirstName(mFirstNameField.getText().toString());
                                                                registerUserInfo.setLastName(mLastNameField.getText().toString());
                                                                registerUserInfo.setPassword(mPasswordField.getText().toString());
                                                                register(registerUserInfo);
                                                            }
                                                            else {
                                                                // Both password fields are marked, since the
                                                                // mismatch could come from either one.
                                                                Toast.makeText(OPRegisterActivity.this, OPLanguageHandler.getInstance().getStringValue(OPRegisterActivity.this, "password_not_match"), Toast.LENGTH_SHORT).show();
                                                                OPUtils.goyangTextField(mPasswordField);
                                                                OPUtils.goyangTextField(mRetypePasswordField);
                                                            }
                                                        }
                                                        else {
                                                            Toast.makeText(OPRegisterActivity.this, OPLanguageHandler.getInstance().getStringValue(OPRegisterActivity.this, "enter_valid_password"), Toast.LENGTH_SHORT).show();
                                                            OPUtils.goyangTextField(mRetypePasswordField);
                                                        }
                                                    }
                                                    else {
                                                        Toast.makeText(OPRegisterActivity.this, OPLanguageHandler.getInstance().getStringValue(OPRegisterActivity.this, "password_lenth_failed"), Toast.LENGTH_SHORT).show();
                                                        OPUtils.goyangTextField(mRetypePasswordField);
                                                    }
                                                }
                                            }
                                            else {
                                                Toast.makeText(OPRegisterActivity.this, OPLanguageHandler.getInstance().getStringValue(OPRegisterActivity.this, "enter_valid_password"), Toast.LENGTH_SHORT).show();
                                                OPUtils.goyangTextField(mPasswordField);
                                            }
                                        }
                                        else {
                                            Toast.makeText(OPRegisterActivity.this, OPLanguageHandler.getInstance().getStringValue(OPRegisterActivity.this, "password_lenth_failed"), Toast.LENGTH_SHORT).show();
                                            OPUtils.goyangTextField(mPasswordField);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            // Finishes this activity, which returns to the screen that started it.
            case R.id.loginHereLabel:
                finish();
                break;

            case R.id.countryCodeLabel:
                // Passes option_select_country_code under extra_option_dialog. The choice arrives
                // in onActivityResult under SELECT_COUNTRY_CODE_REQUEST_CODE.
                Intent countryCodePicker = new Intent(OPRegisterActivity.this, OPOptionDialogActivity.class);
                countryCodePicker.putExtra("extra_option_dialog", "option_select_country_code");
                startActivityForResult(countryCodePicker, SELECT_COUNTRY_CODE_REQUEST_CODE);
                // Called right after the start so the bottomin and normal animations replace the
                // default transition.
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;

            case R.id.emailValidationIcon:
                showInvalidEmailToast();
                break;
        }
    }

    /**
     * Shared by the focus listener and the icon tap, so both show the same invalid_email text.
     */
    private void showInvalidEmailToast() {
        Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "invalid_email"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the progress overlay, then attaches the listener before networkManager.register is
     * called, so the callbacks are in place when the result is reported.
     */
    private void register(final OPRegisterUserInfo registerUserInfo) {
        progressLayout.setVisibility(View.VISIBLE);
        OPNetworkManager networkManager = new OPNetworkManager(OPRegisterActivity.this);
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String response) {
                // The overlay is not hidden here; startActivationActivity finishes this screen
                // instead.
                startActivationActivity(registerUserInfo);
            }

            @Override
            public void onFailure(String errorMessage) {
                // Hides the overlay so the form can be corrected and submitted again.
                progressLayout.setVisibility(View.GONE);
                Log.d(TAG, "onFailure: IKT-oops failed: " + errorMessage);
                // The message is matched in order: exact "connect timed out", "403" and "401"
                // (ignoring case), then any text containing "duplicate entry", with everything
                // else going to the generic toast. For example, "Duplicate entry for key" is
                // lower-cased and hits the duplicate branch.
                if(errorMessage.equalsIgnoreCase("connect timed out")) {
                    OPToast.getInstance().toastForTimedout(OPRegisterActivity.this);
                }
                else if(errorMessage.equalsIgnoreCase("403")) {
                    OPToast.getInstance().toastForForbidden(OPRegisterActivity.this);
                }
                else if(errorMessage.equalsIgnoreCase("401")) {
                    OPToast.getInstance().toastForUnauthorized(OPRegisterActivity.this);
                }
                else if(errorMessage.toLowerCase().contains("duplicate entry")) {
                    OPToast.getInstance().toastForRegisterDuplicateEntry(OPRegisterActivity.this);
                }
                else {
                    OPToast.getInstance().toastForGenericNetworkFailed(OPRegisterActivity.this);
                }
            }
        });
        networkManager.register(registerUserInfo);
    }

    /**
     * Joins country code and number with no separator, so "65" and "91234567" give "6591234567".
     * It then finishes, so going back does not return to the filled-in form.
     */
    private void startActivationActivity(OPRegisterUserInfo registerUserInfo) {
        Intent intent = new Intent(OPRegisterActivity.this, OPActivationActivity.class);
        intent.putExtra("extra_mobile_nbr", registerUserInfo.getCountryCode() + registerUserInfo.getMobileNbr());
        startActivity(intent);
        finish();
    }
}
