package com.zalritra.consignee.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.zalritra.consignee.model.realm.OPPhotoUploadData;
import com.zalritra.consignee.model.shipment.OPAddPhotoItem;
import com.zalritra.consignee.model.shipment.OPCommentItem;
import com.zalritra.consignee.model.shipment.OPDetailItem;
import com.zalritra.consignee.model.shipment.OPSkuButtonItem;
import com.zalritra.consignee.model.shipment.OPSkuDetailItem;
import com.zalritra.consignee.model.shipment.OPSkuInfo;
import com.zalritra.consignee.model.shipment.OPSkuPhotoItem;
import com.zalritra.consignee.network.OPApi;
import com.zalritra.consignee.network.OPConnectionClass;
import com.zalritra.consignee.network.OPNetworkManager;
import com.zalritra.consignee.network.OPNetworkType;
import com.zalritra.consignee.shipment.OPImageViewerActivity;
import com.zalritra.consignee.shipment.OPSignatureActivity;
import com.zalritra.consignee.shipment.OPSkuActivity;
import com.zalritra.consignee.utils.ImagePicker;
import com.zalritra.consignee.utils.OPLanguageHandler;
import com.zalritra.consignee.utils.OPPodUploadHandler;
import com.zalritra.consignee.utils.OPSystemUtils;
import com.zalritra.consignee.utils.OPToast;
import com.zalritra.consignee.utils.OPUtils;
import com.ncorti.slidetoact.SlideToActView;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPShipmentEpodFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OPPodUploadHandler.OPPodUploadHandlerListener {

    // debugging
    private static final String TAG = "OPShipmentEpodFragment";
    private static Field sChildFragmentManagerField;

    private OPShipmentInfo shipmentInfo;
    private List<Object> detailItemList = new ArrayList<>();
    private DetailItemListAdapter adapter;
    private ListView listView;
    private SlideToActView slideToActView;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressLabel;
    private RelativeLayout noShipmentLayout;
    private OPCustomTextView noShipmentLabel;
    private RelativeLayout buttonLayout;
    private OPAddPhotoItem addPhotoItem;
    private String photoFileName;
    private List<OPSkuInfo> skuInfoList = new ArrayList<>();
    private String shipmentComment = "";
    private List<OPSkuPhotoItem> shipmentPhotoList = new ArrayList<>();
    private boolean isStorageAlertDisplayed = false;
    private File picture = null;
    // see thumbnailPicasso()
    private Picasso thumbnailPicasso;

    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 4;
    private static final int ENTER_SIGNATURE_REQUEST_CODE = 114;
    private static final int EDIT_SKU_REQUEST_CODE = 132;
    public static final int TAKE_PHOTO_REQUEST_CODE = 69;

    // cache the private mChildFragmentManager field so it can be cleared on detach
    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Error getting mChildFragmentManager field", e);
        }
        // If the field cannot be found, it stays null and onDetach skips clearing it.
        sChildFragmentManagerField = f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inflate the layout
        View view = inflater.inflate(R.layout.fragment_shipment_epod, container, false);


        // get the info from the bundle
        shipmentInfo = getArguments().getParcelable("extra_shipment_info");

        addPhotoItem = new OPAddPhotoItem(OPLanguageHandler.getInstance().getStringValue(getContext(), "add_photos"));
        // This runs before the server response arrives, so at first only local photos and the
        // placeholder are shown. It runs again in setupShipmentSkus once the server photo list is
        // known.
        updateShipmentPhotoFromStorage();

        // get the no shipment layout
        noShipmentLayout = view.findViewById(R.id.noShipmentLayout);
        noShipmentLabel = view.findViewById(R.id.noShipmentLabel);
        noShipmentLabel.setText(OPLanguageHandler.getInstance().getStringValue(getContext(), "no_sku_found"));
        // initially we will hide it
        noShipmentLayout.setVisibility(View.GONE);

        // get the progress layout view
        progressLayout = view.findViewById(R.id.progressLayout);
        progressBar = view.findViewById(R.id.progressbar);
        // we will initially keep it hidden
        progressLayout.setVisibility(View.GONE);
        progressLabel = view.findViewById(R.id.loadingLabel);

        buttonLayout = view.findViewById(R.id.button_layout);
        buttonLayout.setVisibility(View.GONE);

        // get the list view and create the adapter, then set the adapter
        listView = view.findViewById(R.id.list_view);
        adapter = new DetailItemListAdapter(getContext(), detailItemList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // this should only be done if the object being clicked is an instance of OPSkuInfo
                Object item = detailItemList.get(position);
                if (item instanceof OPSkuInfo) {
                    Log.d(TAG, "onItemClick: IKT-object is OPSkuInfo");
                    // let's create the intent
                    startSKuDetailsActivity((OPSkuInfo) item);
                } else {
                    Log.d(TAG, "onItemClick: IKT-object is NOT OPSkuInfo");
                }
            }
        });

        // setup the slide to act view
        slideToActView = view.findViewById(R.id.slide_to_act_button);
        slideToActView.setText(OPLanguageHandler.getInstance().getStringValue(getContext(), "slide_to_submit"));

        String title = OPLanguageHandler.getInstance().getStringValue(getContext(), "confirm_submit_title");
        String message = OPLanguageHandler.getInstance().getStringValue(getContext(), "confirm_submit_message");

        // Cancelling or choosing "no" resets the slider so it can be slid again. Only "yes" leads
        // to the signature screen.
        slideToActView.setOnSlideCompleteListener(slider -> new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setOnCancelListener(dialog -> slider.resetSlider())
                .setPositiveButton(android.R.string.yes, (dialog, id) -> openSignatureActivity())
                .setNegativeButton(android.R.string.no, (dialog, id) -> slider.resetSlider())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show());

        // get the shipment skus
        getShipmentSkus();

        return view;
    }

    /**
     * The edited sku comes back through onActivityResult under EDIT_SKU_REQUEST_CODE in the
     * "extra_sku_item" extra.
     */
    private void startSKuDetailsActivity(OPSkuInfo skuInfo) {
        Intent intent = new Intent(getContext(), OPSkuActivity.class);
        intent.putExtra("extra_sku_item", skuInfo);
        intent.putExtra("extra_shipment_info", shipmentInfo);
        startActivityForResult(intent, EDIT_SKU_REQUEST_CODE);

        getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
    }

    private void getShipmentSkus() {
        // show the progress layout
        progressLayout.setVisibility(View.VISIBLE);
        progressLabel.setText(OPLanguageHandler.getInstance().getStringValue(getContext(), "getting_sku"));

        // create the network manager
        OPNetworkManager networkManager = new OPNetworkManager(getContext());
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String response) {
                // the user may have left the screen before the answer came
                if (getContext() == null) {
                    return;
                }
                // try to convert it to skus
                try {
                    // A response that is not a JSON object is handled like a network failure and
                    // shows the no-sku layout.
                    JSONObject jObject = new JSONObject(response);
                    setupShipmentSkus(jObject);
                } catch (JSONException e) {
                    // oops, let's hide the progress layout
                    progressLayout.setVisibility(View.GONE);
                    // hide button layout
                    buttonLayout.setVisibility(View.GONE);

                    // show no shipment layout
                    noShipmentLayout.setVisibility(View.VISIBLE);

                    OPToast.getInstance().toastForGenericNetworkFailed(getContext());

                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                if (getContext() == null) {
                    return;
                }

                // hide the progress layout
                progressLayout.setVisibility(View.GONE);
                noShipmentLayout.setVisibility(View.VISIBLE);

                // let's check for timed out
                if (error.equalsIgnoreCase("connect timed out")) {
                    OPToast.getInstance().toastForTimedout(getContext());

                    buttonLayout.setVisibility(View.GONE);
                } else if (error.equalsIgnoreCase("403")) {
                    OPToast.getInstance().toastForForbidden(getContext());

                } else if (error.equalsIgnoreCase("401")) {
                    OPToast.getInstance().toastForUnauthorized(getContext());

                } else {
                    OPToast.getInstance().toastForGenericNetworkFailed(getContext());
                    buttonLayout.setVisibility(View.GONE);
                }

            }
        });

        networkManager.getShipmentSkus(shipmentInfo.getShipmentNbr());
    }

    private void setupShipmentSkus(JSONObject jObject) {
        // clear the lists and populate them from the received data
        detailItemList.clear();

        shipmentPhotoList.clear();

        skuInfoList.clear();

        // the first and second items on the list are the add photo item and the overall comment
        detailItemList.add(addPhotoItem);

        // add the overall shipment comment
        detailItemList.add(new OPCommentItem(
                OPLanguageHandler.getInstance().getStringValue(getContext(), "overall_comments"),
                jObject.optString("commentTxt")));

        try {
            JSONArray shipmentPhotoArray = jObject.getJSONArray("shipmentPhotoList");
            if (shipmentPhotoArray.length() > 0) {
                for (int j = 0; j < shipmentPhotoArray.length(); j++) {
                    String url = OPApi.getApiUrl(getContext()) + "/consignee-api/sku/photos";
                    OPSkuPhotoItem shipmentPhoto = new OPSkuPhotoItem(url, shipmentPhotoArray.getLong(j));
                    shipmentPhoto.setTitle(url);
                    shipmentPhotoList.add(shipmentPhoto);
                }
                // The add-photo item is rebuilt so the server photos come before the local ones.
                updateShipmentPhotoFromStorage();
            }

            JSONArray shipmentSkuArray = jObject.getJSONArray("shipmentDetailList");
            // An empty sku list is treated like a failed load: no list, no buttons, and the no-sku
            // message shown.
            if (shipmentSkuArray.length() > 0) {

                // We are going to use Gson to convert jSON to object
                Gson gson = new Gson();

                try {
                    for (int i = 0; i < shipmentSkuArray.length(); i++) {

                        // add the shipment item to the list
                        OPSkuInfo skuInfo = gson.fromJson(shipmentSkuArray.getJSONObject(i).toString(), OPSkuInfo.class);
                        // we will set the consignee delivered quantity to be the same as the ordered quantity
                        setDefaultData(skuInfo);
                        detailItemList.add(skuInfo);
                        skuInfoList.add(skuInfo);
                        checkForSkuPhoto(skuInfo);
                    }

                    // hide the progress layout
                    progressLayout.setVisibility(View.GONE);
                    // show the list view
                    listView.setVisibility(View.VISIBLE);
                    // hide no shipment layout
                    noShipmentLayout.setVisibility(View.GONE);

                    noShipmentLayout.setVisibility(View.GONE);

                    // let's hide the buttons when the invoice has been generated
                    if (shipmentInfo.getSpecificStatus().equals("Invoice Generated")) {
                        buttonLayout.setVisibility(View.GONE);
                    } else {
                        buttonLayout.setVisibility(View.VISIBLE);
                    }

                    // an invoiced shipment keeps them hidden too
                    if (shipmentInfo.isHistory() || shipmentInfo.getSpecificStatus().equals("Invoice Generated")) {
                        buttonLayout.setVisibility(View.GONE);
                    } else {
                        buttonLayout.setVisibility(View.VISIBLE);
                    }



                } catch (JSONException e) {
                    e.printStackTrace();


                    // hide the progress layout
                    progressLayout.setVisibility(View.GONE);
                    // show the list view
                    listView.setVisibility(View.VISIBLE);
                    // hide no shipment layout
                    noShipmentLayout.setVisibility(View.GONE);
                    // hide button layout
                    buttonLayout.setVisibility(View.GONE);
                }
            } else {
                // hide the progress layout
                progressLayout.setVisibility(View.GONE);
                // show no shipment layout
                noShipmentLayout.setVisibility(View.VISIBLE);
                // hide list view
                listView.setVisibility(View.GONE);
                // hide button layout
                buttonLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // hide the progress layout
            progressLayout.setVisibility(View.GONE);
            // show no shipment layout
            noShipmentLayout.setVisibility(View.VISIBLE);
            // hide list view
            listView.setVisibility(View.GONE);
            // hide button layout
            buttonLayout.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * Delivered quantity defaults to the ordered quantity, so a sku the user never edits is sent
     * as fully delivered.
     */
    private void setDefaultData(OPSkuInfo skuInfo) {
        // set consignee delivered quantity to order quantity
        skuInfo.setConsigneeDeliveredQty(skuInfo.getOrderedQty());

        // set the consignee phone number to the logged in username
        skuInfo.setConsigneePhoneNbr(OPUserInfo.getUserLoginInfo(OPMainApplication.getInstance().getApplicationContext()).getUserInfo().getUsername());
    }

    /**
     * We will check if there are sku photos stored locally
     * We will get the value from the OPPhotoUploadData table using the sku id.
     * Each stored photo is added to the sku with its local path,
     * followed by the photos already available on the server
     */
    private void checkForSkuPhoto(OPSkuInfo skuInfo) {
        // let's try to get the photos related to that sku stored in local storage
        Realm realm = Realm.getDefaultInstance();
        RealmResults<OPPhotoUploadData> photoDataList = realm.where(OPPhotoUploadData.class)
                .equalTo("skuId", String.valueOf(skuInfo.getId()))
                .isNull("shipmentNbr")
                .findAll();

        Log.d(TAG, "checkForSkuPhoto: IKT-number of stored photo for sku " + skuInfo.getId() + ": " + photoDataList.size());

        // if this has value
        for (OPPhotoUploadData data : photoDataList) {
            OPSkuPhotoItem photo = new OPSkuPhotoItem(data.getFile(), skuInfo.getProductCd(), data.getId());

            skuInfo.getPhotos().add(photo);
        }
        // the photo items hold copies of the values, so the instance can go
        realm.close();

        // second alternative: we have existing item in the server
        if (skuInfo.getPhotoIdList().length > 0) {

            // let's create a photo item for each photo id
            for (int i = 0; i < skuInfo.getPhotoIdList().length; i++) {
                // there is no local path, so the photo is loaded from the url with its id
                String url = OPApi.getApiUrl(getContext()) + "/consignee-api/sku/photos";
                OPSkuPhotoItem photo = new OPSkuPhotoItem(url, skuInfo.getPhotoIdList()[i]);

                skuInfo.getPhotos().add(photo);

            }
        }
    }

    private void updateShipmentPhotoFromStorage() {
        Log.d(TAG, "updateShipmentPhotoFromStorage: shipmentNbr: " + shipmentInfo.getShipmentNbr());
        Realm realm = Realm.getDefaultInstance();
        RealmResults<OPPhotoUploadData> photoDataList = realm.where(OPPhotoUploadData.class)
                .equalTo("shipmentNbr", shipmentInfo.getShipmentNbr())
                .equalTo("operation", "ShipmentSku")
                .findAll();

        Log.d(TAG, "checkFoShipmentPhoto: IKT-number of stored photo for shipment " + shipmentInfo.getShipmentNbr() + ": " + photoDataList.size());

        // Photos are rebuilt in a fixed order: server photos, then locally stored ones, then the
        // placeholder last. The row and the viewer positions rely on this order.
        addPhotoItem.getPhotos().clear();

        // first the photos from the server
        addPhotoItem.getPhotos().addAll(shipmentPhotoList);

        // if this has value
        for (OPPhotoUploadData data : photoDataList) {
            OPSkuPhotoItem photo = new OPSkuPhotoItem(data.getFile(), shipmentInfo.getShipmentNbr(), data.getId());

            addPhotoItem.getPhotos().add(photo);
        }
        // the photo items hold copies of the values, so the instance can go
        realm.close();

        // let's add the placeholder unless the delivery has been accepted
        if (!shipmentInfo.getSpecificStatus().equalsIgnoreCase("Delivery Accepted")) {
            addPhotoItem.getPhotos().add(OPAddPhotoItem.getPlaceholderPhotoItem());
        }

    }

    private void openSignatureActivity() {
        Log.d(TAG, "openSignatureActivity: update sku slided...");

        Intent intent = new Intent(getContext(), OPSignatureActivity.class);
        intent.putExtra("extra_shipment_info", shipmentInfo);

        // open the signature screen
        startActivityForResult(intent, ENTER_SIGNATURE_REQUEST_CODE);

        getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
    }

    private void updateComment() {
        // show progress layout
        progressLayout.setVisibility(View.VISIBLE);
        progressLabel.setText(OPLanguageHandler.getInstance().getStringValue(getContext(), "updating_comment"));

        String url = OPApi.getApiUrl(getContext()) + "/consignee-api/shipments/comment";
        // JSONObject.quote escapes the text. A comment a"b becomes {"comment":"a\"b"}.
        String payload = "{\"comment\":" + JSONObject.quote(shipmentComment) + "}";

        OPNetworkManager networkManager = new OPNetworkManager(getContext());
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String response) {
                // call update sku here
                updateSku();
            }

            @Override
            public void onFailure(String error) {
                // as a failed sku update does, so the submission can be slid again
                slideToActView.resetSlider();
                progressLayout.setVisibility(View.GONE);
                Log.d(TAG, "onFailure: IKT-oops failed: " + error);

                if (error.equalsIgnoreCase("connect timed out")) {
                    OPToast.getInstance().toastForTimedout(getContext());

                    // queue for later update
                    OPUtils.createQueuedEvent("Comment Update",
                            String.valueOf(skuInfoList.get(0).getShipmentId()),
                            shipmentInfo.getShipmentNbr(),
                            payload,
                            url,
                            "Timed out");

                    // queue for later SKU update too
                    String skuUrl = OPApi.getApiUrl(getContext()) + "/consignee-api/sku";
                    String json = new Gson().toJson(skuInfoList);
                    OPUtils.createQueuedEvent("SKU Update",
                            String.valueOf(skuInfoList.get(0).getShipmentId()),
                            shipmentInfo.getShipmentNbr(),
                            json,
                            skuUrl,
                            "Timed out");

                } else if (error.equalsIgnoreCase("403")) {
                    OPToast.getInstance().toastForForbidden(getContext());


                } else if (error.equalsIgnoreCase("401")) {
                    OPToast.getInstance().toastForUnauthorized(getContext());

                } else {
                    OPToast.getInstance().toastForGenericNetworkFailed(getContext());


                    // queue for later update
                    OPUtils.createQueuedEvent("Comment Update",
                            String.valueOf(skuInfoList.get(0).getShipmentId()),
                            shipmentInfo.getShipmentNbr(),
                            payload,
                            url,
                            error);

                    // queue for later SKU update too
                    String skuUrl = OPApi.getApiUrl(getContext()) + "/consignee-api/sku";
                    String json = new Gson().toJson(skuInfoList);
                    OPUtils.createQueuedEvent("SKU Update",
                            String.valueOf(skuInfoList.get(0).getShipmentId()),
                            shipmentInfo.getShipmentNbr(),
                            json,
                            skuUrl,
                            error);
                }
            }
        });

        networkManager.updateShipmentComment(shipmentInfo.getShipmentNbr(), payload);

    }

    private void updateSku() {
        // show progress layout
        progressLayout.setVisibility(View.VISIBLE);
        progressLabel.setText(OPLanguageHandler.getInstance().getStringValue(getContext(), "uploading_sku"));

        OPNetworkManager networkManager = new OPNetworkManager(getContext());
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: IKT-response:" + response);
                // let's upload the signature and the photos that have not been uploaded yet
                // we will use OPPodUploadHandler class for this
                OPPodUploadHandler podHandler = new OPPodUploadHandler();
                podHandler.setListener(OPShipmentEpodFragment.this);

                // get the pending signature upload data for this shipment
                OPPhotoUploadData uploadData = Realm.getDefaultInstance().where(OPPhotoUploadData.class)
                        .equalTo("operation", "Signature")
                        .equalTo("skuId", String.valueOf(skuInfoList.get(0).getShipmentId()))
                        .equalTo("status", "pending")
                        .findFirst();

                // Upload order after the sku update: signature first, then onUploadSuccess starts
                // the sku photos, then the shipment photos, then onUploadShipmentPhotoFinished.
                podHandler.uploadPod(getContext(), uploadData);
                // mark this shipment as history
                shipmentInfo.setHistory(true);
            }

            @Override
            public void onFailure(String error) {
                // if failure, let's create the queued event and show an error message
                slideToActView.resetSlider();
                progressLayout.setVisibility(View.GONE);

                if (error.equalsIgnoreCase("connect timed out")) {
                    OPToast.getInstance().toastForTimedout(getContext());

                    // queue for later SKU update
                    String url = OPApi.getApiUrl(getContext()) + "/consignee-api/sku";
                    String json = new Gson().toJson(skuInfoList);
                    OPUtils.createQueuedEvent("SKU Update",
                            String.valueOf(skuInfoList.get(0).getShipmentId()),
                            shipmentInfo.getShipmentNbr(),
                            json,
                            url,
                            OPLanguageHandler.getInstance().getStringValue(getContext(), "timed_out"));

                } else if (error.equalsIgnoreCase("403")) {
                    OPToast.getInstance().toastForForbidden(getContext());


                } else if (error.equalsIgnoreCase("401")) {
                    OPToast.getInstance().toastForUnauthorized(getContext());

                } else {

                    OPToast.getInstance().toastForGenericNetworkFailed(getContext());

                    // queue for later SKU update
                    String url = OPApi.getApiUrl(getContext()) + "/consignee-api/sku";
                    String json = new Gson().toJson(skuInfoList);
                    OPUtils.createQueuedEvent("SKU Update",
                            String.valueOf(skuInfoList.get(0).getShipmentId()),
                            shipmentInfo.getShipmentNbr(),
                            json,
                            url,
                            error);
                }
            }
        });

        networkManager.updateSku(new Gson().toJson(skuInfoList));
    }

    @Override
    public void onRefresh() {
        // no refresh needed for this fragment
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check first if the result is for editting sku
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == EDIT_SKU_REQUEST_CODE) {
                Log.d(TAG, "onActivityResult: IKT-skuList before: " + skuInfoList.toString());
                // we will get the result back, which is actually the sku info updated
                // first let's find out which sku we are going to edit or replace
                OPSkuInfo skuInfo = data.getParcelableExtra("extra_sku_item");
                int position = getSKuPosition(skuInfo);

                // let's replace that on the list
                skuInfoList.set(position, skuInfo);
                Log.d(TAG, "onActivityResult: IKT-skuList after: " + skuInfoList.toString());
                Log.d(TAG, "onActivityResult: IKT-the json payload: " + new Gson().toJson(skuInfoList));

                // now let's update the object list
                int objectPosition = getObjectListPosition(skuInfo);
                // Both lists are updated because skuInfoList is what gets serialized for upload,
                // while detailItemList is what the adapter shows.
                detailItemList.set(objectPosition, skuInfo);
                adapter.notifyDataSetChanged();

            } else if (requestCode == ENTER_SIGNATURE_REQUEST_CODE) { // so we returned from enter signature
                String signaturePath = data.getStringExtra("extra_signature_file_path");
                Log.d(TAG, "onActivityResult: IKT-signaturePath: " + signaturePath);
                // Without a signature file nothing is queued or uploaded; the slider is reset so
                // the user can try again.
                if (signaturePath != null && !signaturePath.equals("")) {
                    OPUtils.createPhotoUploadData("Signature",
                            signaturePath,
                            String.valueOf(skuInfoList.get(0).getShipmentId())); // get identifier for shipment

                    // now, we need to update the shipment comment altogether and all the sku
                    // so let's check first if online

                    // get network class
                    String networkClass = OPSystemUtils.getNetworkClass(getContext());
                    // get network type
                    String networkType = OPSystemUtils.getNetworkType(getContext());

                    // With a non-blank comment the flow is comment update followed by sku update.
                    // With a blank comment it goes straight to the sku update. Both paths use the
                    // same online and network checks.
                    if (shipmentComment != null && !shipmentComment.trim().equals("")) { // there is not empty shipment comment, so need to update it
                        Log.d(TAG, "onActivityResult: IKT-comment is not empty, so updating shipment comment...");
                        if (isOnline()) { // we are online, let's check network type
                            Log.d(TAG, "onActivityResult: IKT-online: checking for network type...");

                            // Network type "2" is wifi and "1" is mobile data; isOnline treats "0"
                            // as offline. On mobile data only a "2G" class is queued, and any
                            // other class uploads right away.
                            if (networkType.equals(OPNetworkType.NET_TYPE_WIFI)) { // wifi we can update straight
                                Log.d(TAG, "onActivityResult: IKT-network type wifi, so updating..");
                                // we will update the comment
                                updateComment();
                            } else if (networkType.equals(OPNetworkType.NET_TYPE_MOBILE)) { // mobile data, we need to check further
                                Log.d(TAG, "onActivityResult: IKT-network type mobile, checking network class...");
                                if (networkClass.equals(OPConnectionClass.CONN_CLASS_2G)) { // slow uplink, so let's queue it
                                    Log.d(TAG, "onActivityResult: IKT-network class 2G, so queuing...");

                                    createCommentQueue(OPLanguageHandler.getInstance().getStringValue(getContext(), "slow_net"));

                                } else { // other network class, proceed with update comment
                                    Log.d(TAG, "onActivityResult: IKT-network class " + networkClass + ", so updating..");
                                    updateComment();
                                }
                            } else { // other network type, add to queue
                                Log.d(TAG, "onActivityResult: IKT-network type " + networkType + " so queuing...");
                                // we need to create the update item to the queue
                                createCommentQueue(OPLanguageHandler.getInstance().getStringValue(getContext(), "offline"));
                            }
                        } else { // add to the queue
                            Log.d(TAG, "onActivityResult: IKT-offline: adding to queue...");
                            // we need to create the update item to the queue
                            createCommentQueue(OPLanguageHandler.getInstance().getStringValue(getContext(), "offline"));
                        }

                    } else {
                        // we need to update SKUs
                        Log.d(TAG, "onActivityResult: IKT-comment is empty, so updating the sku directly...");
                        if (isOnline()) {
                            Log.d(TAG, "onActivityResult: IKT-online: checking for network type...");

                            if (networkType.equals(OPNetworkType.NET_TYPE_WIFI)) { // wifi we can update straight
                                Log.d(TAG, "onActivityResult: IKT-network type wifi, so updating..");
                                // we will update the sku
                                updateSku();
                            } else if (networkType.equals(OPNetworkType.NET_TYPE_MOBILE)) { // mobile data, we need to check further
                                Log.d(TAG, "onActivityResult: IKT-network type mobile, checking network class...");
                                if (networkClass.equals(OPConnectionClass.CONN_CLASS_2G)) { // slow uplink, so let's queue it
                                    Log.d(TAG, "onActivityResult: IKT-network class 2G, so queuing...");

                                    createUpdateSkuQueue(OPLanguageHandler.getInstance().getStringValue(getContext(), "slow_net"));

                                } else { // other network class, proceed with update sku
                                    Log.d(TAG, "onActivityResult: IKT-network class " + networkClass + ", so updating..");
                                    updateSku();
                                }
                            } else { // other network type, add to queue
                                Log.d(TAG, "onActivityResult: IKT-network type " + networkType + " so queuing...");
                                // we need to create the update item to the queue
                                createUpdateSkuQueue(OPLanguageHandler.getInstance().getStringValue(getContext(), "offline"));
                            }
                        } else { // add to the queue
                            Log.d(TAG, "onActivityResult: IKT-offline: adding to queue...");
                            // we need to create the update item to the queue
                            createUpdateSkuQueue(OPLanguageHandler.getInstance().getStringValue(getContext(), "offline"));
                        }
                    }

                } else {
                    Toast.makeText(getContext(), OPLanguageHandler.getInstance().getStringValue(getContext(), "oops_failed_to_store_sig"), Toast.LENGTH_SHORT).show();
                    slideToActView.resetSlider();
                }

            } else if (requestCode == TAKE_PHOTO_REQUEST_CODE) { // we have taken a photo
                // The photo is stored as a "ShipmentSku" row with the shipment number. The query
                // in updateShipmentPhotoFromStorage matches it, so the new photo shows up on
                // reload.
                picture = ImagePicker.getImagePathFromResult(getContext(), resultCode, data);

                OPUtils.createShipmentPhotoUploadData("ShipmentSku",
                        picture.getAbsolutePath(),
                        shipmentInfo.getShipmentNbr(),
                        String.valueOf(skuInfoList.get(0).getId()));
                Log.d(TAG, "onActivityResult: picturePath: " + picture.getAbsolutePath());

                // let's reload the photo from shipment photo
                updateShipmentPhotoFromStorage();
                adapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // grantResults is empty when the permission request is cancelled, so the length
                // check comes before reading index 0.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "IKT-access storage: granted by user");
                } else {
                    Log.d(TAG, "IKT-access storage: not granted by user");
                    Toast.makeText(getContext(), OPLanguageHandler.getInstance().getStringValue(getContext(), "epod_req_camera_access"), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "IKT-access camera: granted by user");
                    // The camera opens right after the grant, so the user does not need to tap
                    // again.
                    openCamera();
                } else {
                    Log.d(TAG, "IKT-access camera: not granted by user");
                    Toast.makeText(getContext(), OPLanguageHandler.getInstance().getStringValue(getContext(), "epod_cannot_be_taken"), Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void createUpdateSkuQueue(String reasonForQueue) {
        String url = OPApi.getApiUrl(getContext()) + "/consignee-api/sku";
        String json = new Gson().toJson(skuInfoList);
        OPUtils.createQueuedEvent("SKU Update",
                String.valueOf(skuInfoList.get(0).getShipmentId()),
                shipmentInfo.getShipmentNbr(),
                json,
                url,
                reasonForQueue);
    }

    /**
     * Both events are queued because the sku update is otherwise started only by a successful
     * comment update. Queuing the comment alone would drop the sku changes.
     */
    private void createCommentQueue(String reasonForQueue) {
        String commentUrl = OPApi.getApiUrl(getContext()) + "/consignee-api/shipments/comment";
        String commentPayload = "{\"comment\":" + JSONObject.quote(shipmentComment) + "}";
        OPUtils.createQueuedEvent("Comment Update",
                String.valueOf(skuInfoList.get(0).getShipmentId()),
                shipmentInfo.getShipmentNbr(),
                commentPayload,
                commentUrl,
                reasonForQueue);

        // we also need to create the update sku to the queue
        String skuUrl = OPApi.getApiUrl(getContext()) + "/consignee-api/sku";
        String json = new Gson().toJson(skuInfoList);
        OPUtils.createQueuedEvent("SKU Update",
                String.valueOf(skuInfoList.get(0).getShipmentId()),
                shipmentInfo.getShipmentNbr(),
                json,
                skuUrl,
                reasonForQueue);
    }


    /** The loader of the server thumbnails of this fragment, built at the first one, shut down in onDestroy. */
    private Picasso thumbnailPicasso() {
        if (thumbnailPicasso == null) {
            // create the okHttpClient
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request originalRequest = chain.request();

                        // The token is read inside the interceptor, so each request carries the
                        // token current at load time. The photo id comes from the url's fragment
                        // (not sent).
                        Request.Builder builder = originalRequest.newBuilder()
                                .addHeader("x-openport-token", OPUserInfo.getUserLoginInfo(getContext()).getToken())
                                .addHeader("photoId", originalRequest.url().fragment())
                                .addHeader("size", "75");

                        Request newRequest = builder.build();
                        return chain.proceed(newRequest);
                    })
                    .build();

            thumbnailPicasso = new Picasso.Builder(getContext())
                    .downloader(new OkHttp3Downloader(okHttpClient))
                    .build();
        }
        return thumbnailPicasso;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thumbnailPicasso != null) {
            thumbnailPicasso.shutdown();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Force the field mChildFragmentManager to null to be able to re-set it with the childFragmentManager
        try {
            // A null field means the lookup in the static block failed, so there is nothing to
            // clear.
            if (sChildFragmentManagerField != null) {
                sChildFragmentManagerField.set(this, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error setting mChildFragmentManager field", e);
        }
    }

    @Override
    public void onUploadStarted(String operation, OPPhotoUploadData podUploadData) {
        progressLayout.setVisibility(View.VISIBLE);
        if (operation.equals("Signature")) {
            String message = String.format(OPLanguageHandler.getInstance().getStringValue(getContext(), "uploading_sig"), operation);
            progressLabel.setText(message);
        } else {
            String message = String.format(OPLanguageHandler.getInstance().getStringValue(getContext(), "uploading_epod"), operation);
            progressLabel.setText(message);
        }
    }

    @Override
    public void onUploadSuccess(String operation, OPPhotoUploadData podUploadData) {
        // we will start processing SKU photo uploads here
        processSkuPodUpload();
    }

    @Override
    public void onUploadFailed(String operation, OPPhotoUploadData podUploadData, String spName) {
        // Any upload failure stops the chain here. The slider is reset so the whole submission can
        // be retried.
        progressLayout.setVisibility(View.GONE);

        slideToActView.resetSlider();

        // create the alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(OPLanguageHandler.getInstance().getStringValue(getContext(), "submission_failed"))
                .setMessage(OPLanguageHandler.getInstance().getStringValue(getContext(), "problem_updating_shipment"))
                .setPositiveButton(OPLanguageHandler.getInstance().getStringValue(getContext(), "okay"), (dialog, which) -> {
                    // reset the button
                    slideToActView.resetSlider();
                })
                .show();
    }

    @Override
    public void onUploadFinished(OPSkuInfo skuInfo) {
        // flag the sku as uploaded
        skuInfo.setPhotoUploaded(true);

        // we will replace the ref on the list
        for (int i = 0; i< skuInfoList.size(); i++) {
            // Skus are matched by id, not by reference, because the handler may pass back a
            // different object for the same sku.
            if (skuInfo.getId() == skuInfoList.get(i).getId()) {
                skuInfoList.set(i, skuInfo);
            }
        }

        // let's continue to the next SKU
        processSkuPodUpload();
    }

    @Override
    public void onUploadShipmentPhotoFinished(String shipmentNbr) {
        // at this point uploading shipment photo is done
        progressLayout.setVisibility(View.GONE);

        // let's make the button gone, so that after uploading, it will no longer slide to act again
        buttonLayout.setVisibility(View.GONE);

        // refresh the shipment list here
        Intent intent = new Intent("com.zalritra.consignee.prdIntentFilter");
        getContext().sendBroadcast(intent);
    }

    // uploads the pod of the first sku whose photos are not uploaded yet, then the shipment photos
    private void processSkuPodUpload() {
        // Only the first sku whose photos are not marked uploaded is started here. The next one
        // starts from onUploadFinished, which marks the sku and calls this method again, so skus
        // upload one at a time. Once none are pending, the shipment-level photos are uploaded.
        List<OPSkuInfo> pendingList = new ArrayList<>();
        for (int i = 0; i < skuInfoList.size(); i++) {
            OPSkuInfo skuInfo = skuInfoList.get(i);
            if (!skuInfo.isPhotoUploaded()) {
                pendingList.add(skuInfo);
            }
        }

        if (pendingList.size() > 0) {
            OPSkuInfo skuInfo = pendingList.get(0);
            OPPodUploadHandler podHandler = new OPPodUploadHandler(skuInfo);
            podHandler.setListener(this);
            podHandler.startPodUpload(getContext());
        } else {
            Log.d(TAG, "processSkuPodUpload: IKT-Uploading SKU ePOD done!!!");
            uploadShipmentPhotos();
        }
    }

    private void uploadShipmentPhotos() {
        Log.d(TAG, "uploadShipmentPhotos: checking for shipment photo upload: " + shipmentInfo.getShipmentNbr());
        OPPodUploadHandler podHandler = new OPPodUploadHandler();
        podHandler.setListener(this);
        podHandler.startShipmentPhotoUpload(getContext(), shipmentInfo.getShipmentNbr());
    }

    private int getSKuPosition(OPSkuInfo skuInfo) {
        int pos = 0;

        for (int i = 0; i < skuInfoList.size(); i++) {
            if (skuInfoList.get(i).getId() == skuInfo.getId()) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * Only OPSkuInfo rows are compared, so the add-photo and comment rows at the top are skipped.
     */
    private int getObjectListPosition(OPSkuInfo skuInfo) {
        int pos = 0;

        for (int i = 0; i < detailItemList.size(); i++) {
            // we will check if the object is an instance of OPSkuInfo class
            if (detailItemList.get(i) instanceof OPSkuInfo) {
                OPSkuInfo info = (OPSkuInfo) detailItemList.get(i);
                if (info.getId() == skuInfo.getId()) {
                    pos = i;
                    break;
                }
            }

        }

        return pos;
    }

    /**
     * Any network type other than "0" counts as online.
     */
    private boolean isOnline() {
        String networkType = OPSystemUtils.getNetworkType(getContext());

        return !networkType.equals(OPNetworkType.NET_TYPE_NONE);
    }

    private class DetailItemListAdapter extends BaseAdapter {
        private List<Object> mObjectList;
        private Context mContext;


        public DetailItemListAdapter(Context context, List<Object> objectList) {
            this.mContext = context;
            this.mObjectList = objectList;
        }

        @Override
        public int getCount() {
            if (mObjectList != null) {
                return mObjectList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mObjectList != null)
                return mObjectList.get(position);

            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View rowView = view;
            // mContext must be an Activity because its layout inflater is used.
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();

            // let's get the object
            Object object = mObjectList.get(position);

            // REM: this is not yet used in this fragment
            if (object instanceof OPDetailItem) {
                if (rowView == null) {
                    rowView = inflater.inflate(R.layout.shipment_details_list_item, parent, false);
                }
                TextView titleLabel = rowView.findViewById(R.id.title_label);
                TextView subtitleLabel = rowView.findViewById(R.id.subtitle_label);

                OPDetailItem detailItem = (OPDetailItem) object;

                // check if the subtitle is null or not, if null, let's titlelabel fit the screen
                if (detailItem.getSubtitle() == null) {
                    titleLabel.setText(detailItem.getTitle());
                    titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    subtitleLabel.setVisibility(View.GONE);
                } else {
                    titleLabel.setText(detailItem.getTitle());
                    subtitleLabel.setText(detailItem.getSubtitle());
                    subtitleLabel.setVisibility(View.VISIBLE);
                }

            } else if (object instanceof OPCommentItem) {

                if (rowView == null)
                    rowView = inflater.inflate(R.layout.shipment_epod_comment_list_item, parent, false);

                OPCustomTextView titleLabel = rowView.findViewById(R.id.titleLabel);
                OPCustomEditText commentField = rowView.findViewById(R.id.comment_field);

                OPCommentItem commentItem = (OPCommentItem) object;
                titleLabel.setText(commentItem.getTitle());
                commentField.setText(commentItem.getComment());
                // a recycled row drops the watcher of its earlier bind (kept in its tag)
                if (commentField.getTag() != null) {
                    commentField.removeTextChangedListener((TextWatcher) commentField.getTag());
                }

                TextWatcher commentWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // An empty field is stored as "", never null. The text is also written
                        // back to the item, so a rebind shows what was typed.
                        if (s.length() > 0)
                            shipmentComment = s.toString();
                        else
                            shipmentComment = "";

                        commentItem.setComment(shipmentComment);

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                commentField.addTextChangedListener(commentWatcher);
                commentField.setTag(commentWatcher);
            } else if (object instanceof OPAddPhotoItem) {
                OPAddPhotoItem addPhotoItem = (OPAddPhotoItem) object;
                if (rowView == null)
                    rowView = inflater.inflate(R.layout.shipment_sku_add_photo_list_item, parent, false);

                OPCustomTextView titleLabel = rowView.findViewById(R.id.title_label);

                // photo layout goes here
                LinearLayout photoLayout = rowView.findViewById(R.id.photo_layout);

                HorizontalScrollView horizontalScrollView = rowView.findViewById(R.id.horizontal_scroll_view);

                // we will set the title
                titleLabel.setText(addPhotoItem.getTitle());

                int i = 0;

                // let's remove all views
                photoLayout.removeAllViews();

                // let's inflate the photo now
                for (OPSkuPhotoItem photoItem : addPhotoItem.getPhotos()) {
                    // Photo views are built fresh on every bind, after removeAllViews, so a
                    // recycled row never keeps the photos of an earlier bind.
                    View photoHolder = inflater.inflate(R.layout.shipment_sku_add_photo_placeholder_item, null);

                    ImageView imageView = photoHolder.findViewById(R.id.image_view);
                    // A local file path wins over the server url, so a photo not yet uploaded is
                    // shown from disk.
                    if (photoItem.getPath() != null && !photoItem.getPath().equals("")) {
                        String myLoad = photoItem.getPath();

                        Picasso.get().load(new File(myLoad)).fit().centerCrop().placeholder(R.drawable.ic_launcher_background).into(imageView);
                    } else {
                        // REF: If not, let's check it in our server...
                        // we will have a okHttp connection object
                        if (photoItem.getUrl() != null && !photoItem.getUrl().equals("")) {


                            // we will replace the url for the thumbnail; the photo id rides in
                            // its fragment, so each photo has its own request and cache key
                            String thumbnailUrl = photoItem.getUrl().replace("sku/photos", "shipments/thumbnail");

                            thumbnailPicasso().load(thumbnailUrl + "#" + photoItem.getPhotoId())
                                    .fit()
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_launcher_background)
                                    .into(imageView);

                        } else {
                            // With neither a path nor a url, the item is the placeholder and shows
                            // its resource image.
                            imageView.setImageResource(photoItem.getResImage());
                        }
                    }

                    // now let's manage the delete button layout
                    if (!shipmentInfo.isHistory()) {
                        // The placeholder never gets a delete button. Real photos get one only
                        // while the shipment is not history.
                        if (!photoItem.getTitle().equalsIgnoreCase("Placeholder")) {
                            Button deleteImgButton = photoHolder.findViewById(R.id.delete_img_btn);
                            bindDeleteImgButton(deleteImgButton, photoItem);
                        }
                    }

                    imageView.setClipToOutline(true);
                    // The index counts every photo in order. The placeholder is added last, so the
                    // index of each real photo matches its position in getPhotos for the image
                    // viewer.
                    imageView.setOnClickListener(photoClickListener(photoItem, i));

                    // we will add the view to the layout
                    photoLayout.addView(photoHolder);

                    i++;
                }

                // Scrolling is posted so it runs after the new photo views are laid out. This
                // brings the last item, normally the placeholder, into view.
                horizontalScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                });

            } else if (object instanceof OPSkuInfo) {
                final OPSkuInfo skuDetailItem = (OPSkuInfo) object;
                // we will set the total damaged quantity for this item
                skuDetailItem.setTotalDamagedQty(skuDetailItem.getConsigneeDamagedQty());

                Log.d(TAG, "getView: skuDetailItem-photos: " + skuDetailItem.getPhotos());

                // True there are photos for this sku, so let's inflate the view having a photo layout
                if (skuDetailItem.getPhotos() != null && skuDetailItem.getPhotos().size() > 0) {
                    if (rowView == null) {
                        rowView =  inflater.inflate(R.layout.shipment_sku_with_photo_list_item, parent, false);
                    }

                    View topSpaceView = rowView.findViewById(R.id.topSpace);
                    RelativeLayout editIndicatorLayout = rowView.findViewById(R.id.editIndicatorLayout);

                    RelativeLayout containerLayout = rowView.findViewById(R.id.containerLayout);


                    RelativeLayout skuDetailsLayout = rowView.findViewById(R.id.sku_details_layout);

                    TextView productNameLabel = rowView.findViewById(R.id.sku_nbr_label);
                    TextView skuDescLabel = rowView.findViewById(R.id.sku_desc_label);
                    TextView orderedQtyLabel = rowView.findViewById(R.id.sku_count_label);

                    LinearLayout photoContainerLayout = rowView.findViewById(R.id.sku_photo_container_layout);

                    LinearLayout itemPhotolayout = rowView.findViewById(R.id.sku_photo_layout);

                    double orderedQty = skuDetailItem.getOrderedQty();

                    // we need to deduct the damaged and shortage quantities and add the overage quantity
                    orderedQty = orderedQty - skuDetailItem.getTotalDamagedQty() - skuDetailItem.getConsigneeShortageQty() + skuDetailItem.getConsigneeOverageQty();

                    productNameLabel.setText(skuDetailItem.getProductCd());
                    skuDescLabel.setText(skuDetailItem.getProductDescTxt());
                    // Formatting uses the device locale, so 7.5 shows as "7.50" or, in
                    // comma-decimal locales, "7,50", followed by the unit.
                    orderedQtyLabel.setText(String.format(Locale.getDefault(), "%.2f", orderedQty) + " " + skuDetailItem.getVolUOM());

                    // let's set onclicklistener to direct to the sku screen
                    skuDetailsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startSKuDetailsActivity(skuDetailItem);
                        }
                    });

                    // we will alternate the color depending on the row
                    int parity = position % 2;
                    if (parity == 0) {
                        skuDetailsLayout.setBackgroundColor(
                                ContextCompat.getColor(getContext(), R.color.colorEvenRow)
                        );

                        // photo
                        photoContainerLayout.setBackgroundColor(
                                ContextCompat.getColor(getContext(), R.color.colorEvenRow)
                        );

                        // also the topSpaceView
                        topSpaceView.setBackgroundColor(
                                ContextCompat.getColor(getContext(), R.color.colorEvenRow)
                        );

                    } else {
                        skuDetailsLayout.setBackgroundColor(
                                ContextCompat.getColor(getContext(), R.color.colorOddRow)
                        );

                        // photo layout
                        photoContainerLayout.setBackgroundColor(
                                ContextCompat.getColor(getContext(), R.color.colorOddRow)
                        );

                        // also the topSpaceView
                        topSpaceView.setBackgroundColor(
                                ContextCompat.getColor(getContext(), R.color.colorOddRow)
                        );
                    }

                    // if edited, let's use the edit indicator color
                    if (skuDetailItem.isEditted()) {
                        editIndicatorLayout.setBackgroundColor(
                                ContextCompat.getColor(getContext(), R.color.colorSkuEditIndicator)
                        );

                    } else {
                        if (parity == 0) {
                            editIndicatorLayout.setBackgroundColor(
                                    ContextCompat.getColor(getContext(), R.color.colorEvenRow)
                            );
                        } else {
                            editIndicatorLayout.setBackgroundColor(
                                    ContextCompat.getColor(getContext(), R.color.colorOddRow)
                            );
                        }
                    }

                    // let's empty the item photo layout
                    itemPhotolayout.removeAllViews();
                    if (skuDetailItem.getPhotos() != null && skuDetailItem.getPhotos().size() > 0) {
                        int i = 0;
                        for (final OPSkuPhotoItem photoItem : skuDetailItem.getPhotos()) {
                            View photoHolder = inflater.inflate(R.layout.shipment_epod_photo_item, null);

                            ImageView imageView = photoHolder.findViewById(R.id.image_view);


                            if (photoItem.getPath() != null && !photoItem.getPath().equals("")) {
                                String myLoad = photoItem.getPath();
                                Log.d(TAG, "getView: myLoad: " + myLoad);

                                Picasso.get().load(new File(myLoad)).fit().centerCrop().placeholder(R.drawable.ic_launcher_background).into(imageView);
                            } else {
                                // REF: If not, let's check it in our server...
                                // we will have a okHttp connection object
                                if (photoItem.getUrl() != null && !photoItem.getUrl().equals("")) {


                                    // we will replace the url for the thumbnail; the photo id
                                    // rides in its fragment, so each photo has its own cache key
                                    String thumbnailUrl = photoItem.getUrl().replace("sku/photos", "shipments/thumbnail");
                                    Log.d(TAG, "getView: myLoad: " + thumbnailUrl);
                                    thumbnailPicasso().load(thumbnailUrl + "#" + photoItem.getPhotoId())
                                            .fit()
                                            .centerCrop()
                                            .placeholder(R.drawable.ic_launcher_background)
                                            .into(imageView);

                                }
                            }


                            imageView.setClipToOutline(true);


                            int finalI = i;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.d(TAG, "onClick: IKT-tntItem.photos.size: " + skuDetailItem.getPhotos().size());

                                    Intent intent = new Intent(getActivity(), OPImageViewerActivity.class);
                                    // The viewer gets the whole sku plus the tapped index, so it
                                    // can page through all of its photos.
                                    intent.putExtra("extra_tnt_photo_item", skuDetailItem);
                                    intent.putExtra("position", finalI);
                                    startActivity(intent);
                                }
                            });

                            // we will add the view to the layout
                            itemPhotolayout.addView(photoHolder);

                            i++;
                        }

                        // now, we need to make the photo container layout visible
                        photoContainerLayout.setVisibility(View.VISIBLE);
                    } else {
                        photoContainerLayout.setVisibility(View.GONE);
                    }

                } else {
                    if (rowView == null) {
                        rowView =  inflater.inflate(R.layout.shipment_sku_list_item, parent, false);
                    }

                    RelativeLayout editIndicatorLayout = rowView.findViewById(R.id.editIndicatorLayout);

                    RelativeLayout containerLayout = rowView.findViewById(R.id.containerLayout);


                    RelativeLayout skuDetailsLayout = rowView.findViewById(R.id.sku_details_layout);

                    TextView productNameLabel = rowView.findViewById(R.id.sku_nbr_label);
                    TextView skuDescLabel = rowView.findViewById(R.id.sku_desc_label);
                    TextView orderedQtyLabel = rowView.findViewById(R.id.sku_count_label);

                    double orderedQty = skuDetailItem.getOrderedQty();

                    // we need to deduct the damaged and shortage quantities and add the overage quantity
                    orderedQty = orderedQty - skuDetailItem.getTotalDamagedQty() - skuDetailItem.getConsigneeShortageQty() + skuDetailItem.getConsigneeOverageQty();

                    productNameLabel.setText(skuDetailItem.getProductCd());
                    skuDescLabel.setText(skuDetailItem.getProductDescTxt());
                    orderedQtyLabel.setText(String.format(Locale.getDefault(), "%.2f", orderedQty) + " " + skuDetailItem.getVolUOM());

                    // let's set onclicklistener to direct to the sku screen
                    skuDetailsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startSKuDetailsActivity(skuDetailItem);
                        }
                    });

                    // we will alternate the color depending on the row
                    int parity = position % 2;
                    if (parity == 0) {
                        skuDetailsLayout.setBackgroundColor(
                                ContextCompat.getColor(getContext(), R.color.colorEvenRow)
                        );
                    } else {
                        skuDetailsLayout.setBackgroundColor(
                                ContextCompat.getColor(getContext(), R.color.colorOddRow)
                        );
                    }

                    // if edited, let's use the edit indicator color
                    if (skuDetailItem.isEditted()) {
                        editIndicatorLayout.setBackgroundColor(
                                ContextCompat.getColor(getContext(), R.color.colorSkuEditIndicator)
                        );

                    } else {
                        if (parity == 0) {
                            editIndicatorLayout.setBackgroundColor(
                                    ContextCompat.getColor(getContext(), R.color.colorEvenRow)
                            );
                        } else {
                            editIndicatorLayout.setBackgroundColor(
                                    ContextCompat.getColor(getContext(), R.color.colorOddRow)
                            );
                        }
                    }
                }



            } else if (object instanceof OPSkuButtonItem) {
                // no OPSkuButtonItem is added to the list in this fragment

                if (rowView == null)
                    rowView = inflater.inflate(R.layout.shipment_sku_button_list_item, parent, false);

                final Button button = rowView.findViewById(R.id.button);
                button.setText(((OPSkuButtonItem) object).getTitle());



                button.setOnClickListener(v -> {
                    openSignatureActivity();
                });
            }


            return rowView;
        }

        @Override
        public int getViewTypeCount() {
            // This must cover every value getItemViewType returns (0 to 5). Recycled rows are only
            // handed back for the same type.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            Object object = mObjectList.get(position);
            if (object instanceof OPDetailItem) {
                return 0;
            } else if (object instanceof OPCommentItem) {
                return 1;
            } else if (object instanceof OPAddPhotoItem) {
                return 2;
            } else if (object instanceof OPSkuInfo) {
                OPSkuInfo skuInfo = (OPSkuInfo) object;
                // True there are photos for this sku
                if (skuInfo.getPhotos() != null && skuInfo.getPhotos().size() > 0) {
                    return 3;
                } else {
                    return 4;
                }
            } else {
                return 5;
            }
        }
    }

    /**
     * Checks the device storage first, then the camera permission before opening the camera
     */
    private void openCameraActivity() {

        // check for device's remaining storage
        if (OPSystemUtils.getAvailableSpaceInMB() <= 100) { // we will tolerate alert at 100MB remaining
            if (!isStorageAlertDisplayed)
                createStorageAlert(getActivity());
            else
                isStorageAlertDisplayed = false;
        } else {
            // we will check for camera permission
            int cameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            Log.d(TAG, "IKT-cameraPermission: " + cameraPermission);
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "IKT-camera permission granted");
                openCamera();
            } else {
                // Should we show an explanation
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CAMERA)) {
                    Log.d(TAG, "IKT-camera permission NOT granted");
                    // show an explanation to the user
                    Toast.makeText(getContext(), OPLanguageHandler.getInstance().getStringValue(getContext(), "camera_access_req"), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "IKT-camera permission NOT granted - request permission");
                    // No explanation needed, we can request the permission. The fragment asks
                    // itself, so the answer reaches its onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
        }
    }

    private void createStorageAlert(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(OPLanguageHandler.getInstance().getStringValue(getContext(), "limited_storage"));
        builder.setMessage(OPLanguageHandler.getInstance().getStringValue(getContext(), "device_running_low_storage"));
        builder.setCancelable(true);
        builder.setPositiveButton(
                OPLanguageHandler.getInstance().getStringValue(getContext(), "open_gallery"),
                (dialog, id) -> {

                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setType("image/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    isStorageAlertDisplayed = false;
                });

        builder.show();
    }

    private void openCamera() {
        Intent chooseImageIntent = ImagePicker.getPickImageIntent(getContext());
        startActivityForResult(chooseImageIntent, TAKE_PHOTO_REQUEST_CODE);
    }

    private void bindDeleteImgButton(Button deleteButton, OPSkuPhotoItem item) {

        // show the button
        if (deleteButton != null) {
            deleteButton.setVisibility(View.VISIBLE);

            deleteButton.setOnClickListener(v -> {

                // delete the stored upload data of this photo
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Only locally stored shipment photo rows, matched by their upload id, are
                        // deleted here.
                        RealmResults<OPPhotoUploadData> shipmentPhotoData = realm.where(OPPhotoUploadData.class)
                                .equalTo("id", item.getUploadId())
                                .equalTo("operation", "ShipmentSku")
                                .findAll();

                        shipmentPhotoData.deleteAllFromRealm();
                    }
                });
                realm.close();

                // then find it on the data list
                addPhotoItem.getPhotos().remove(item);

                // notify the adapter to reflect the changes
                adapter.notifyDataSetChanged();

            });
        }
    }

    private View.OnClickListener photoClickListener(OPSkuPhotoItem photoItem, int position) {
        return v -> {
            // The "Placeholder" title marks the add-photo tile. Tapping it starts the camera flow
            // instead of the viewer.
            if (photoItem.getTitle().equals("Placeholder")) {
                openCameraActivity();
            } else {
                Intent intent = new Intent(getActivity(), OPImageViewerActivity.class);
                intent.putExtra("extra_tnt_photo_item", addPhotoItem);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        };
    }

}
