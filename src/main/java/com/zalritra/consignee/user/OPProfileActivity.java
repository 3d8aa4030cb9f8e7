/*
 * Shows the signed-in user's profile, and lets them change their password or language or log out.
 * onCreate binds the views, registers a receiver for the language-change broadcast and picks one
 * of two modes. In normal mode the password form is hidden until requested. When OPUserInfo
 * reports the password was just changed, the form is forced open and every exit except logout is
 * hidden. setupUiText fills the localized labels and user details, both at startup and on each
 * language broadcast. onClick routes taps to the form toggles, the visibility icons and the save
 * validation chain, which ends in changePassword; that method calls OPNetworkManager and shows the
 * result in a dialog.
 */
package com.zalritra.consignee.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritra.consignee.OPMainActivity;
import com.zalritra.consignee.OPMainApplication;
import com.zalritra.consignee.R;
import com.zalritra.consignee.custom.OPCustomButton;
import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.model.login.Partner;
import com.zalritra.consignee.network.OPNetworkManager;
import com.zalritra.consignee.setup.OPLanguageActivity;
import com.zalritra.consignee.utils.OPLanguageHandler;
import com.zalritra.consignee.utils.OPUtils;

public class OPProfileActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Apart from statusLabel, these labels are filled by setupUiText, so they must be bound before
     * it runs.
     */
    private OPCustomTextView titleLabel, initialLabel, nameLabel, phoneLabel, emailLabel, consigneeLabel, statusLabel;
    private OPCustomButton changePasswdButton, changeLangButton, cancelButton, saveButton;
    private EditText oldPasswordField, newPasswordField, confirmPasswordField;
    private TextView oldPasswordIcon, newPasswordIcon, confirmPasswordIcon;
    /**
     * One flag per password field, all starting false, each flipped by a tap on that field's icon
     * in onClick.
     */
    private boolean showConfirmPassword = false;
    private boolean showOldPassword, showNewPassword;

    private RelativeLayout progressLayout;
    private TextInputLayout oldPasswordInputLayout, newPasswordInputLayout, confirmPasswordInputLayout;
    private LinearLayout changePasswdLayout;
    private Button logoutButton;

    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private ChangeLangReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to run before setContentView, because window features can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        OPMainApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_profile);

        // This action string must match the one ChangeLangReceiver checks, or the broadcast will
        // arrive but be ignored.
        IntentFilter filter_prd_lang_changed = new IntentFilter("com.zalritra.consignee.prdLanguageChanged.IntentFilter");
        receiver = new ChangeLangReceiver();
        registerReceiver(receiver, filter_prd_lang_changed);

        titleLabel = findViewById(R.id.tv_updatepod_title);
        initialLabel = findViewById(R.id.initial_label);
        nameLabel = findViewById(R.id.name_label);
        phoneLabel = findViewById(R.id.phone_label);
        emailLabel = findViewById(R.id.email_label);
        consigneeLabel = findViewById(R.id.consignee_label);

        Button backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(v -> onBackPressed());

        logoutButton = findViewById(R.id.logoutButton);
        // Logout only takes effect through the positive button; the negative button's empty
        // handler just closes the dialog.
        logoutButton.setOnClickListener(v -> {
            new AlertDialog.Builder(OPProfileActivity.this)
                    .setTitle(OPLanguageHandler.getInstance().getStringValue(OPProfileActivity.this, "logout"))
                    .setMessage(OPLanguageHandler.getInstance().getStringValue(OPProfileActivity.this, "sure_wanna_logout"))
                    .setPositiveButton(OPLanguageHandler.getInstance().getStringValue(OPProfileActivity.this, "logout"), (dialog, which) -> {
                        // The login flag is cleared before OPUtils.getLoginActivity is called, so
                        // persisted state already reads as logged out at that point.
                        OPUserInfo.setLogin(getApplicationContext(), false);
                        OPUtils.getLoginActivity(OPProfileActivity.this);
                    })
                    .setNegativeButton(OPLanguageHandler.getInstance().getStringValue(OPProfileActivity.this, "cancel"), (dialog, which) -> {
                    })
                    .show();
        });

        progressLayout = findViewById(R.id.progress_layout);
        statusLabel = findViewById(R.id.loading_label);
        cancelButton = findViewById(R.id.cancel_button);
        saveButton = findViewById(R.id.save_button);

        changePasswdButton = findViewById(R.id.change_password_button);
        changeLangButton = findViewById(R.id.change_language_button);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        changePasswdButton.setOnClickListener(this);
        changeLangButton.setOnClickListener(this);

        changePasswdLayout = findViewById(R.id.change_password_layout);
        // The form starts hidden here, and the branch below may then show it.
        changePasswdLayout.setVisibility(View.GONE);

        oldPasswordField = findViewById(R.id.current_password_field);
        newPasswordField = findViewById(R.id.new_password_field);
        confirmPasswordField = findViewById(R.id.confirm_password_field);

        oldPasswordInputLayout = findViewById(R.id.current_password_input_layout);
        newPasswordInputLayout = findViewById(R.id.new_password_input_layout);
        confirmPasswordInputLayout = findViewById(R.id.confirm_password_input_layout);

        oldPasswordIcon = findViewById(R.id.current_password_icon);
        newPasswordIcon = findViewById(R.id.new_password_icon);
        confirmPasswordIcon = findViewById(R.id.confirm_password_icon);

        oldPasswordIcon.setOnClickListener(this);
        newPasswordIcon.setOnClickListener(this);
        confirmPasswordIcon.setOnClickListener(this);
        View dummyView = findViewById(R.id.dummy_view);
        // Forced mode: the cancel, back and change-password buttons are hidden and the form is
        // shown, so saving a new password or logging out are the only ways on. The change-language
        // button is not touched here and stays visible.
        if (OPUserInfo.isPasswordJustChanged(getApplicationContext())) {
            cancelButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            changePasswdButton.setVisibility(View.GONE);
            changePasswdLayout.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            changePasswdButton.setVisibility(View.VISIBLE);
            changePasswdLayout.setVisibility(View.GONE);
        }

        // Runs last, after every view it writes to has been bound above.
        setupUiText();
    }

    /**
     * Sets every localized string and user detail each time it runs, so calling it again after a
     * language change updates the whole screen.
     */
    private void setupUiText() {
        logoutButton.setText(OPLanguageHandler.getInstance().getStringValue(this, "logout"));
        titleLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "profile"));
        changePasswdButton.setText(OPLanguageHandler.getInstance().getStringValue(this, "change_password"));
        changeLangButton.setText(OPLanguageHandler.getInstance().getStringValue(this, "change_lang"));
        oldPasswordInputLayout.setHint(OPLanguageHandler.getInstance().getStringValue(this, "current_password"));
        newPasswordInputLayout.setHint(OPLanguageHandler.getInstance().getStringValue(this, "new_password"));
        confirmPasswordInputLayout.setHint(OPLanguageHandler.getInstance().getStringValue(this, "confirm_password"));

        // Each field comes from a fresh OPUserInfo.getUserLoginInfo call, and the labels reflect
        // whatever that returns at the time.
        Partner partner = OPUserInfo.getUserLoginInfo(getApplicationContext()).getUserInfo().getPartner();
        String fullName = OPUserInfo.getUserLoginInfo(getApplicationContext()).getUserInfo().getFullName();
        String name = OPUserInfo.getUserLoginInfo(getApplicationContext()).getUserInfo().getFirstName();
        String partnerName;
        // A missing partner and a partner with a null name both end up showing the
        // "partner_not_avail" text. The second case is caught by the null check when
        // consigneeLabel is set.
        if (partner != null) {
            partnerName = partner.getPartnerName();
        } else {
            partnerName = OPLanguageHandler.getInstance().getStringValue(OPProfileActivity.this, "partner_not_avail");
        }

        String email = OPUserInfo.getUserLoginInfo(getApplicationContext()).getUserInfo().getEmailId();

        // The full name is preferred; the first name is used only when the full name is null, so
        // an empty full name still wins.
        nameLabel.setText(fullName == null ? name : fullName);
        phoneLabel.setText(OPUserInfo.getUserLoginInfo(getApplicationContext()).getUserInfo().getUsername());
        emailLabel.setText(email == null ? OPLanguageHandler.getInstance().getStringValue(OPProfileActivity.this, "email_not_avail") : email);

        consigneeLabel.setText(partnerName == null ? OPLanguageHandler.getInstance().getStringValue(OPProfileActivity.this, "partner_not_avail") : partnerName);

        String lastName = OPUserInfo.getUserLoginInfo(getApplicationContext()).getUserInfo().getLastName();
        // Initials are the first characters of the first and last names, skipping any that are
        // null or empty. For example, "Ana" and "Lee" give "AL", and an empty first name with
        // "Lee" gives "L".
        String initialStr = "";
        if (name != null && !name.equals(""))
            initialStr = initialStr + name.charAt(0);
        if (lastName != null && !lastName.equals(""))
            initialStr = initialStr + lastName.charAt(0);
        initialLabel.setText(initialStr);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // In the forced mode the form is the only way out apart from logout, as for the hidden
        // back button.
        if (OPUserInfo.isPasswordJustChanged(getApplicationContext()))
            return;
        // The slide-out animation is set after finish so it applies to this activity's exit.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard skips unregistering when no receiver was stored.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the form also hides the language button, so only cancel or save lead back.
            case R.id.change_password_button:
                changePasswdButton.setVisibility(View.GONE);
                changeLangButton.setVisibility(View.GONE);
                changePasswdLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.cancel_button:
                // Cancel clears all three fields before hiding the form, so reopening it never
                // shows earlier input.
                oldPasswordField.setText("");
                newPasswordField.setText("");
                confirmPasswordField.setText("");
                changePasswdButton.setVisibility(View.VISIBLE);
                changeLangButton.setVisibility(View.VISIBLE);
                changePasswdLayout.setVisibility(View.GONE);
                break;
            case R.id.change_language_button:
                // The "changePassword" extra is passed as true; OPLanguageActivity decides what it
                // means.
                Intent intent = new Intent(this, OPLanguageActivity.class);
                intent.putExtra("changePassword",true);
                startActivity(intent);
                break;
            case R.id.current_password_icon:
                // Each icon flips its own flag and swaps its drawable. Clearing the transformation
                // method shows the field as plain text, and installing a
                // PasswordTransformationMethod masks it.
                if (showOldPassword) {
                    oldPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_off);
                    showOldPassword = false;
                    oldPasswordField.setTransformationMethod(null);
                } else {
                    oldPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_on);
                    showOldPassword = true;
                    oldPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;

            case R.id.new_password_icon:
                if (showNewPassword) {
                    newPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_off);
                    showNewPassword = false;
                    newPasswordField.setTransformationMethod(null);
                } else {
                    newPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_on);
                    showNewPassword = true;
                    newPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;

            case R.id.confirm_password_icon:
                if (showConfirmPassword) {
                    confirmPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_off);
                    showConfirmPassword = false;
                    confirmPasswordField.setTransformationMethod(null);
                } else {
                    confirmPasswordIcon.setBackgroundResource(R.drawable.ic_visibility_on);
                    showConfirmPassword = true;
                    confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;

            // Checks stop at the first failure, which shows a toast and calls
            // OPUtils.goyangTextField on the offending field; changePassword runs only when all
            // checks pass.
            case R.id.save_button:
                if (TextUtils.isEmpty(oldPasswordField.getText())) {
                    Toast.makeText(this,
                            OPLanguageHandler.getInstance().getStringValue(this, "enter_current_password"),
                            Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(oldPasswordField);
                } else if (oldPasswordField.getText().toString().trim().equals("")) {
                    Toast.makeText(this,
                            OPLanguageHandler.getInstance().getStringValue(this, "enter_current_password"),
                            Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(oldPasswordField);
                } else if ("".equals(newPasswordField.getText().toString())) {
                    Toast.makeText(this,
                            OPLanguageHandler.getInstance().getStringValue(this, "new_passwd"),
                            Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(newPasswordField);
                } else if (newPasswordField.getText().toString().trim().equals("")) {
                    Toast.makeText(this,
                            OPLanguageHandler.getInstance().getStringValue(this, "new_passwd"),
                            Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(newPasswordField);
                } else if (!newPasswordField.getText().toString().trim().matches("^[ A-Za-z0-9_@.,:/#&+?\\-%$!*()]{6,20}$")) {
                    Toast.makeText(this,
                            OPLanguageHandler.getInstance().getStringValue(this, "password_lenth_failed"),
                            Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(newPasswordField);
                } else if ("".equals(confirmPasswordField.getText().toString())) {
                    Toast.makeText(this,
                            OPLanguageHandler.getInstance().getStringValue(this, "confirm_new_passwd"),
                            Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(confirmPasswordField);
                } else if ("".equals(confirmPasswordField.getText().toString().trim())) {
                    Toast.makeText(this,
                            OPLanguageHandler.getInstance().getStringValue(this, "confirm_new_passwd"),
                            Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(confirmPasswordField);
                } else if (!confirmPasswordField.getText().toString().trim().matches("^[ A-Za-z0-9_@.,:/#&+?\\-%$!*()]{6,20}$")) {
                    Toast.makeText(this,
                            OPLanguageHandler.getInstance().getStringValue(this, "password_lenth_failed"),
                            Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(confirmPasswordField);
                } else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    Toast.makeText(this,
                            OPLanguageHandler.getInstance().getStringValue(this, "password_not_match"),
                            Toast.LENGTH_SHORT).show();
                    OPUtils.goyangTextField(newPasswordField);
                    OPUtils.goyangTextField(confirmPasswordField);
                } else {
                    changePassword();
                }
                break;
        }
    }

    /**
     * Marks the session as logged in, then replaces this screen with the main one, so back does
     * not return to the forced form.
     */
    private void startMainActivity() {
        OPUserInfo.setLogin(getApplicationContext(), true);
        Intent intent = new Intent(OPProfileActivity.this, OPMainActivity.class);
        startActivity(intent);
        finish();
    }

    class ChangeLangReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks both for null before comparing the action, so a malformed broadcast is
            // ignored.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("com.zalritra.consignee.prdLanguageChanged.IntentFilter")) {
                setupUiText();
            }
        }
    }

    private void changePassword() {
        // The progress overlay is shown before the request and hidden first in both callbacks, so
        // it clears even when no dialog follows.
        progressLayout.setVisibility(View.VISIBLE);
        OPNetworkManager networkManager = new OPNetworkManager(this);
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String response) {
                progressLayout.setVisibility(View.GONE);
                // A reply after the user has left shows no dialog, which would lack a window.
                if (isFinishing())
                    return;
                new android.app.AlertDialog.Builder(OPProfileActivity.this)
                        .setTitle(OPLanguageHandler.getInstance().getStringValue(OPProfileActivity.this, "success"))
                        .setMessage(OPLanguageHandler.getInstance().getStringValue(OPProfileActivity.this, "password_changed"))
                        .setPositiveButton(OPLanguageHandler.getInstance().getStringValue(OPProfileActivity.this, "okay"), (dialog, which) -> {
                            // Success disables fingerprint login, then resets the form to its
                            // closed state with both buttons showing again.
                            OPUserInfo.setLoginFingerPrintEnabled(getApplicationContext(), false);
                            oldPasswordField.setText("");
                            newPasswordField.setText("");
                            confirmPasswordField.setText("");
                            changePasswdLayout.setVisibility(View.GONE);
                            changePasswdButton.setVisibility(View.VISIBLE);
                            changeLangButton.setVisibility(View.VISIBLE);
                            // Only in forced mode is the flag cleared and the main screen opened.
                            // In normal mode the user stays on the profile.
                            if (OPUserInfo.isPasswordJustChanged(getApplicationContext())) {
                                OPUserInfo.setPasswordJustChanged(getApplicationContext(), false);
                                startMainActivity();
                            }
                        })
                        .show();
            }

            @Override
            public void onFailure(String failureMessage) {
                progressLayout.setVisibility(View.GONE);
                // Same guard as onResponse: the overlay is still hidden, but no dialog is shown on
                // a finishing activity.
                if (isFinishing())
                    return;
                new android.app.AlertDialog.Builder(OPProfileActivity.this)
                        .setTitle(OPLanguageHandler.getInstance().getStringValue(OPProfileActivity.this, "failed"))
                        .setMessage(failureMessage)
                        .setNegativeButton(OPLanguageHandler.getInstance().getStringValue(OPProfileActivity.this, "okay"), (dialog, which) -> {
                        })
                        .show();
            }
        });
        // Sends the new password first and the current one second, both untrimmed, exactly as
        // typed.
        networkManager.changePassword(newPasswordField.getText().toString(), oldPasswordField.getText().toString());
    }
}
