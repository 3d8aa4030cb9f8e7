/*
 * Runs the phone-number activation screen. The user types a six-character code into six
 * single-character fields, or an incoming SMS fills them, and the code is sent to the server with
 * the mobile number taken from the starting Intent. Focus moves forward field by field as text
 * arrives, and filling the sixth field submits on its own, so an SMS that fills all six starts
 * activation without a tap. A 60-second countdown keeps the resend action disabled. A background
 * Timer sends its ticks to a main-thread Handler, and a delayed Runnable turns resend back on; a
 * successful resend restarts the countdown.
 */
package com.zalritra.consignee.setup;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritra.consignee.R;
import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.network.OPNetworkManager;
import com.zalritra.consignee.utils.OPLanguageHandler;
import com.zalritra.consignee.utils.OPToast;
import com.zalritra.consignee.utils.OPUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class OPActivationActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mOpenportLabel, mAppNameLabel, mVersionLabel, mTimerTitleLabel, mResendCodeActionLabel;
    private TextView mLoadingLabel;
    private ProgressBar mReloadProgressbar;
    private RelativeLayout mProgressLayout;

    /**
     * Request code passed with the SMS permission request and matched again in
     * onRequestPermissionsResult to recognise its answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 69;
    private Button mActivateButton;
    private OPCustomTextView loginLabel;

    public static final String TAG = "OPActivationActivity";

    private EditText codeField1, codeField2, codeField3, codeField4, codeField5, codeField6;
    private OPSmsReceiver smsReceiver;
    /**
     * Matches the system broadcast for incoming SMS; used when smsReceiver is registered in
     * onCreate.
     */
    private IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    private String mobileNbr;

    /**
     * Length of the resend lock in seconds. It sets both the countdown start and the runnableSync
     * delay (60 * 1000 = 60000 ms), so changing it keeps the two aligned.
     */
    private int refreshSeconds = 60;
    private Timer mTimer;
    /**
     * Seconds left on the visible countdown. Reset to refreshSeconds on each start and decremented
     * once per timer tick on the main thread.
     */
    private int remainingSeconds = 0;

    private boolean isActivated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        smsReceiver = new OPSmsReceiver();
        // With BROADCAST_SMS as the broadcaster permission, only senders holding it can deliver to
        // this receiver. With a null scheduler, onReceive runs on the main thread, so it cannot
        // run before onCreate returns and initView has bound the code fields.
        registerReceiver(smsReceiver, intentFilter, Manifest.permission.BROADCAST_SMS, null);
        setTitle("");
        initView();
        requestPermission();
        // getStringExtra returns null when the starting Intent has no such extra. The value is
        // passed unchanged to both activate and resendOtp.
        mobileNbr = getIntent().getStringExtra("extra_mobile_nbr");
        // Starts the resend lock as soon as the screen opens, because the caller is assumed to
        // have just triggered a code.
        startCountdown();
    }

    private void initView() {
        loginLabel = findViewById(R.id.loginLabel);
        mOpenportLabel = findViewById(R.id.openportLabel);
        mAppNameLabel = findViewById(R.id.appNameLabel);
        mVersionLabel = findViewById(R.id.versionLabel);

        codeField1 = findViewById(R.id.code_field_1);
        codeField2 = findViewById(R.id.code_field_2);
        codeField3 = findViewById(R.id.code_field_3);
        codeField4 = findViewById(R.id.code_field_4);
        codeField5 = findViewById(R.id.code_field_5);
        codeField6 = findViewById(R.id.code_field_6);

        mActivateButton = findViewById(R.id.activateButton);
        mActivateButton.setOnClickListener(this);

        mTimerTitleLabel = findViewById(R.id.timer_title_label);
        mResendCodeActionLabel = findViewById(R.id.resend_code_action_label);

        mReloadProgressbar = findViewById(R.id.reloadProgressbar);

        mLoadingLabel = findViewById(R.id.loadingLabel);

        mProgressLayout = findViewById(R.id.progressLayout);

        mResendCodeActionLabel.setOnClickListener(this);

        codeField1.addTextChangedListener(new CustomTextWatcher(R.id.code_field_1));
        codeField2.addTextChangedListener(new CustomTextWatcher(R.id.code_field_2));
        codeField3.addTextChangedListener(new CustomTextWatcher(R.id.code_field_3));
        codeField4.addTextChangedListener(new CustomTextWatcher(R.id.code_field_4));
        codeField5.addTextChangedListener(new CustomTextWatcher(R.id.code_field_5));
        codeField6.addTextChangedListener(new CustomTextWatcher(R.id.code_field_6));

        // The resend text set here is replaced straight away by the "..." placeholder below. The
        // localized text returns only when runnableSync or the final countdown tick sets it.
        setUiText();
        mResendCodeActionLabel.setText("...");
        // Both labels start hidden; startCountdown, called later in onCreate, makes the timer
        // title visible again.
        mTimerTitleLabel.setVisibility(View.INVISIBLE);
        mResendCodeActionLabel.setVisibility(View.GONE);
    }

    /**
     * set the text of activity based on the language
     */
    private void setUiText() {
        mTimerTitleLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "you_can_resend_in"));
        loginLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "opt_validation"));
        mResendCodeActionLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "resend_activation_code"));
        mActivateButton.setText(OPLanguageHandler.getInstance().getStringValue(this, "activate"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            // Pairs with the registerReceiver call in onCreate; without it the receiver would stay
            // registered after the activity is gone.
            unregisterReceiver(smsReceiver);
        }
        // The countdown's timer and the pending unlock would outlive the screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
        handler.removeCallbacks(runnableSync);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.activateButton:
                processActivation();
                break;

            case R.id.resend_code_action_label:
                // The label is disabled during the countdown, and a disabled view does not fire
                // click listeners, so this branch is reachable only after runnableSync re-enables
                // it.
                resendActivation();
                break;
        }
    }

    private void requestPermission() {
        int permissionCheckSend = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.SEND_SMS);
        int permissionCheckReceive = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS);
        // Logs only when both SEND_SMS and RECEIVE_SMS are already held. If either is missing, the
        // else branch either shows the rationale toast or requests both together.
        if (permissionCheckSend == PackageManager.PERMISSION_GRANTED && permissionCheckReceive == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "requestPermission: Send and Receive SMS permission granted");
        } else {
            Log.d(TAG, "requestPermission: Send and Receive SMS permission NOT granted");
            // When the system says a rationale should be shown, only a toast appears and no
            // request is made in that case.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                Log.d(TAG, "requestPermission: Send and Receive SMS permission NOT granted rationale");
                Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "send_sms_permission_not_granted"), Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG, "requestPermission: Send and Receive SMS permission NOT granted, requesting..");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_SEND_SMS:
                // The outcome is judged by grantResults[0], which belongs to SEND_SMS because it
                // is first in the requested array. An empty array, as returned for an interrupted
                // request, counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: Send and Receive SMS permission GRANTED. GREAT!");
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: Nah! Send and Receive SMS permission NOT GRANTED. BAD!");
                    Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "sms_not_granted"), Toast.LENGTH_LONG).show();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Gather the activation code and also validate
     */
    private void processActivation() {
        // Fields are checked in order 1 to 6, and only the first empty one is flagged. With fields
        // 1 to 3 filled and 4 and 5 empty, only field 4 gets the toast and the
        // OPUtils.goyangTextField call.
        if (TextUtils.isEmpty(codeField1.getText())) {
            Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "enter_correct_code"), Toast.LENGTH_SHORT).show();
            OPUtils.goyangTextField(codeField1);
        } else if (TextUtils.isEmpty(codeField2.getText())) {
            Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "enter_correct_code"), Toast.LENGTH_SHORT).show();
            OPUtils.goyangTextField(codeField2);
        } else if (TextUtils.isEmpty(codeField3.getText())) {
            Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "enter_correct_code"), Toast.LENGTH_SHORT).show();
            OPUtils.goyangTextField(codeField3);
        } else if (TextUtils.isEmpty(codeField4.getText())) {
            Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "enter_correct_code"), Toast.LENGTH_SHORT).show();
            OPUtils.goyangTextField(codeField4);
        } else if (TextUtils.isEmpty(codeField5.getText())) {
            Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "enter_correct_code"), Toast.LENGTH_SHORT).show();
            OPUtils.goyangTextField(codeField5);
        } else if (TextUtils.isEmpty(codeField6.getText())) {
            Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "enter_correct_code"), Toast.LENGTH_SHORT).show();
            OPUtils.goyangTextField(codeField6);
        }else{
            isActivated = true;
            // Reached from the activate button and also from the sixth field's watcher, so a
            // completed code is submitted through the same path either way.
            activateUser();
        }
    }

    /**
     * by now, we have a complete activation code, reach out to the server to activate the user
     */
    private void activateUser() {
        // Hides the keyboard and shows the progress overlay before the request. Both callbacks
        // hide the overlay again first.
        OPUtils.hideSoftInputFromWindow(this);
        mProgressLayout.setVisibility(View.VISIBLE);
        OPNetworkManager requestManager = new OPNetworkManager(this);
        requestManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String value) {
                mProgressLayout.setVisibility(View.GONE);
                // A finishing activity may no longer have a window to attach a dialog to, so the
                // success dialog is shown only while the screen is still alive.
                if (!isFinishing()) {
                    new AlertDialog.Builder(OPActivationActivity.this)
                            .setTitle(OPLanguageHandler.getInstance().getStringValue(OPActivationActivity.this, "activation_success"))
                            .setMessage(OPLanguageHandler.getInstance().getStringValue(OPActivationActivity.this, "account_has_been_activated"))
                            .setPositiveButton(OPLanguageHandler.getInstance().getStringValue(OPActivationActivity.this, "continue_text"), ((dialog, which) -> {
                                // open the login now
                                OPUserInfo.setLogin(getApplicationContext(), false);
                                OPUtils.getLoginActivity(OPActivationActivity.this);
                            } )).show();
                }
            }

            @Override
            public void onFailure(String value) {
                mProgressLayout.setVisibility(View.GONE);
                Log.d(TAG, "onFailure: IKT-oops failed: " + value);
                // Matches the whole failure string, ignoring case, against a timeout message and
                // the status codes 403 and 401. Anything else, such as "500", gets the generic
                // network toast.
                if (value.equalsIgnoreCase("connect timed out")) {
                    OPToast.getInstance().toastForTimedout(OPActivationActivity.this);
                } else if (value.equalsIgnoreCase("403")) {
                    OPToast.getInstance().toastForForbidden(OPActivationActivity.this);
                } else if (value.equalsIgnoreCase("401")) {
                    OPToast.getInstance().toastForUnauthorized(OPActivationActivity.this);
                } else {
                    OPToast.getInstance().toastForGenericNetworkFailed(OPActivationActivity.this);
                }
            }
        });
        // pass the mobile no and the code
        requestManager.activate(mobileNbr, getActivationCode());
    }

    /**
     * resend an activation code
     */
    private void resendActivation() {
        // Same overlay and failure-toast handling as activateUser, but success leads to restarting
        // the countdown rather than to login.
        mProgressLayout.setVisibility(View.VISIBLE);
        OPNetworkManager requestManager = new OPNetworkManager(this);
        requestManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String value) {
                mProgressLayout.setVisibility(View.GONE);
                if (!isFinishing()) {
                    new AlertDialog.Builder(OPActivationActivity.this)
                            .setTitle(OPLanguageHandler.getInstance().getStringValue(OPActivationActivity.this, "activation_sent"))
                            .setMessage(OPLanguageHandler.getInstance().getStringValue(OPActivationActivity.this, "code_has_been_sent"))
                            .setPositiveButton(OPLanguageHandler.getInstance().getStringValue(OPActivationActivity.this, "continue_text"), ((dialog, which) -> {
                                // start the countdown now
                                startCountdown();
                            } )).show();
                }
            }

            @Override
            public void onFailure(String value) {
                mProgressLayout.setVisibility(View.GONE);
                Log.d(TAG, "onFailure: IKT-oops failed: " + value);
                if (value.equalsIgnoreCase("connect timed out")) {
                    OPToast.getInstance().toastForTimedout(OPActivationActivity.this);
                } else if (value.equalsIgnoreCase("403")) {
                    OPToast.getInstance().toastForForbidden(OPActivationActivity.this);
                } else if (value.equalsIgnoreCase("401")) {
                    OPToast.getInstance().toastForUnauthorized(OPActivationActivity.this);
                } else {
                    OPToast.getInstance().toastForGenericNetworkFailed(OPActivationActivity.this);
                }
            }
        });
        // pass the mobile no
        requestManager.resendOtp(mobileNbr);
    }

    /**
     * gather all the activation code and return as a string
     *
     * @return activation code
     */
    private String getActivationCode() {
        // Joins the fields in order without separators; fields holding "4","8","2","9","1","3"
        // give "482913".
        StringBuilder activationCode = new StringBuilder();
        activationCode.append(codeField1.getText().toString());
        activationCode.append(codeField2.getText().toString());
        activationCode.append(codeField3.getText().toString());
        activationCode.append(codeField4.getText().toString());
        activationCode.append(codeField5.getText().toString());
        activationCode.append(codeField6.getText().toString());
        return activationCode.toString();
    }

    /**
     * parse the contents of the sms and then setup the activation code
     * it is required that the otp code is the last value set in the sms
     */
    private void parseAndSetupActivationCode(String messageBody) {
        // Splits on a literal colon and keeps the last piece. "Your code: 482913" becomes ["Your
        // code", " 482913"], and trimming leaves "482913". Because split drops trailing empty
        // strings, "Code:" yields one piece and is rejected. Only the length is checked, not the
        // characters.
        String[] contents = messageBody.split(Pattern.quote(":"));
        if (contents.length >= 2) {
            String code = contents[contents.length - 1].trim();
            if (code.length() == 6) {
                // Each setText fires that field's watcher, which moves focus on. Setting field 6
                // last makes its watcher call processActivation with all six filled, so a valid
                // SMS submits at once.
                codeField1.setText(String.valueOf(code.charAt(0)));
                codeField2.setText(String.valueOf(code.charAt(1)));
                codeField3.setText(String.valueOf(code.charAt(2)));
                codeField4.setText(String.valueOf(code.charAt(3)));
                codeField5.setText(String.valueOf(code.charAt(4)));
                codeField6.setText(String.valueOf(code.charAt(5)));
            } else {
                Log.d(TAG, "parseAndSetupActivationCode: NOT the correct code: " + code);
            }
        } else {
            Log.d(TAG, "parseAndSetupActivationCode: IKT-Not the expected SMS, you know!");
        }
    }

    private class OPSmsReceiver extends BroadcastReceiver {

        public OPSmsReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;

            if (null != bundle) {

                // The pdus extra holds one raw PDU per message part. A missing array gives a
                // zero-length msgs array, and the loop is skipped.
                Object[] pdus = (Object[]) bundle.get("pdus");

                msgs = new SmsMessage[pdus != null ? pdus.length : 0];

                for (int i = 0; i < msgs.length; i++) {
                    // From API level 23 the two-argument createFromPdu is used with the "format"
                    // extra, which names the PDU encoding; older versions use the one-argument
                    // form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String format = bundle.getString("format");
                        msgs[i] = SmsMessage.createFromPdu((byte[]) (pdus != null ? pdus[i] : null), format);
                    } else {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) (pdus != null ? pdus[i] : null));
                    }

                    String smsBody = msgs[i].getMessageBody();
                    msgs[i].getOriginatingAddress();

                    Log.d(TAG, "onReceive: IKT-sms-received-a");

                    // Each part's body is parsed on its own, so the code must appear, after the
                    // last colon, within a single part.
                    parseAndSetupActivationCode(smsBody);

                }
            }
        }
    }

    /**
     * Use this custom TextWatcher to automatically traverse
     * through the activation code
     */
    private class CustomTextWatcher implements TextWatcher {

        /**
         * Layout id of the field this watcher is attached to; afterTextChanged uses it to decide
         * which field gets focus next.
         */
        private int resourceId;

        CustomTextWatcher(int resourceId) {
            this.resourceId = resourceId;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (resourceId) {
                case R.id.code_field_1:
                    // Only non-empty text moves focus forward; deleting a digit leaves focus where
                    // it is, with no step back to the previous field.
                    if (editable.length() > 0) {
                        codeField2.requestFocus();
                    }
                    break;
                case R.id.code_field_2:
                    if (editable.length() > 0) {
                        codeField3.requestFocus();
                    }
                    break;
                case R.id.code_field_3:
                    if (editable.length() > 0) {
                        codeField4.requestFocus();
                    }
                    break;
                case R.id.code_field_4:
                    if (editable.length() > 0) {
                        codeField5.requestFocus();
                    }
                    break;
                case R.id.code_field_5:
                    if (editable.length() > 0) {
                        codeField6.requestFocus();
                    }
                    break;
                case R.id.code_field_6:
                    // When the last field gets text, the whole code is validated and submitted
                    // without pressing the activate button.
                    if (editable.length() > 0) {
                        // process the activation now with the activation code
                        processActivation();

                    }
                    break;
            }
        }
    }

    /**
     * Created while the activity is built on the main thread, so it is bound to the main Looper
     * and runnableSync touches views on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Posted refreshSeconds after each countdown start to unlock resend. It restores the enabled
     * state, accent colour, localized text and smaller size that setCountdownTimerTask switched
     * off.
     */
    private Runnable runnableSync = new Runnable() {

        @Override
        public void run() {
            mResendCodeActionLabel.setEnabled(true);
            mResendCodeActionLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            mResendCodeActionLabel.setText(OPLanguageHandler.getInstance().getStringValue(OPActivationActivity.this, "resend_activation_code"));
            mResendCodeActionLabel.setTextSize(18.0f);
        }
    };

    /**
     * function handles the countdown
     */
    private void startCountdown() {

        // Cancels any earlier countdown so a restart after a resend does not leave two timers
        // ticking.
        if (mTimer != null) {
            mTimer.cancel();
        }

        remainingSeconds = refreshSeconds;
        mTimer = new Timer();
        // setCountdownTimerTask removes any pending runnableSync before the new post below, so
        // exactly one unlock is pending after each start.
        setCountdownTimerTask();
        handler.postDelayed(runnableSync, refreshSeconds * 1000);

        // Runs after setCountdownTimerTask has hidden the title, so the title ends up visible. The
        // "..." stays until the first tick one second later.
        mTimerTitleLabel.setVisibility(View.VISIBLE);
        mResendCodeActionLabel.setText("...");
    }

    private void setCountdownTimerTask() {

        // Always true when called from startCountdown, which has just created mTimer. The timer is
        // replaced here again so the schedule below runs on a fresh Timer.
        if (mTimer != null) {
            handler.removeCallbacks(runnableSync);
            mTimer.cancel();
            mTimer = null;
            mTimer = new Timer();
            remainingSeconds = refreshSeconds;
            // TimerTask runs on the Timer's own background thread, so it only posts a message;
            // countdownTimerMessage applies the UI change on the main thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message timerMsg = new Message();
                    timerMsg.what = 1;
                    countdownTimerMessage.sendMessage(timerMsg);
                }
            }, 1 * 1000, 1 * 1000);
            // Locks the resend label: it is disabled and shown larger in white while the countdown
            // digits are displayed in it.
            mResendCodeActionLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            mResendCodeActionLabel.setEnabled(false);
            mResendCodeActionLabel.setTextSize(30.0f);
            mTimerTitleLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Created on the main thread like handler, so countdown updates to the labels run on the UI
     * thread. Only messages with what == 1, as sent by the TimerTask, are handled.
     */
    private Handler countdownTimerMessage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String minutesInString;
                String secondsInString;
                // Starting from 60 remaining seconds, the ticks
                // show 00:59 down to 00:01, and the 60th tick stops the timer. This roughly
                // matches the 60 000 ms delay of runnableSync.
                if (remainingSeconds == 1) {

                    remainingSeconds = refreshSeconds;
                    // Stops further ticks and resets the count. The label is re-enabled later by
                    // runnableSync, not here.
                    mTimer.cancel();

                    mResendCodeActionLabel.setText(OPLanguageHandler.getInstance().getStringValue(OPActivationActivity.this, "resend_activation_code"));
                    mTimerTitleLabel.setVisibility(View.INVISIBLE);
                } else {
                    remainingSeconds--;
                    // Splits the remaining seconds into minutes and seconds; 59 gives 0 and 59,
                    // and 125 would give 2 and 5.
                    minutesInString = (remainingSeconds % 3600 / 60) + "";
                    secondsInString = (remainingSeconds % 3600 % 60) + "";

                    // Pads single digits to two places, so 0 and 59 show as "00:59" and 2 and 5 as
                    // "02:05".
                    if (minutesInString.length() == 1) {
                        minutesInString = "0" + minutesInString;
                    }
                    if (secondsInString.length() == 1) {
                        secondsInString = "0" + secondsInString;
                    }
                    mResendCodeActionLabel.setText(minutesInString + ":" + secondsInString);
                    mResendCodeActionLabel.setVisibility(View.VISIBLE);
                }
            }
        }
    };

}
