/*
 * Uploads queued photos one at a time from Realm records and reports progress to an optional
 * listener. startPodUpload and startShipmentPhotoUpload each take the first pending record for a
 * SKU or a shipment, deleting records with no file on the way, and hand it to uploadPod. A
 * successful upload calls the matching start method again and deletes the record, so the chain
 * runs until nothing is pending and a finish callback fires. A failure puts the record back to
 * pending and ends the chain. startPodUpload, and any upload of a delivery photo, need skuInfo set
 * first.
 */
package com.zalritra.consignee.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zalritra.consignee.model.realm.OPPhotoUploadData;
import com.zalritra.consignee.model.shipment.OPSkuInfo;
import com.zalritra.consignee.network.OPNetworkManager;

import io.realm.Realm;
import io.realm.RealmResults;

public class OPPodUploadHandler {
    private static final String TAG = "OPPodUploadHandler";

    public static final String POD_UPLOAD_DONE_INTENT_FILTER = "com.zalritra.consignee.prdIntentFilter";

    private OPPodUploadHandlerListener listener;
    /**
     * Read by startPodUpload for its id and by uploadPod for the labels of delivery photos; left
     * null, those calls throw.
     */
    private OPSkuInfo skuInfo;

    public interface OPPodUploadHandlerListener {
        void onUploadStarted(String skuName, OPPhotoUploadData podData);

        void onUploadSuccess(String skuName, OPPhotoUploadData podData);

        void onUploadFailed(String skuName, OPPhotoUploadData podData, String message);

        void onUploadFinished(OPSkuInfo skuInfo);

        void onUploadShipmentPhotoFinished(String shipmentNbr);
    }

    public void setListener(OPPodUploadHandlerListener listener) {
        this.listener = listener;
    }

    public void setSkuInfo(OPSkuInfo skuInfo) {
        this.skuInfo = skuInfo;
    }

    public OPPodUploadHandler() {
    }

    public OPPodUploadHandler(OPSkuInfo skuInfo) {
        this.skuInfo = skuInfo;
    }

    /**
     * Only SKU delivery photos with no shipment number qualify, so shipment photos are left to
     * startShipmentPhotoUpload.
     */
    public void startPodUpload(Context context) {
        final Realm realm = Realm.getDefaultInstance();

        RealmResults<OPPhotoUploadData> results = realm.where(OPPhotoUploadData.class)
                .equalTo("skuId", String.valueOf(skuInfo.getId()))
                .equalTo("operation", "DeliverySku")
                .equalTo("status", "pending")
                .isNull("shipmentNbr")
                .findAll();

        Log.d(TAG, "startPodUpload: IKT-sku-photo.size: " + results.size());

        if (results.size() > 0) {

            OPPhotoUploadData podData = results.first();

            // A file string of "null", in any case, counts as missing, the same as null or empty.
            if (podData.getFile() == null || podData.getFile().equals("") || podData.getFile().equalsIgnoreCase("null")) {
                // entries without a file are dropped and the next one is tried
                realm.executeTransaction(r -> podData.deleteFromRealm());

                // The delete commits before this re-query, so each recursion sees one record fewer
                // and stops when none are left.
                startPodUpload(context);
            } else {
                uploadPod(context,
                        results.first());
            }

        } else {

            // Fires once the query finds nothing pending, including when nothing was queued at
            // all.
            if (listener != null)
                listener.onUploadFinished(skuInfo);
        }
    }

    /**
     * Same flow keyed by shipment number and the ShipmentSku operation, ending in
     * onUploadShipmentPhotoFinished.
     */
    public void startShipmentPhotoUpload(Context context, String shipmentNbr) {
        Log.d(TAG, "startShipmentPhotoUpload: shipmentNbr: " + shipmentNbr);

        final Realm realm = Realm.getDefaultInstance();

        RealmResults<OPPhotoUploadData> results = realm.where(OPPhotoUploadData.class)
                .equalTo("shipmentNbr", shipmentNbr)
                .equalTo("operation", "ShipmentSku")
                .equalTo("status", "pending")
                .findAll();

        Log.d(TAG, "startShipmentPhotoUpload: IKT-sku-photo.size: " + results.size());

        if (results.size() > 0) {

            OPPhotoUploadData photoData = results.first();

            if (photoData.getFile() == null || photoData.getFile().equals("") || photoData.getFile().equalsIgnoreCase("null")) {
                // entries without a file are dropped and the next one is tried
                realm.executeTransaction(r -> photoData.deleteFromRealm());

                startShipmentPhotoUpload(context, shipmentNbr);
            } else {
                uploadPod(context,
                        results.first());
            }

        } else {

            if (listener != null)
                listener.onUploadShipmentPhotoFinished(shipmentNbr);
        }
    }

    /**
     * Marks the record uploading, then sends it through OPNetworkManager, with the result arriving
     * in the listener set here. A Signature upload stands alone: success reports onUploadSuccess
     * and starts no further upload.
     */
    public void uploadPod(final Context context,
                          final OPPhotoUploadData detailPhoto) {
        if (listener != null) {
            if (detailPhoto.getOperation().equals("Signature")) {
                listener.onUploadStarted(detailPhoto.getOperation(), detailPhoto);
            } else if (detailPhoto.getOperation().equals("ShipmentSku")) {
                listener.onUploadStarted("Shipment Photo", detailPhoto);
            } else {
                listener.onUploadStarted(skuInfo.getProductCd(), detailPhoto);
            }
        }

        final Realm realm = Realm.getDefaultInstance();
        // Moving off "pending" keeps this record out of the start queries, which matters because
        // onResponse queries again before deleting it.
        realm.executeTransaction(r -> detailPhoto.setStatus("uploading"));

        OPNetworkManager manager = new OPNetworkManager(context);

        manager.setNetworkManagerListener(new OPNetworkManager.OPNetworkManagerListener() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "onResponse: IKT-upload " + detailPhoto.getFile() + " success");

                // Operation and shipment number are read here, before the delete below, since a
                // Realm object can no longer be read once it is deleted.
                if (detailPhoto.getOperation().equals("ShipmentSku"))
                    startShipmentPhotoUpload(context, detailPhoto.getShipmentNbr());
                else if (detailPhoto.getOperation().equals("DeliverySku"))
                    startPodUpload(context);
                else if (listener != null)
                    listener.onUploadSuccess(detailPhoto.getOperation(), detailPhoto);

                // realm deletion
                realm.executeTransaction(r -> detailPhoto.deleteFromRealm());
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(context, "Sorry, but we have problem",
                        Toast.LENGTH_SHORT).show();

                Log.d(TAG, "onFailure: IKT-upload " + detailPhoto.getFile() + " failed: " + error);

                // Back to pending lets a later start call pick the record up again; nothing
                // restarts here, so any remaining records wait.
                realm.executeTransaction(r -> detailPhoto.setStatus("pending"));

                if (listener != null) {
                    // For ShipmentSku the failure label is the record's skuId, although
                    // onUploadStarted reported "Shipment Photo".
                    if (detailPhoto.getOperation().equals("Signature")) {
                        listener.onUploadFailed(detailPhoto.getOperation(), detailPhoto, error);
                    } else if (detailPhoto.getOperation().equals("ShipmentSku"))
                        listener.onUploadFailed(detailPhoto.getSkuId(), detailPhoto, error);
                    else
                        listener.onUploadFailed(skuInfo.getProductCd(), detailPhoto, error);
                }
            }
        });

        manager.uploadPodOrSignature(detailPhoto);
    }
}
