/*
 * Works through a Realm-backed queue of pending rows. checkQueue takes the first row with status
 * "pending", marks it "uploading" and sends it by tag, either as a comment update or as a SKU
 * update, through OPNetworkManager. A SKU row then leads to a chain of photo uploads run through
 * OPPodUploadHandler callbacks: the matching signature, then each SKU whose photo is not yet
 * flagged, then the shipment photos. After that the row is deleted and checkQueue runs again. The
 * singleton keeps the current row, the parsed SKU list, the context and the isUploading flag
 * between callbacks, so it handles one row in flight at a time. A network or upload failure puts
 * the row back to "pending" and ends the chain.
 */
package com.zalritra.consignee.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zalritra.consignee.model.realm.OPPhotoUploadData;
import com.zalritra.consignee.model.realm.OPQueueData;
import com.zalritra.consignee.model.shipment.OPSkuInfo;
import com.zalritra.consignee.network.OPNetworkManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OPQueueHandler implements OPPodUploadHandler.OPPodUploadHandlerListener {
    public static final String TAG = "OPQueueHandler";

    /**
     * Created eagerly. Because the constructor is private, every caller shares this one queue
     * state.
     */
    private static final OPQueueHandler ourInstance = new OPQueueHandler();

    public static OPQueueHandler getInstance() {
        return ourInstance;
    }

    /**
     * Set by checkQueue. Later callbacks reuse it to build network managers and upload handlers
     * and to show toasts, so checkQueue must run before any upload starts.
     */
    private Context context;

    /**
     * Holds the SKUs parsed from the current SKU row's payload. onUploadFinished flags entries in
     * it, and processSkuPodUpload reads it to pick the next SKU.
     */
    private List<OPSkuInfo> skuInfoList = new ArrayList<>();

    // check for uploading operation
    private boolean isUploading = false;

    // use to remove the processed data
    // the data stays under this instance until the photo upload by OPPodUploadHandler is finished
    private OPQueueData processedQueueData;

    private OPQueueHandler() {
    }

    public boolean isUploading() {
        return isUploading;
    }

    /**
     * Opens and closes its own Realm instance. It returns true when at least one row has status
     * "pending".
     */
    public boolean isQueueAvailable() {
        Realm realm = Realm.getDefaultInstance();
        boolean available = realm.where(OPQueueData.class)
                .equalTo("status", "pending")
                .findAll().size() > 0;
        realm.close();
        return available;
    }

    /**
     * Runs the same query as isQueueAvailable but hands back the live results instead of a flag.
     */
    public RealmResults<OPQueueData> getQueueList() {
        return Realm.getDefaultInstance().where(OPQueueData.class)
                .equalTo("status", "pending")
                .findAll();
    }

    public void checkQueue(Context context) {
        this.context = context;
        RealmResults<OPQueueData> queueDataList = Realm.getDefaultInstance().where(OPQueueData.class)
                .equalTo("status", "pending")
                .findAll();

        // Only "pending" rows match, so a row already marked "uploading" is not picked up a second
        // time.
        if (queueDataList.size() > 0) {
            // get the first data and do the uploading
            OPQueueData queueData = queueDataList.first();
            Log.d(TAG, "checkQueue: IKT-processing queue: " + queueData.toString());

            processQueue(queueData);
        } else {
            // stop processing when queue data is empty
            isUploading = false;
            Log.d(TAG, "checkQueue: IKT-no more queue available..");
        }
    }

    /**
     * A tag other than these two sends nothing and changes neither the row nor isUploading.
     */
    private void processQueue(OPQueueData queueData) {
        if (queueData.getTag().equals("Comment Update")) {
            updateComment(queueData);
        } else if (queueData.getTag().equals("SKU Update")) {
            updateSku(queueData);
        }
    }

    private void updateComment(OPQueueData queueData) {
        // set status to uploading
        isUploading = true;
        // Kept so that the photo-upload callbacks, which get no row argument, can later revert or
        // delete this row.
        processedQueueData = queueData;
        Realm realm = Realm.getDefaultInstance();
        // Changing the status inside a transaction takes the row out of the "pending" queries
        // while its request is running.
        realm.executeTransaction(r -> {
            // change the status
            queueData.setStatus("uploading");
            r.insertOrUpdate(queueData);
        });

        String payload = queueData.getPayload();

        OPNetworkManager networkManager = new OPNetworkManager(context);
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String response) {
                // After the comment row is deleted, a pending SKU row is sent directly. If there
                // is none, the chain stops without calling checkQueue, so any other pending
                // comment rows wait for the next checkQueue call.
                realm.executeTransaction(r -> {
                    // delete from queue after processing it
                    queueData.deleteFromRealm();
                });

                // & check for unprocessed sku
                OPQueueData sku = realm.where(OPQueueData.class)
                        .equalTo("status", "pending")
                        .equalTo("tag", "SKU Update")
                        .findFirst();

                if (sku != null) {
                    updateSku(sku);
                } else {
                    isUploading = false;
                }
            }

            @Override
            public void onFailure(String message) {
                // Reverting to "pending" lets the next checkQueue retry this row.
                isUploading = false;
                Log.d(TAG, "onFailure: IKT-oops failed: " + message);
                realm.executeTransaction(r -> {
                    // change the status to pending
                    queueData.setStatus("pending");
                    r.insertOrUpdate(queueData);
                });

                // The toast is chosen by matching the failure text case-insensitively. "403" and
                // "401" arrive as status codes in text form.
                if (message.equalsIgnoreCase("Connect timed out")) {
                    OPToast.getInstance().toastForTimedout(context);
                } else if (message.equalsIgnoreCase("403")){
                    OPToast.getInstance().toastForForbidden(context);
                } else if (message.equalsIgnoreCase("401")){
                    OPToast.getInstance().toastForUnauthorized(context);
                } else {
                    OPToast.getInstance().toastForGenericNetworkFailed(context);
                }
            }
        });

        networkManager.updateShipmentComment(queueData.getShipmentNbr(), payload);
    }

    private void updateSku(OPQueueData queueData) {
        // set status to uploading
        isUploading = true;
        processedQueueData = queueData;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // change the status
            queueData.setStatus("uploading");
            r.insertOrUpdate(queueData);
        });

        // init skuInfo
        skuInfoList.clear();
        Gson gson = new Gson();
        // On a malformed payload the list keeps whatever was parsed before the error, possibly
        // nothing, and the request below still sends the raw payload.
        try {
            // convert string array into sku obj
            JSONArray jsonArray = new JSONArray(queueData.getPayload());
            for (int i=0; i<jsonArray.length(); i++) {
                OPSkuInfo skuInfo = gson.fromJson(jsonArray.getJSONObject(i).toString(), OPSkuInfo.class);
                skuInfoList.add(skuInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OPNetworkManager networkManager = new OPNetworkManager(context);
        networkManager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: IKT-response:" + response);
                // Uploads the pending signature whose skuId equals this row's queue object id.
                // onUploadSuccess then starts the per-SKU uploads; when none matches (it went up
                // on an earlier try of this row), they start right away.
                OPPodUploadHandler podUploadHandler = new OPPodUploadHandler();
                podUploadHandler.setListener(OPQueueHandler.this);
                // also process photo upload

                OPPhotoUploadData uploadData = realm.where(OPPhotoUploadData.class)
                        .equalTo("operation", "Signature")
                        .equalTo("skuId", queueData.getQueueObjectId())
                        .equalTo("status", "pending")
                        .findFirst();
                if (uploadData != null)
                    podUploadHandler.uploadPod(context, uploadData);
                else
                    processSkuPodUpload();
            }

            @Override
            public void onFailure(String message) {
                // As with comments, the row returns to "pending" for a later retry.
                isUploading = false;
                realm.executeTransaction(r -> {
                    // change the status
                    queueData.setStatus("pending");
                    r.insertOrUpdate(queueData);
                });

                if (message.equalsIgnoreCase("Connect timed out")) {
                    OPToast.getInstance().toastForTimedout(context);
                } else if (message.equalsIgnoreCase("403")){
                    OPToast.getInstance().toastForForbidden(context);
                } else if (message.equalsIgnoreCase("401")){
                    OPToast.getInstance().toastForUnauthorized(context);
                } else {
                    OPToast.getInstance().toastForGenericNetworkFailed(context);
                }
            }
        });

        networkManager.updateSku(queueData.getPayload());
    }

    /**
     * Each call uploads only the first SKU not yet flagged. Its completion comes back through
     * onUploadFinished, which flags it and calls this again, so the list is walked one SKU per
     * round. With three SKUs of which two are flagged, the third is uploaded; once all three are
     * flagged, the shipment photos start.
     */
    private void processSkuPodUpload() {
        List<OPSkuInfo> skuList = new ArrayList<>();
        for (int i=0; i<skuInfoList.size(); i++) {
            OPSkuInfo skuInfo = skuInfoList.get(i);

            if (!skuInfo.isPhotoUploaded()) {
                skuList.add(skuInfo);
            }
        }

        if (skuList.size() > 0) {
            // continue uploading
            OPSkuInfo skuInfo = skuList.get(0);
            OPPodUploadHandler podUploadHandler = new OPPodUploadHandler(skuInfo);
            podUploadHandler.setListener(this);
            podUploadHandler.startPodUpload(context);
        } else {
            // the SKU photos are done; the shipment photos go next, and
            // onUploadShipmentPhotoFinished ends the row
            OPPodUploadHandler podUploadHandler = new OPPodUploadHandler();
            podUploadHandler.setListener(this);
            // Depends on processedQueueData still being set from updateSku.
            podUploadHandler.startShipmentPhotoUpload(context, processedQueueData.getShipmentNbr());
        }
    }

    @Override
    public void onUploadShipmentPhotoFinished(String nbr) {
        // stop processing Item PODS
        // first remove queue from db
        if (processedQueueData != null) {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(r -> {
                processedQueueData.deleteFromRealm();
            });
            realm.close();
            processedQueueData = null;
        }

        Log.d(TAG, "processSkuPodUpload: IKT-Uploading SKU ePOD done!!!");
        isUploading = false;
        checkQueue(context);
    }

    /*
        OPPodUploadHandlerListener
     */
    @Override
    public void onUploadStarted(String operation, OPPhotoUploadData photoUploadData) {
        if (operation.equals("Signature")) {
            Log.d(TAG, "onUploadStarted: IKT-start uploading " + operation);
        } else {
            Log.d(TAG, "onUploadStarted: IKT-Uploading ePOD for " + operation);
        }
    }

    @Override
    public void onUploadSuccess(String operation, OPPhotoUploadData photoUploadData) {
        // A finished signature upload moves the chain on to the SKU photos.
        processSkuPodUpload();
    }

    @Override
    public void onUploadFinished(OPSkuInfo skuInfo) {
        // set uploaded flag for this skuinfo
        skuInfo.setPhotoUploaded(true);
        // Entries are matched by getId with ==. The flagged object replaces the entry, so
        // processSkuPodUpload skips it on the next pass.
        for (int i=0; i<skuInfoList.size(); i++) {
            if (skuInfo.getId() == skuInfoList.get(i).getId()) {
                skuInfoList.set(i, skuInfo);
            }
        }
        processSkuPodUpload();
    }

    @Override
    public void onUploadFailed(String operation, OPPhotoUploadData photoUploadData, String reason) {
        // Unlike onUploadShipmentPhotoFinished, this does not call checkQueue. The row waits as
        // "pending" until something else calls it.
        Log.d(TAG, "onUploadFailed: IKT-upload failed: " + reason);
        // the row goes back to pending, so the next checkQueue tries it again
        isUploading = false;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            processedQueueData.setStatus("pending");
            r.insertOrUpdate(processedQueueData);
        });
        realm.close();
    }

}
