/*
 * Shows a signing screen where the logged-in user draws a signature, with localized titles and the
 * user's name and username filled in. When the user submits, it saves the signature container as a
 * JPEG under external storage and returns the file's path to the caller. onCreate requests write
 * permission and wires the views. The pad's signed and clear callbacks switch the submit, clear
 * and undo controls on and off together. saveSignatureLayout writes the file, then finishes with
 * RESULT_OK and passes back a non-empty "pod_confirmation_otp" extra. Public helpers write JPEG or
 * SVG copies under the same base directory and broadcast a media scan for each.
 */
package com.zalritra.consignee.shipment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.zalritra.consignee.R;
import com.zalritra.consignee.custom.OPCustomButton;
import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.model.OPShipmentInfo;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.utils.OPLanguageHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class OPSignatureActivity extends AppCompatActivity {

    /**
     * Passed to requestPermissions; the answer comes back to onRequestPermissionsResult under
     * REQUEST_EXTERNAL_STORAGE, which is 1.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String TAG = "OPSignatureActivity";

    private static final String SIGNATURE_DIR_NAME = "signature";
    /**
     * Computed once per instance from the external storage root. getAlbumStorageDir appends a
     * subfolder to it, so SIGNATURE_DIR_NAME gives a path ending in "consignee/signature".
     */
    private String signatureDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/openport/consignee/";

    private SignaturePad mSignaturePad;
    private OPCustomButton mClearButton;
    private OPCustomButton mSaveButton;
    /**
     * Set true by onSigned and false by onClear, so it tracks whether the pad currently holds
     * strokes.
     */
    private boolean isSigned = false;
    private OPShipmentInfo shipmentInfo;

    private OPCustomTextView shipmentNbrLabel;
    private OPCustomTextView dateLabel;
    private OPCustomTextView qtyLabel;
    private OPCustomTextView signaturePadLabel;
    private OPCustomTextView timeLabel;
    private OPCustomTextView signHereLabel;

    private OPCustomTextView dateTitleLabel;
    private OPCustomTextView timeTitleLabel;
    private OPCustomTextView qtyTitleLabel;
    private OPCustomTextView shipmentNbrTitleLabel;

    private RelativeLayout undoLayout;
    private RelativeLayout signaturePadContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The request is asynchronous, so the layout below is still built while the system dialog
        // shows. A denial is reported only by a toast in onRequestPermissionsResult.
        verifyStoragePermissions(this);

        setContentView(R.layout.activity_signature);

        (( OPCustomTextView) this.findViewById(R.id.tv_updatepod_title)).setText("Consignee");
        OPCustomTextView subtitleLabel = findViewById(R.id.subtitleLabel);
        OPCustomTextView phoneLabel = findViewById(R.id.phone_title);
        OPCustomTextView phoneTxtLabel = findViewById(R.id.phone_label);

        // getParcelableExtra returns null when the caller did not supply this extra.
        shipmentInfo = getIntent().getParcelableExtra("extra_shipment_info");

        Log.d(TAG, "onCreate: IKT-nama: " +OPUserInfo.getUserLoginInfo(this.getApplicationContext()).getUserInfo().getFullName());
        signaturePadLabel = findViewById(R.id.signature_pad_label);
        // The signer's label shows the logged-in user's full name, read through OPUserInfo each
        // time it is needed.
        signaturePadLabel.setText(OPUserInfo.getUserLoginInfo(this.getApplicationContext()).getUserInfo().getFullName());
        signaturePadLabel.setVisibility(View.VISIBLE);
        timeLabel = findViewById(R.id.time_label);
        qtyTitleLabel = findViewById(R.id.qty_title);
        dateTitleLabel = findViewById(R.id.date_title);
        timeTitleLabel = findViewById(R.id.time_title);
        shipmentNbrTitleLabel = findViewById(R.id.shipment_nbr_title);
        OPCustomTextView nameLabel = findViewById(R.id.name_label);
        undoLayout = findViewById(R.id.undo_button_layout);
        // Undo starts disabled with its disabled background; the pad's listener below keeps the
        // enabled state and background in step from then on.
        undoLayout.setEnabled(false);
        undoLayout.setBackgroundResource(R.drawable.undo_signature_bg_disabled);

        shipmentNbrTitleLabel.setText(OPLanguageHandler.getInstance().getStringValue(OPSignatureActivity.this, "shipment_num_sort").toUpperCase());
        dateTitleLabel.setText(OPLanguageHandler.getInstance().getStringValue(OPSignatureActivity.this, "label_date").toUpperCase());
        timeTitleLabel.setText(OPLanguageHandler.getInstance().getStringValue(OPSignatureActivity.this, "time_text").toUpperCase());
        qtyTitleLabel.setText(OPLanguageHandler.getInstance().getStringValue(OPSignatureActivity.this, "quantity_text").toUpperCase());
        subtitleLabel.setText(OPLanguageHandler.getInstance().getStringValue(OPSignatureActivity.this, "enter_signature"));
        phoneLabel.setText(OPLanguageHandler.getInstance().getStringValue(OPSignatureActivity.this, "signature_phone"));
        nameLabel.setText(OPLanguageHandler.getInstance().getStringValue(OPSignatureActivity.this, "signature_name").toUpperCase());
        phoneTxtLabel.setText(OPUserInfo.getUserLoginInfo(this.getApplicationContext()).getUserInfo().getUsername());

        // Undo and the clear button below both wipe the whole pad rather than only the last
        // stroke.
        undoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
            }
        });

        mClearButton = findViewById(R.id.clear_button);
        mSaveButton = findViewById(R.id.save_button);
        mSaveButton.setText(OPLanguageHandler.getInstance().getStringValue(OPSignatureActivity.this, "submit"));
        signaturePadContainer = findViewById(R.id.signature_container_layout);
        mSignaturePad = findViewById(R.id.signature_pad);
        // onSigned and onClear mirror each other: each sets the submit, clear and undo controls'
        // enabled state and swaps their backgrounds to the matching active or grey drawable.
        // onStartSigning does nothing.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                isSigned = true;
                mSaveButton.setEnabled(true);
                mSaveButton.setBackgroundResource(R.drawable.ripple_effect_main_button);
                mClearButton.setEnabled(true);
                undoLayout.setEnabled(true);
                undoLayout.setBackgroundResource(R.drawable.undo_signature_bg_enabled);
            }

            @Override
            public void onClear() {
                isSigned = false;
                mSaveButton.setEnabled(false);
                mSaveButton.setBackgroundResource(R.drawable.ripple_effect_grey_button);
                mClearButton.setEnabled(false);
                undoLayout.setEnabled(false);
                undoLayout.setBackgroundResource(R.drawable.undo_signature_bg_disabled);
            }
        });


        shipmentNbrLabel = findViewById(R.id.shipment_nbr_label);

        dateLabel = findViewById(R.id.date_label);

        qtyLabel = findViewById(R.id.qty_label);

        signHereLabel = findViewById(R.id.sign_here_label);

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
            }
        });

        // Submit is enabled by onSigned and disabled again by onClear.
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveSignatureLayout();

            }
        });

        Button btnBack = findViewById(R.id.signature_backBtn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // overridePendingTransition follows finish so the exit uses these animations. No
            // result is set, so the caller receives RESULT_CANCELED.
            finish();
            OPSignatureActivity.this.overridePendingTransition(R.anim.normal, R.anim.topin);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Same exit path as the back button: no result, so the caller gets RESULT_CANCELED, and
        // the same animations apply.
        finish();
        OPSignatureActivity.this.overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request code is handled; any other code falls to default and is
        // ignored.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // The screen stays usable after a denial; a later save is then expected to
                    // fail in saveSignatureLayout's catch.
                    Toast.makeText(OPSignatureActivity.this, OPLanguageHandler.getInstance().getStringValue(OPSignatureActivity.this,
                            "cannot_write_image"), Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                break;
        }
    }

    /**
     * mkdirs also returns false when the directory already exists, so the error is logged on every
     * call after the first. The File is returned either way.
     */
    public File getAlbumStorageDir(String albumName) {
        File mkDir = new File(signatureDir, albumName);
        if (!mkDir.mkdirs()) {
            Log.e("SignaturePad", "Directory not created");
        }
        return mkDir;
    }

    private void saveSignatureLayout() {
        // Hide the undo button so it is not captured in the saved image
        undoLayout.setVisibility(View.GONE);
        // The drawing cache renders the container and its child views as they are drawn at this
        // moment.
        signaturePadContainer.setDrawingCacheEnabled(true);
        Bitmap bitmap = signaturePadContainer.getDrawingCache();
        File directory = getAlbumStorageDir(SIGNATURE_DIR_NAME);
        // The name is "Signature_LO_" plus the current time in milliseconds, so a clock reading of
        // 12345 gives Signature_LO_12345.jpg; a new file is made on each save.
        File file = new File(directory, String.format("Signature_LO_%d.jpg", System.currentTimeMillis()));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // JPEG, as the file's name says; the container's white background keeps it opaque
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // On IOException the catch below runs, no result is set and the activity stays open,
            // with the undo button back and a message, so the user can sign or save again.
            fos.close();
            // Restored before finishing so the view is back in its normal state.
            undoLayout.setVisibility(View.VISIBLE);
            Intent backIntent = new Intent();
            backIntent.putExtra("extra_signature_file_path", file.getAbsolutePath());
            // The OTP is passed back only when the launching intent carried it as a non-empty
            // string; null or "" leaves it out of the result.
            if (getIntent().getStringExtra("pod_confirmation_otp") != null && !getIntent().getStringExtra("pod_confirmation_otp").equals("") )
            backIntent.putExtra("pod_confirmation_otp", getIntent().getStringExtra("pod_confirmation_otp"));
            // The caller reads the saved JPEG's absolute path from "extra_signature_file_path".
            setResult(Activity.RESULT_OK, backIntent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            undoLayout.setVisibility(View.VISIBLE);
            Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "cannot_write_image"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the bitmap onto a same-sized ARGB_8888 canvas painted white before compressing. JPEG
     * has no alpha channel, so transparent pixels end up white. Quality is 100, and an IOException
     * from opening the file propagates to the caller.
     */
    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream stream = new FileOutputStream(photo);
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        stream.close();
    }

    /**
     * Returns true only after the file is written and the scan broadcast is sent. An IOException
     * is logged and yields false.
     */
    public boolean addJpgSignatureToGallery(Bitmap signature) {
        boolean result = false;
        try {
            File photo = new File(getAlbumStorageDir(SIGNATURE_DIR_NAME), String.format("Signature_%d.jpg", System.currentTimeMillis()));
            saveBitmapToJPG(signature, photo);
            scanMediaFile(photo);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * SVG files go into a "SignaturePad" subfolder, unlike the JPEGs in "signature". Closing the
     * writer first flushes its encoded text into the stream, which is then flushed and closed.
     * Returns false after logging any IOException.
     */
    public boolean addSvgSignatureToGallery(String signatureSvg) {
        boolean result = false;
        try {
            File svgFile = new File(getAlbumStorageDir("SignaturePad"), String.format("Signature_%d.svg", System.currentTimeMillis()));
            OutputStream stream = new FileOutputStream(svgFile);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.write(signatureSvg);
            writer.close();
            stream.flush();
            stream.close();
            scanMediaFile(svgFile);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Static so any activity can call it. It requests only when the permission is missing, and the
     * answer is delivered to that activity's onRequestPermissionsResult.
     */
    public static void verifyStoragePermissions(Activity activity) {

        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }
}
