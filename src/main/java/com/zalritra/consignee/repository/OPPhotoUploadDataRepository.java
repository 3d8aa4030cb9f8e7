/*
 * Replaces the locally stored upload rows for one delivery SKU's photos with its current photo
 * list in the default Realm. Deleting the old rows and creating the new ones happen in one
 * transaction, so the two sets never mix.
 */
package com.zalritra.consignee.repository;

import android.util.Log;

import com.zalritra.consignee.model.realm.OPPhotoUploadData;
import com.zalritra.consignee.model.shipment.OPSkuInfo;
import com.zalritra.consignee.model.shipment.OPSkuPhotoItem;

import io.realm.Realm;

import java.util.UUID;

public class OPPhotoUploadDataRepository {

    public static void updateSkuInfoPhotosInLocalDb(OPSkuInfo info) {
        Realm realm = Realm.getDefaultInstance();
        String skuId = String.valueOf(info.getId());

        realm.executeTransaction(_realm -> {

            // Rows with the same skuId but another operation are kept.
            _realm.where(OPPhotoUploadData.class)
                    .equalTo("skuId", skuId)
                    .equalTo("operation", "DeliverySku")
                    .findAll().deleteAllFromRealm();

            // re creating new
            for (OPSkuPhotoItem item : info.getPhotos()) {
                // Photos without a path get no row. Each random UUID key gives every kept photo
                // its own row, even when paths repeat.
                if (item.getPath() != null) {
                    String id = UUID.randomUUID().toString();
                    OPPhotoUploadData object = _realm.createObject(OPPhotoUploadData.class, id);
                    object.setFile(item.getPath());
                    object.setOperation("DeliverySku");
                    object.setSkuId(skuId);
                    object.setStatus("pending");
                    Log.d(OPPhotoUploadDataRepository.class.getSimpleName(), "createPhotoUploadData: IKT-realm object with id " + id + " for path " + item.getPath() +" is created..");
                } else {
                    Log.d(OPPhotoUploadDataRepository.class.getSimpleName(), "updateSkuInfoPhotosInLocalDb: IKT-path is null, so don't store!");
                }
            }
        });
        // executeTransaction has already committed by the time this instance, opened above, is
        // closed.
        realm.close();
    }
}
