/*
 * Shows a dialog-styled screen where the user picks a start date, an end date and whether the
 * range applies to pickup or delivery, then stores the choice through OPUserInfo and returns
 * RESULT_OK. Tapping either date field opens a DatePickerDialog. Its callback writes a zero-padded
 * year-month-day string into the field it was opened for. The two option rows set the shared
 * selectedStatus field. The OK button reads back all three values and saves only once each is
 * present, so the fields' text is the only place the picked dates are held.
 */
package com.zalritra.consignee.shipment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalritra.consignee.R;
import com.zalritra.consignee.custom.OPCustomButton;
import com.zalritra.consignee.custom.OPCustomEditText;
import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.utils.OPLanguageHandler;

import java.util.Calendar;

public class OPDateRangeDialogActivity extends Activity implements
    View.OnClickListener {
    /**
     * Passed to showDateSelectionDialog so the picker callback knows to fill the start field; it
     * is compared with equals, so any other string fills the end field.
     */
    public static final String DATE_START = "startDt";
    public static final String DATE_END = "endDt";

    private OPCustomTextView rangeTitle;
    private OPCustomEditText startDtField, endDtField;
    private OPCustomButton okButton;
    private RelativeLayout pickupLayout, deliveryLayout;
    private ImageView pickupCheckIcon, deliveryCheckIcon;
    private OPCustomTextView pickupLabel, deliveryLabel;
    /**
     * Stays null until the pickup or delivery row is tapped; OK refuses to save while it is null,
     * and each tap overwrites it with "pickup" or "delivery".
     */
    private String selectedStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_range_dialog);
        rangeTitle = findViewById(R.id.option_title);
        startDtField = findViewById(R.id.startDtField);
        endDtField = findViewById(R.id.endDtField);
        okButton = findViewById(R.id.okButton);
        pickupCheckIcon = findViewById(R.id.pickupDtCheck);
        pickupLabel = findViewById(R.id.pickupDtLabel);
        pickupLayout = findViewById(R.id.pickupDtLayout);
        deliveryCheckIcon = findViewById(R.id.deliveryDtCheck);
        deliveryLabel = findViewById(R.id.deliveryDtLabel);
        deliveryLayout = findViewById(R.id.deliveryDtLayout);
        okButton.setOnClickListener(this);
        startDtField.setOnClickListener(this);
        endDtField.setOnClickListener(this);
        pickupLayout.setOnClickListener(this);
        deliveryLayout.setOnClickListener(this);
        rangeTitle.setText(OPLanguageHandler.getInstance()
                .getStringValue(this, "filer_by_date"));
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat
                .getColor(getApplicationContext(), R.color.transparent_80));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Used both for the system back key and after a successful OK, so the same exit animation
        // runs in both cases; leaving without OK sets no result, so the caller gets the default
        // RESULT_CANCELED.
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.startDtField: {
                showDateSelectionDialog(DATE_START);
                break;
            }
            case R.id.endDtField: {
                showDateSelectionDialog(DATE_END);
                break;
            }
            case R.id.pickupDtLayout: {
                // Pickup and delivery act as a pair of exclusive options: each tap fills one icon
                // and clears the other, so only the last tapped row looks selected and matches
                // selectedStatus.
                pickupCheckIcon
                    .setBackgroundResource(R.drawable.ic_check_circle_filled);
                deliveryCheckIcon
                    .setBackgroundResource(R.drawable.ic_check_circle);
                selectedStatus = "pickup";
                break;
            }
            case R.id.deliveryDtLayout: {
                pickupCheckIcon
                    .setBackgroundResource(R.drawable.ic_check_circle);
                deliveryCheckIcon
                    .setBackgroundResource(R.drawable.ic_check_circle_filled);
                selectedStatus = "delivery";
                break;
            }
            case R.id.okButton: {
                // Checks run in the order start, end, status, and only the first missing value is
                // reported per tap.
                if (TextUtils.isEmpty(startDtField.getText())) {
                    Toast.makeText(this, R.string.enter_start_date,
                        Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(endDtField.getText())) {
                    Toast.makeText(this, R.string.enter_end_date,
                        Toast.LENGTH_SHORT).show();
                } else if (selectedStatus == null) {
                    Toast.makeText(this, "Please select delivery or pick-up date",
                        Toast.LENGTH_SHORT).show();
                } else {
                    // Both field texts are joined with a pipe, so start text S and end text E are
                    // stored as "S|E".
                    OPUserInfo.setUserFilterStartEndDate(this,
                        String.format("%s|%s", startDtField.getText().toString(),
                            endDtField.getText().toString()));
                    OPUserInfo.setUserFilterShipmentStatus(this, selectedStatus);
                    // The result is set before onBackPressed calls finish, so it is delivered to
                    // the caller when this activity closes.
                    setResult(RESULT_OK, new Intent());
                    onBackPressed();
                }
                break;
            }
        }
    }

    private void showDateSelectionDialog(String dateBase) {
        // The picker opens on today's date each time; a value already in the field is not used as
        // its starting point.
        final Calendar c = Calendar.getInstance();
        int cYear = c.get(Calendar.YEAR);
        int cMonth = c.get(Calendar.MONTH);
        int cDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
            R.style.DialogTheme, (view, year, month, dayOfMonth) -> {
            String dayString = String.valueOf(dayOfMonth);
            // Single digits get a leading zero; 0 + dayString is int-plus-String concatenation, so
            // day 5 becomes "05", not a number.
            if (dayString.length() == 1) {
                dayString = 0 + dayString;
            }
            // DatePicker months are zero-based, so month index 2 becomes "3" and then "03" after
            // padding.
            String monthString = String.valueOf(month + 1);
            if (monthString.length() == 1) {
                monthString = 0 + monthString;
            }
            String yearString = String.valueOf(year);
            // Any dateBase other than DATE_START fills the end field.
            if (dateBase.equals(DATE_START)) {
                startDtField.setText(String.format("%s-%s-%s", yearString,
                    monthString, dayString));
            } else {
                endDtField.setText(String.format("%s-%s-%s", yearString,
                    monthString, dayString));
            }
        }, cYear, cMonth, cDay);
        // The empty listener means Cancel only dismisses the dialog and leaves both fields as they
        // were.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, OPLanguageHandler
            .getInstance().getStringValue(getApplicationContext(), "cancel"), (dialog, which) -> {
        });
        datePickerDialog.show();
    }
}
