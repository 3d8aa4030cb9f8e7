/*
 * Password reset screen that takes a country code chosen through OPOptionDialogActivity and a
 * mobile number, and asks OPNetworkManager to reset the password for the two joined together.
 * onClick checks only that the number is not empty before resetPassword shows a progress overlay
 * and issues the request. On a response, or on a 403 or 401 error, the listener hides the overlay
 * and shows a dialog whose OK button closes the screen. A timeout or any other error shows a toast
 * instead.
 */
package com.zalritra.consignee.setup;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.zalritra.consignee.network.OPNetworkManager;
import com.zalritra.consignee.utils.OPLanguageHandler;
import com.zalritra.consignee.utils.OPToast;
import com.zalritra.consignee.utils.OPUtils;

import java.util.regex.Pattern;

public class OPResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "OPResetPasswordActivity";

    /**
     * Request code for the country code picker; onActivityResult reads the result only when both
     * this code and RESULT_OK match.
     */
    private static final int SELECT_COUNTRY_CODE_REQUEST_CODE = 12;

    /**
     * mCountryCodeLabel is an editable field used as a button, and its text is put in front of the
     * number in the reset request.
     */
    private EditText mCountryCodeLabel, mMobileNbrField;
    private RelativeLayout mHeaderLayout;
    private TextView mOpenportLabel, mAppNameLabel, mVersionLabel, mMobileNbrLabel, resetLabel;
    private Button mResetButton;
    private ProgressBar progressBar;
    private TextView progressLabel;
    private RelativeLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        initView();
    }

    private void initView() {
        resetLabel = findViewById(R.id.resetLabel);
        mOpenportLabel = findViewById(R.id.openportLabel);
        mAppNameLabel = findViewById(R.id.appNameLabel);
        mVersionLabel = findViewById(R.id.versionLabel);
        mHeaderLayout = findViewById(R.id.headerLayout);
        mMobileNbrLabel = findViewById(R.id.mobileNbrLabel);
        mCountryCodeLabel = findViewById(R.id.countryCodeLabel);
        mMobileNbrField = findViewById(R.id.mobileNbrField);
        mResetButton = findViewById(R.id.resetButton);

        mResetButton.setOnClickListener(this);
        mCountryCodeLabel.setOnClickListener(this);

        progressLayout = findViewById(R.id.progressLayout);
        progressBar = findViewById(R.id.progressbar);
        progressLabel = findViewById(R.id.loadingLabel);
        // Stays hidden until resetPassword starts a request.
        progressLayout.setVisibility(View.GONE);

        setUiText();
    }

    /**
     * Texts are looked up by key through OPLanguageHandler, so these keys must exist in its string
     * source.
     */
    private void setUiText(){
        mResetButton.setText(OPLanguageHandler.getInstance().getStringValue(this, "reset"));
        resetLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "reset_password"));
        mMobileNbrLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "mobile_number"));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_COUNTRY_CODE_REQUEST_CODE) {
            String countryRequestResult = data.getStringExtra("opt_intent_result");
            System.out.println("IKT-langRequest-result: " + countryRequestResult);
            // result has the form "<country code>|<country detail>"
            final String[] options = countryRequestResult.split(Pattern.quote("|"));
            // Pattern.quote makes split treat | literally, so "65|detail" gives "65" for the
            // field. options[1] is read as well, so the result must contain the separator.
            String countryCode = options[0];
            String countryDetail = options[1];
            mCountryCodeLabel.setText(countryCode);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.resetButton:
                // Only the number's emptiness is checked. An empty country code field is allowed,
                // and the request then carries the number alone.
                if(TextUtils.isEmpty(mMobileNbrField.getText())){
                    Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(OPResetPasswordActivity.this, "enter_mobile_number"), Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(mMobileNbrField);
                }
                else {
                    resetPassword();
                }
                break;

            case R.id.countryCodeLabel:
                // Same picker launch as registration: the answer returns through onActivityResult,
                // and the transition uses the bottomin and normal animations.
                Intent countryCodePicker = new Intent(this, OPOptionDialogActivity.class);
                countryCodePicker.putExtra("extra_option_dialog", "option_select_country_code");
                startActivityForResult(countryCodePicker, SELECT_COUNTRY_CODE_REQUEST_CODE);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
                break;
        }
    }

    /**
     * Shows the overlay, then attaches the listener before networkManager.resetPassword issues the
     * request.
     */
    private void resetPassword() {
        progressLayout.setVisibility(View.VISIBLE);
        OPNetworkManager networkManager = new OPNetworkManager(this);
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String response) {
                progressLayout.setVisibility(View.GONE);
                // The isFinishing check skips the dialog when the activity is already closing.
                if(!OPResetPasswordActivity.this.isFinishing()){
                    showSuccessDialog();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                progressLayout.setVisibility(View.GONE);
                Log.d(TAG, "onFailure: IKT-oops failed: " + errorMessage);

                // A timeout gets its own toast. "403" and "401" lead to the same dialog as a
                // normal response, and every other message gets the generic failure toast; unlike
                // registration, there is no duplicate-entry case.
                if(errorMessage.equalsIgnoreCase("connect timed out")) {
                    OPToast.getInstance().toastForTimedout(OPResetPasswordActivity.this);
                }
                else if(errorMessage.equalsIgnoreCase("403")) {
                    if(!OPResetPasswordActivity.this.isFinishing()){
                        showSuccessDialog();
                    }
                }
                else if(errorMessage.equalsIgnoreCase("401")) {
                    if(!OPResetPasswordActivity.this.isFinishing()){
                        showSuccessDialog();
                    }
                }
                else {
                    OPToast.getInstance().toastForGenericNetworkFailed(OPResetPasswordActivity.this);
                }
            }
        });
        // Joins country code and number with no separator, so "65" and "91234567" send
        // "6591234567".
        networkManager.resetPassword(mCountryCodeLabel.getText().toString() + mMobileNbrField.getText().toString());
    }

    private void showSuccessDialog() {
        // Its OK button label is fixed text rather than a localised string, and pressing it
        // finishes the activity.
        new AlertDialog.Builder(OPResetPasswordActivity.this)
                .setTitle(OPLanguageHandler.getInstance().getStringValue(OPResetPasswordActivity.this, "password_reset"))
                .setMessage(OPLanguageHandler.getInstance().getStringValue(OPResetPasswordActivity.this, "password_reset_success"))
                .setPositiveButton("OK", (dialog, which) -> {
                    finish();
                }).show();
    }
}
