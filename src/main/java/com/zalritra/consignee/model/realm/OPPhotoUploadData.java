/*
 * Realm record for one photo waiting to be uploaded: a file reference, which operation it belongs
 * to, the SKU and shipment it concerns, and an upload status. Operation and status are plain
 * strings meant to hold the constants declared below.
 */
package com.zalritra.consignee.model.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class OPPhotoUploadData extends RealmObject {

    /**
     * String primary key, so no two stored photo records can share an id.
     */
    @PrimaryKey
    private String id;
    private String file;
    /**
     * Expected to be one of the OPERATION_* constants below.
     */
    private String operation;   // ShipmentSku, DeliverySku, Signature
    private String skuId;
    /**
     * Expected to be one of the STATUS_* constants; Realm stores it as free text, so any other
     * string is accepted.
     */
    private String status;
    private String shipmentNbr;

    public static final String OPERATION_SHP_SKU = "ShipmentSku";
    public static final String OPERATION_SKU = "DeliverySku";
    public static final String OPERATION_SIGNATURE = "Signature";

    /**
     * These status strings are the same as OPQueueData's QUEUE_STATUS_* values.
     */
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_UPLOADED = "uploaded";
    public static final String STATUS_UPLOADING = "uploading";


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShipmentNbr() {
        return shipmentNbr;
    }

    public void setShipmentNbr(String shipmentNbr) {
        this.shipmentNbr = shipmentNbr;
    }

    /**
     * Includes all six fields, so a log line shows the full record.
     */
    @Override
    public String toString() {
        return "OPPhotoUploadData{" +
                "id='" + id + '\'' +
                ", file='" + file + '\'' +
                ", operation='" + operation + '\'' +
                ", skuId='" + skuId + '\'' +
                ", status='" + status + '\'' +
                ", shipmentNbr='" + shipmentNbr + '\'' +
                '}';
    }
}
