/*
 * Lets the user check and edit one SKU line of a shipment: the SKU and its shipment arrive as
 * intent extras, and an inner adapter shows them as a list of three rows built from
 * detailItemList. Typing in the quantity and comment rows writes straight into skuInfo and sets
 * skuEdited, and the floating button runs a storage check, then a camera permission check, then
 * the image picker, whose result adds a local photo to the SKU. Each photo add or delete rebuilds
 * the row list through setupListItem. Save stores the photos locally and hands the edited SKU back
 * as the activity result. Back asks before discarding edits.
 */
package com.zalritra.consignee.shipment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalritra.consignee.OPMainApplication;
import com.zalritra.consignee.R;
import com.zalritra.consignee.custom.OPCustomEditText;
import com.zalritra.consignee.custom.OPCustomTextView;
import com.zalritra.consignee.model.OPShipmentInfo;
import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.model.shipment.OPCommentItem;
import com.zalritra.consignee.model.shipment.OPDetailItem;
import com.zalritra.consignee.model.shipment.OPSkuButtonItem;
import com.zalritra.consignee.model.shipment.OPSkuCameraItem;
import com.zalritra.consignee.model.shipment.OPSkuInfo;
import com.zalritra.consignee.model.shipment.OPSkuPhotoItem;
import com.zalritra.consignee.model.shipment.OPSkuQtyItem;
import com.zalritra.consignee.repository.OPPhotoUploadDataRepository;
import com.zalritra.consignee.utils.ImagePicker;
import com.zalritra.consignee.utils.OPLanguageHandler;
import com.zalritra.consignee.utils.OPSystemUtils;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

/**
 * The back and save buttons use this activity as their click listener, so both end up in onClick
 * at the bottom.
 */
