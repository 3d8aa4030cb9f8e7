/*
 * Realm record for one queued request: a tag naming its kind, the target url and payload, the
 * shipment it concerns, a status and a reason, plus a date string. The class also implements
 * Parcelable, so a copy can be put in an Intent or Bundle; the private Parcel constructor and
 * writeToParcel must keep the same field order. shipmentNbr and status are indexed so Realm
 * queries that filter on them run faster, for example when finding pending entries for one
 * shipment.
 */
package com.zalritra.consignee.model.realm;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class OPQueueData extends RealmObject implements Parcelable {

    /**
     * Long primary key; nothing in this class assigns it, so whoever creates a record must set a
     * unique id.
     */
    @PrimaryKey
    private long id;
    private String tag;
    @Index
    private String shipmentNbr;
    private String queueObjectId;
    private String payload;
    private String url;
    private String reason;
    @Index
    private String status;
    private String date;

    /**
     * Status strings are compared as plain text, so a status must match one of these constants
     * exactly to be found by a status query.
     */
    public static final String QUEUE_STATUS_PENDING = "pending";
    public static final String QUEUE_STATUS_UPLOADED = "uploaded";
    public static final String QUEUE_STATUS_UPLOADING = "uploading";

    // SKU Update
    public static final String QUEUE_TAG_SKU_UPDATE = "SKU Update";

    // Shipment Comment Update
    public static final String QUEUE_TAG_SHIPMENT_COMMENT_UPDATE = "Comment Update";

    /**
     * Realm needs a public no-argument constructor to create instances of a RealmObject subclass.
     */
    public OPQueueData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (id, tag, shipmentNbr,
     * queueObjectId, payload, url, reason, status, date); reordering either side would put values
     * into the wrong fields.
     */
    private OPQueueData(Parcel in) {
        setId(in.readLong());
        setTag(in.readString());
        setShipmentNbr(in.readString());
        setQueueObjectId(in.readString());
        setPayload(in.readString());
        setUrl(in.readString());
        setReason(in.readString());
        setStatus(in.readString());
        setDate(in.readString());
    }

    /**
     * Android requires this static CREATOR field to rebuild the object from a Parcel; newArray
     * supports typed arrays.
     */
    public static final Creator<OPQueueData> CREATOR = new Creator<OPQueueData>() {
        @Override
        public OPQueueData createFromParcel(Parcel in) {
            return new OPQueueData(in);
        }

        @Override
        public OPQueueData[] newArray(int size) {
            return new OPQueueData[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getShipmentNbr() {
        return shipmentNbr;
    }

    public void setShipmentNbr(String shipmentNbr) {
        this.shipmentNbr = shipmentNbr;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getQueueObjectId() {
        return queueObjectId;
    }

    public void setQueueObjectId(String objectId) {
        this.queueObjectId = objectId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the order the Parcel constructor reads.
        dest.writeLong(getId());
        dest.writeString(getTag());
        dest.writeString(getShipmentNbr());
        dest.writeString(getQueueObjectId());
        dest.writeString(getPayload());
        dest.writeString(getUrl());
        dest.writeString(getReason());
        dest.writeString(getStatus());
        dest.writeString(getDate());
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }


    @Override
    public String toString() {
        // Includes the payload and url, so log output shows the full request body.
        return "OPQueueData{" +
                "id=" + id +
                ", tag='" + tag + '\'' +
                ", shipmentNbr='" + shipmentNbr + '\'' +
                ", queueObjectId='" + queueObjectId + '\'' +
                ", payload='" + payload + '\'' +
                ", url='" + url + '\'' +
                ", reason='" + reason + '\'' +
                ", status='" + status + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