public class OPSkuActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "OPSkuActivity";

    /**
     * Passed to startActivityForResult in openCamera and matched again in onActivityResult. Any
     * other code is ignored there.
     */
    public static final int TAKE_PHOTO_REQUEST_CODE = 69;
    /**
     * This code and the next one tell the two permission prompts apart in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 4;
    public static final String FIELD_TAG_DAMAGED = "damaged";
    public static final String FIELD_TAG_SHORT = "short";
    public static final String FIELD_TAG_OVER = "over";
    public static final String FIELD_TAG_COMMENT = "line_comment";

    private SkuListAdapter adapter;
    /**
     * The adapter is given this same list object, so setupListItem has to clear and refill it in
     * place rather than replace it, or the list view would keep showing the old rows.
     */
    private List<Object> detailItemList = new ArrayList<>();
    /**
     * Set by every quantity, comment or photo edit and never cleared. onBackPressed reads it to
     * decide whether to ask before discarding.
     */
    private boolean skuEdited = false;
    /**
     * Edited in place by the row listeners and returned unchanged in identity on save. It is also
     * the object placed in the list as the photo row.
     */
    private OPSkuInfo skuInfo;
    /**
     * Only isHistory() is read here: a history shipment gets no delete buttons on its local
     * photos.
     */
    private OPShipmentInfo shipmentInfo = null;
    private String photoFileName;
    private boolean isStorageAlertDisplayed = false;
    /**
     * The file last returned by the image picker. Its absolute path becomes the new photo item's
     * path.
     */
    private File picture = null;
    /**
     * Built once in onCreate and updated by the field watchers with the typed text. Because every
     * row is inflated fresh, a redraw shows whatever strings these items hold.
     */
    private OPSkuQtyItem qtyItem = null;
    private OPCommentItem commentItem = null;
    // one loader for the server thumbnails of this screen, built at the first one, shut down in onDestroy
    private Picasso thumbnailPicasso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OPMainApplication.getInstance().addActivity(this);
        // Window features have to be requested before setContentView, so both calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_sku);

        setTitle("");
        // The save path returns the edited SKU under this same key.
        skuInfo = getIntent().getParcelableExtra("extra_sku_item"); // SKU ITEM
        shipmentInfo = getIntent().getParcelableExtra("extra_shipment_info"); // SHIPMENT INFO

        // The logged-in user's name is copied into the SKU as the consignee phone number, but only
        // when every level of the stored login is non-null.
        if (OPUserInfo.getUserLoginInfo(OPSkuActivity.this) != null) {
            if (OPUserInfo.getUserLoginInfo(OPSkuActivity.this).getUserInfo() != null) {
                if (OPUserInfo.getUserLoginInfo(OPSkuActivity.this).getUserInfo().getUsername() != null) {
                    String consigneePhoneNbr = OPUserInfo.getUserLoginInfo(OPSkuActivity.this).getUserInfo().getUsername();
                    skuInfo.setConsigneePhoneNbr(consigneePhoneNbr);
                }
            }
        }

        OPCustomTextView titleLabel = findViewById(R.id.app_title_label);
        OPCustomTextView appSubtitleLabel =  findViewById(R.id.app_subtitle_label);


        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);


        appSubtitleLabel.setText(OPLanguageHandler.getInstance().getStringValue(this, "prod_details"));

        FloatingActionButton fab = findViewById(R.id.fab);
        // A tap starts the storage check, then the camera permission flow, in openCameraActivity.
        fab.setOnClickListener(view -> openCameraActivity());

        // Only asks for storage access here. The result is handled in onRequestPermissionsResult,
        // which only logs or shows a message and doesn't block the screen.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "IKT-storage permission granted");
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "storage_access_req"), Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE);
            }
        }

        ListView listView = findViewById(R.id.list_view);
        // Shares detailItemList by reference (see the field).
        adapter = new SkuListAdapter(getApplicationContext(), detailItemList);
        listView.setAdapter(adapter);

        if (skuInfo != null) {
            titleLabel.setText(skuInfo.getProductCd());
        }

        // getReceivedQty reads the total damaged quantity, so it is seeded from the consignee
        // value before the first calculation. The damaged watcher keeps the two equal afterwards.
        skuInfo.setTotalDamagedQty(skuInfo.getConsigneeDamagedQty());

        // For example, ordered 10, damaged 2, short 1 and over 0.5 give 10 − 2 − 1 + 0.5 = 7.5.
        double receivedQty = getReceivedQty();

        // Quantities are kept as two-decimal strings in the default locale. The editable ones are
        // parsed back through setQtyValue each time the row is drawn.
        qtyItem = new OPSkuQtyItem(OPLanguageHandler.getInstance().getStringValue(this, "product_desc"),
                skuInfo.getProductDescTxt(),
                OPLanguageHandler.getInstance().getStringValue(this, "ordered"),
                String.format(Locale.getDefault(), "%.2f", skuInfo.getOrderedQty()),
                OPLanguageHandler.getInstance().getStringValue(this, "loaded"),
                String.format(Locale.getDefault(), "%.2f", skuInfo.getShippedQty()),
                OPLanguageHandler.getInstance().getStringValue(this, "received"),
                String.format(Locale.getDefault(), "%.2f", receivedQty),
                OPLanguageHandler.getInstance().getStringValue(this, "damaged"),
                String.format(Locale.getDefault(), "%.2f", skuInfo.getTotalDamagedQty()),
                OPLanguageHandler.getInstance().getStringValue(this, "short_text"),
                String.format(Locale.getDefault(), "%.2f", skuInfo.getConsigneeShortageQty()),
                OPLanguageHandler.getInstance().getStringValue(this, "overage"),
                String.format(Locale.getDefault(), "%.2f", skuInfo.getConsigneeOverageQty()));

        // A null comment becomes an empty string, so the row never receives null text.
        commentItem = new OPCommentItem(OPLanguageHandler.getInstance().getStringValue(this, "line_item_comments"), ((skuInfo.getConsigneeCommentsTxt() != null) ? skuInfo.getConsigneeCommentsTxt() : ""));

        setupListItem();
    }

    /**
     * Shows a blank field for empty or zero values, so the hint stays visible. Any other value is
     * shown with two decimals, for example "3.456" becomes "3.46". Setting the text fires any
     * TextWatcher already attached to the field.
     */
    private void setQtyValue(EditText editText, String value) {
        // There is no return here. parseDouble gives 0.0 for empty text, so the zero branch below
        // clears the field again with the same result.
        if (TextUtils.isEmpty(value)) {
            editText.setText("");
        }

        double val = parseDouble(value);

        if (val == 0) {
            editText.setText("");
        } else {
            editText.setText(String.format(Locale.getDefault(), "%.2f", val));
        }
    }

    private void openCameraActivity() {
        // The camera is only reached with more than 100 MB free. At 100 MB or less the storage
        // path below runs instead.
        long availableMB = OPSystemUtils.getAvailableSpaceInMB();

        if (availableMB <= 100 ){
            if (!isStorageAlertDisplayed) {
                createStorageAlert(this);
            }else{
                isStorageAlertDisplayed = false;
            }
        } else {
            // Granted opens the picker at once. If a rationale is due, only a message is shown.
            // Otherwise the user is prompted, and a grant opens the picker from
            // onRequestPermissionsResult.
            int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CAMERA);
            Log.d(TAG, "IKT-cameraPermission: " + cameraPermission);
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "IKT-camera permission granted");
                openCamera();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Log.d(TAG, "IKT-camera permission NOT granted");
                Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "camera_access_req"), Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG, "IKT-camera permission NOT granted - request permission");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }

        }
    }

    private void createStorageAlert(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Chain together various setter methods to set the dialog characteristics
        builder.setTitle(OPLanguageHandler.getInstance().getStringValue(this, "limited_storage"));
        builder.setMessage(OPLanguageHandler.getInstance().getStringValue(this, "device_running_low_storage"));
        builder.setCancelable(true);
        builder.setPositiveButton(OPLanguageHandler.getInstance().getStringValue(this, "open_gallery"), (dialog, which) -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            isStorageAlertDisplayed = false;
        });

        builder.show();
    }

    private void openCamera() {
        // The picker's result returns to onActivityResult under TAKE_PHOTO_REQUEST_CODE.
        startActivityForResult(ImagePicker.getPickImageIntent(getApplicationContext()), TAKE_PHOTO_REQUEST_CODE);
    }

    /**
     * Rows always come in this order: quantities, comment, then the SKU itself, which draws the
     * photo strip. Called after each photo add or delete so the photo row is inflated again from
     * the current photo list.
     */
    private void setupListItem() {

        detailItemList.clear();
        detailItemList.add(qtyItem);
        detailItemList.add(commentItem);

        detailItemList.add(skuInfo);

        adapter.notifyDataSetChanged();
    }

    private double getReceivedQty() {
        // Based on the ordered quantity, not the shipped one. Damaged and short reduce it and
        // overage adds to it, so it can exceed the ordered amount or go negative.
        return skuInfo.getOrderedQty() - skuInfo.getTotalDamagedQty() - skuInfo.getConsigneeShortageQty() + skuInfo.getConsigneeOverageQty();
    }

    private void cameraButtonTapAction(Button cameraButton) {
        Log.d(TAG, "cameraButtonTapAction: IKT-camera button tapped");
    }

    private void galleryButtonTapAction(Button galleryButton) {
        Log.d(TAG, "galleryButtonTapAction: IKT-gallery button tapped");
    }

    /**
     * Picks a layout by the runtime type of each item. It inflates a new view and attaches new
     * listeners on every call instead of reusing convertView, so any state that must survive a
     * redraw has to live in the model items.
     */
    private class SkuListAdapter extends BaseAdapter {

        private Context mContext;
        private List<Object> mObjectList;

        SkuListAdapter(Context context, List<Object> objectList) {
            mContext = context;
            mObjectList = objectList;
        }

        @Override
        public int getCount() {
            // Both accessors treat a null list as empty.
            return mObjectList != null ? mObjectList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mObjectList != null ? mObjectList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, because the list is rebuilt in place.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final View view;
            Object obj = mObjectList.get(position);

            // A detail item with a null subtitle shows its title alone in a larger 20sp font and
            // hides the subtitle.
            if (obj instanceof OPDetailItem) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.shipment_details_list_item, parent, false);

                TextView titleLabel = view.findViewById(R.id.title_label);
                TextView subtitleLabel = view.findViewById(R.id.subtitle_label);

                OPDetailItem detailItem = (OPDetailItem)obj;
                if (detailItem.getSubtitle() == null) {
                    titleLabel.setText(detailItem.getTitle());
                    titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                    subtitleLabel.setVisibility(View.GONE);
                } else {
                    titleLabel.setText(detailItem.getTitle());
                    subtitleLabel.setText(detailItem.getSubtitle());
                    subtitleLabel.setVisibility(View.VISIBLE);
                }

            } else if (obj instanceof  OPCommentItem) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.shipment_epod_comment_list_item, parent, false);

                OPCustomTextView titleLabel = view.findViewById(R.id.titleLabel);
                OPCustomEditText commentEditText = view.findViewById(R.id.comment_field);

                // This local shadows the field of the same name. In this list it is the same
                // object.
                OPCommentItem commentItem = (OPCommentItem)obj;
                titleLabel.setText(commentItem.getTitle().toUpperCase());
                commentEditText.setText(commentItem.getComment());

                // Each keystroke stores the text on the SKU and on the comment item, so the text
                // survives a row rebuild, and marks the SKU as edited.
                commentEditText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() > 0) {
                            skuInfo.setConsigneeCommentsTxt(s.toString());
                        } else {
                            skuInfo.setConsigneeCommentsTxt("");
                        }
                        skuInfo.setEditted(true);
                        skuEdited = true;
                        Log.d(TAG, "afterTextChanged: IKT-other comment text: " + skuInfo.getConsigneeCommentsTxt());
                        commentItem.setComment(s.toString());
                    }
                });

            } else if (obj instanceof OPSkuInfo) { // SKU

                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.shipment_sku_with_photo_list_item, parent, false);

                final View topSpace = view.findViewById(R.id.topSpace);

                final RelativeLayout editIndicatorLayout = view.findViewById(R.id.editIndicatorLayout);

                final RelativeLayout skuDetailsLayout = view.findViewById(R.id.sku_details_layout);

                final LinearLayout skuPhotoContainerLayout = view.findViewById(R.id.sku_photo_container_layout);

                final LinearLayout photoImageLayout = view.findViewById(R.id.sku_photo_layout);

                final OPSkuInfo tntItem = (OPSkuInfo)obj;

                editIndicatorLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                skuDetailsLayout.setVisibility(View.GONE);
                photoImageLayout.removeAllViews();

                // With a null or empty photo list the strip stays empty.
                if (tntItem.getPhotos() != null && tntItem.getPhotos().size() > 0) {
                    int index = 0;

                    for (OPSkuPhotoItem photoItem : tntItem.getPhotos()) {
                        LayoutInflater layoutInflater = getLayoutInflater();
                        View photoView = layoutInflater.inflate(R.layout.shipment_epod_photo_item, null);

                        final ImageView imgView = photoView.findViewById(R.id.image_view);
                        final Button deleteImgButton = photoView.findViewById(R.id.delete_img_btn);

                        // A local file path wins over a server URL. Only local photos, which come
                        // from the picker, get a delete button, and only when the shipment isn't
                        // history.
                        if (photoItem.getPath() != null && !photoItem.getPath().equals("")) {
                            String fileString = photoItem.getPath();

                            // Local files go through the shared default Picasso instance. Server
                            // images need the authenticated client built below.
                            Picasso.get()
                                    .load(new File(fileString))
                                    .fit()
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_launcher_background)
                                    .into(imgView);

                            if (!shipmentInfo.isHistory()) {
                                bindDeleteAction(deleteImgButton, photoItem, tntItem);
                            }
                        } else if (photoItem.getUrl() != null && !photoItem.getUrl().equals("")) {
                            // Turns the photo URL into the thumbnail endpoint by swapping the path
                            // segment, for example ".../sku/photos/9" becomes
                            // ".../shipments/thumbnail/9". Every occurrence is replaced.
                            String photoUrl = photoItem.getUrl().replace("sku/photos", "shipments/thumbnail");

                            // Each request through this client carries three extra headers: the
                            // login token, the photo id and a fixed size of 75.
                            if (thumbnailPicasso == null) {
                                OkHttpClient picassoClient = new OkHttpClient.Builder()
                                        .addInterceptor(chain ->
                                        {
                                            // The token is read from the stored login each time a
                                            // request is made, not when the client is built. The
                                            // photo id comes from the url's fragment, which is not
                                            // sent.
                                            okhttp3.Request newRequest = chain.request().newBuilder()
                                                    .addHeader("x-openport-token", OPUserInfo.getUserLoginInfo(getApplicationContext()).getToken())
                                                    .addHeader("photoId", chain.request().url().fragment())
                                                    .addHeader("size", "75")
                                                    .build();
                                            // The rewritten request replaces the original for the
                                            // actual fetch.
                                            return chain.proceed(newRequest);
                                        }).build();

                                thumbnailPicasso = new Picasso.Builder(getApplicationContext())
                                        .downloader(new OkHttp3Downloader(picassoClient))
                                        .build();
                            }

                            // the photo id rides in the url's fragment, so each photo has its
                            // own cache key
                            thumbnailPicasso.load(photoUrl + "#" + photoItem.getPhotoId())
                                    .fit()
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_launcher_background)
                                    .into(imgView);
                        }

                        // Clips the image to the view's outline shape, so the placeholder and the
                        // photo follow the same bounds.
                        imgView.setClipToOutline(true);

                        // The index counts every photo in order, including ones with neither a
                        // path nor a URL, so it matches the photo's position in the SKU's list.
                        final int finalIndex = index;
                        imgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG, "onClick: IKT-tntItem.photos.size: " + tntItem.getPhotos().size());

                                // The viewer gets the whole SKU and the tapped position, so it can
                                // page through all of its photos.
                                Intent intent = new Intent(OPSkuActivity.this, OPImageViewerActivity.class);
                                intent.putExtra("extra_tnt_photo_item", tntItem);
                                intent.putExtra("position", finalIndex);
                                startActivity(intent);
                            }
                        });

                        photoImageLayout.addView(photoView);
                        index++;
                    }
                }

            } else if (obj instanceof OPSkuButtonItem) {
                LayoutInflater inflater = getLayoutInflater();
                view  = inflater.inflate(R.layout.shipment_sku_button_list_item, parent, false);
                Button button = view.findViewById(R.id.button);
                button.setText(((OPSkuButtonItem)obj).getTitle());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

            } else if (obj instanceof OPSkuQtyItem) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.shipment_sku_qty_list_item, parent, false);

                OPCustomTextView prodDescLabel = view.findViewById(R.id.prodDescLabel);
                OPCustomTextView prodDescValLabel = view.findViewById(R.id.prodDescValLabel);

                OPCustomTextView qtyOrderedTitleLabel = view.findViewById(R.id.qtyOrderedTitleLabel);
                OPCustomTextView qtyOrderedValLabel = view.findViewById(R.id.qtyOrderedValLabel);

                OPCustomTextView qtyLoadedTitleLabel = view.findViewById(R.id.qtyLoadedTitleLabel);
                OPCustomTextView qtyLoadedValLabel = view.findViewById(R.id.qtyLoadedValLabel);

                OPCustomTextView qtyReceivedTitleLabel = view.findViewById(R.id.qtyReceivedTitleLabel);
                OPCustomTextView qtyReceivedValLabel = view.findViewById(R.id.qtyReceivedValLabel);

                OPCustomTextView qtyDamagedTitleLabel = view.findViewById(R.id.qtyDamagedTitleLabel);
                OPCustomEditText qtyDamagedValField = view.findViewById(R.id.qtyDamagedValLabel);

                OPCustomTextView qtyShortTitleLabel = view.findViewById(R.id.qtyShortTitleLabel);
                OPCustomEditText qtyShortValField = view.findViewById(R.id.qtyShortValLabel);

                OPCustomTextView qtyOverTitleLabel = view.findViewById(R.id.qtyOverTitleLabel);
                OPCustomEditText qtyOverValField = view.findViewById(R.id.qtyOverValLabel);

                // This local shadows the qtyItem field and is the same object in this list.
                final OPSkuQtyItem qtyItem = (OPSkuQtyItem)obj;

                prodDescLabel.setText(qtyItem.getDescriptionTitle().toUpperCase());
                prodDescValLabel.setText((qtyItem.getDescriptionValue() != null)?qtyItem.getDescriptionValue():"N/A");

                qtyOrderedTitleLabel.setText(qtyItem.getOrderedQtyTitle().toUpperCase());
                qtyOrderedValLabel.setText((qtyItem.getOrderedQtyValue() != null)?qtyItem.getOrderedQtyValue():"0");

                qtyLoadedTitleLabel.setText(qtyItem.getLoadedQtyTitle().toUpperCase());
                qtyLoadedValLabel.setText((qtyItem.getLoadedQtyValue() != null)?qtyItem.getLoadedQtyValue():"0");

                qtyReceivedTitleLabel.setText(qtyItem.getReceivedQtyTitle().toUpperCase());
                qtyReceivedValLabel.setText((qtyItem.getReceivedQtyValue() != null)?qtyItem.getReceivedQtyValue():"0");

                qtyDamagedTitleLabel.setText(qtyItem.getDamagedQtyTitle().toUpperCase());
                // The three editable fields are filled before their watchers are attached, so
                // drawing the row doesn't mark the SKU as edited.
                setQtyValue(qtyDamagedValField, qtyItem.getDamagedQtyValue());

                qtyShortTitleLabel.setText(qtyItem.getShortedQtyTitle().toUpperCase());
                setQtyValue(qtyShortValField, qtyItem.getShortedQtyValue());

                qtyOverTitleLabel.setText(qtyItem.getOveredQtyTitle().toUpperCase());
                setQtyValue(qtyOverValField, qtyItem.getOveredQtyValue());

                // For example, with ordered 10 and nothing else entered, typing "2" sets damaged
                // to 2.0 and received to 8.00. That value is stored as the delivered quantity and
                // written into the row's label and model.
                qtyDamagedValField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() > 0) {
                            skuInfo.setConsigneeDamagedQty(parseDouble(s.toString()));
                        } else {
                            skuInfo.setConsigneeDamagedQty(0.0);
                        }

                        // The total damaged quantity must follow the consignee value, because
                        // getReceivedQty reads the total.
                        skuInfo.setTotalDamagedQty(skuInfo.getConsigneeDamagedQty());
                        skuInfo.setEditted(true);
                        skuEdited = true;

                        qtyReceivedValLabel.setText(String.format(Locale.getDefault(), "%.2f", getReceivedQty()));
                        skuInfo.setConsigneeDeliveredQty(getReceivedQty());

                        // The raw typed text is kept, not the formatted one. setQtyValue formats
                        // it again when the row is redrawn.
                        qtyItem.setDamagedQtyValue(s.toString());
                        qtyItem.setReceivedQtyValue(qtyReceivedValLabel.getText().toString());
                        Log.d(TAG, "afterTextChanged: IKT-damaged: " + skuInfo.getConsigneeDamagedQty());
                    }
                });

                // When a non-empty field loses focus it is reformatted, for example "2.5" becomes
                // "2.50". That setText runs the field's watcher, which parses the same value again
                // and sets the edited flag.
                qtyDamagedValField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean isFocus) {

                        if (!isFocus) {
                            if (!TextUtils.isEmpty(qtyDamagedValField.getText())) {
                                setQtyValue(qtyDamagedValField, qtyDamagedValField.getText().toString());
                            }
                        }
                    }
                });

                // Shortage is read directly by getReceivedQty, so unlike damaged no second field
                // has to be kept in step.
                qtyShortValField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() > 0) {
                            skuInfo.setConsigneeShortageQty(parseDouble(s.toString()));
                        } else {
                            skuInfo.setConsigneeShortageQty(0.0);
                        }

                        skuInfo.setEditted(true);
                        skuEdited = true;

                        qtyReceivedValLabel.setText(String.format(Locale.getDefault(), "%.2f", getReceivedQty()));
                        skuInfo.setConsigneeDeliveredQty(getReceivedQty());

                        qtyItem.setShortedQtyValue(s.toString());
                        qtyItem.setReceivedQtyValue(qtyReceivedValLabel.getText().toString());
                        Log.d(TAG, "afterTextChanged: IKT-short: " + skuInfo.getConsigneeShortageQty());
                    }
                });

                qtyShortValField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean isFocus) {

                        if (!isFocus) {
                            if (!TextUtils.isEmpty(qtyShortValField.getText())) {
                                setQtyValue(qtyShortValField, qtyShortValField.getText().toString());
                            }
                        }
                    }
                });

                // Overage adds to the received quantity. For example, ordered 10 with overage
                // "1.5" shows 11.50.
                qtyOverValField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() > 0) {
                            skuInfo.setConsigneeOverageQty(parseDouble(s.toString()));
                        } else {
                            skuInfo.setConsigneeOverageQty(0.0);
                        }

                        skuInfo.setEditted(true);
                        skuEdited = true;

                        qtyReceivedValLabel.setText(String.format(Locale.getDefault(), "%.2f", getReceivedQty()));
                        skuInfo.setConsigneeDeliveredQty(getReceivedQty());

                        qtyItem.setOveredQtyValue(s.toString());
                        qtyItem.setReceivedQtyValue(qtyReceivedValLabel.getText().toString());

                        Log.d(TAG, "afterTextChanged: IKT-short: " + skuInfo.getConsigneeOverageQty());
                    }
                });

                qtyOverValField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean isFocus) {

                        if (!isFocus) {
                            if (!TextUtils.isEmpty(qtyOverValField.getText())) {
                                setQtyValue(qtyOverValField, qtyOverValField.getText().toString());
                            }
                        }
                    }
                });


            } else if (obj instanceof OPSkuCameraItem) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.shipment_sku_camera_list_item, parent, false);

                final OPSkuCameraItem skuCameraItem = (OPSkuCameraItem)obj;

                TextView cameraLabel = view.findViewById(R.id.cameraLabel);

                Button cameraButton = view.findViewById(R.id.cameraButton);
                cameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cameraButtonTapAction(cameraButton);
                    }
                });

                TextView galleryLabel = view.findViewById(R.id.galleryLabel);

                Button galleryButton = view.findViewById(R.id.galleryButton);
                galleryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        galleryButtonTapAction(galleryButton);
                    }
                });

                // Both labels take their text from the camera item.
                cameraLabel.setText(skuCameraItem.getCameraTitle());
                galleryLabel.setText(skuCameraItem.getGalleryTitle());

            } else {
                // Any other item type returns the recycled view as it came in.
                view = convertView;
            }
            return view;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker result is handled. A cancelled or failed one leaves the SKU
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
                this.picture = ImagePicker.getImagePathFromResult(getApplicationContext(), resultCode, data);

                // The new photo has the picked file's absolute path and the SKU's product code, so
                // it is drawn as a local, deletable thumbnail.
                OPSkuPhotoItem dataItem = new OPSkuPhotoItem(picture.getAbsolutePath(), skuInfo.getProductCd(), null);
                skuInfo.getPhotos().add(dataItem);
                // Marks the change so back asks before discarding, then rebuilds the rows to show
                // the new thumbnail.
                skuInfo.setEditted(true);
                skuEdited = true;
                setupListItem();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array is treated as a denial in both cases.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "IKT-access storage: granted by user");
                } else {
                    Log.d(TAG, "IKT-access storage: not granted by user");
                    Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "epod_req_camera_access"), Toast.LENGTH_LONG).show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "IKT-access camera: granted by user");
                    // A grant here continues the floating-button tap that asked for the
                    // permission.
                    openCamera();
                } else {
                    Log.d(TAG, "IKT-access camera: not granted by user");
                    Toast.makeText(this, OPLanguageHandler.getInstance().getStringValue(this, "epod_cannot_be_taken"), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Neither exit path calls setResult, so the caller gets the default cancelled result and none
     * of the edits, which were made on this activity's copy of the SKU. Cancel in the dialog keeps
     * the screen open.
     */
    @Override
    public void onBackPressed() {

        if (skuEdited) {
            new AlertDialog.Builder(this)
                    .setTitle(OPLanguageHandler.getInstance().getStringValue(this, "unsaved_changes"))
                    .setMessage(OPLanguageHandler.getInstance().getStringValue(this, "sure_want_to_discard"))
                    .setPositiveButton(OPLanguageHandler.getInstance().getStringValue(this, "discard"), (dialog, which) -> {
                        finish();
                        overridePendingTransition(R.anim.normal, R.anim.topin);
                    })
                    .setNegativeButton(OPLanguageHandler.getInstance().getStringValue(this, "cancel"), (dialog, which) -> { })
                    .show();

        } else {
            finish();
            overridePendingTransition(R.anim.normal, R.anim.topin);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no server thumbnail was ever drawn.
        if (thumbnailPicasso != null) {
            thumbnailPicasso.shutdown();
        }
    }

    @Override
    public void onClick(View view) {
        // The back button goes through onBackPressed, so it gets the same discard prompt.
        switch(view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;

            case R.id.saveButton:
                Gson gson = new Gson();
                // The photos are saved to the local database before the SKU is returned.
                OPPhotoUploadDataRepository.updateSkuInfoPhotosInLocalDb(skuInfo);
                // The JSON is used only for this log line.
                Log.d(TAG, "onClick: IKT-skuInfo payload: " + gson.toJson(skuInfo));

                Intent intent = new Intent();
                // The caller reads the edited SKU from the result under the same key it was passed
                // in with.
                intent.putExtra("extra_sku_item", skuInfo);
                setResult(Activity.RESULT_OK, intent);

                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
                break;
        }
    }

    /**
     * Shows the delete button and wires it to remove this photo from the SKU's list, using equals
     * and removing the first match. It then marks the SKU as edited and rebuilds the rows so the
     * strip is drawn again without it.
     */
    private void bindDeleteAction(Button button, OPSkuPhotoItem photoItem, OPSkuInfo tntItem) {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tntItem.getPhotos().remove(photoItem);

                skuInfo.setEditted(true);
                skuEdited = true;

                setupListItem();

                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Never throws. Null, blank or unparsable text gives 0.0. A bare leading or trailing dot is
     * padded, so ".5" parses as 0.5 and "5." as 5.0. A ',' decimal separator, as the fields show
     * it in comma-decimal locales ("%.2f" gives "2,00" in id_ID), is read as '.'.
     */
    private Double parseDouble(String s) {
        // Returns a boxed Double that callers unbox. The initial 0.0 is the value returned on
        // every failure path.
        Double f = 0.0;

        if (s == null || s.trim().length() == 0) {
            return f;
        }

        // The comma swap means "1,234.5" becomes "1.234.5", which fails to parse and yields 0.0,
        // while " 3,5 " gives 3.5.
        String trimmed = s.trim().replace(',', '.');

        // Only one end is padded, so "." becomes "0.", which parses as 0.0.
        if (trimmed.startsWith(".")) {
            trimmed = "0" + trimmed;

        } else if (trimmed.endsWith(".")) {
            trimmed += "0";

        }

        // Double.parseDouble also accepts forms such as "NaN", "Infinity" and a trailing "d" or
        // "f", so "2f" gives 2.0. Anything it rejects lands in the catch below.
        try {
            f = Double.parseDouble(trimmed);
            return f;

        } catch (Exception e) {
            return f;
        }
    }
}
