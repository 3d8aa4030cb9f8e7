/*
 * A parcelable record of one tracking event on an order: status, event time, leg number, order
 * number, notes, last known coordinates, a latest-position flag and on-site photos. Instances are
 * built empty or with the eight-argument constructor, and photos are added through setPhotos.
 * Android rebuilds an instance from a Parcel through CREATOR and the private constructor, and
 * writeToParcel fills that Parcel. Those two must handle fields in exactly the same order, because
 * a Parcel carries no field names.
 */
package com.zalritra.consignee.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OPTntItem implements Parcelable{
    private String status;//任务状态
    private String eventTstamp;//更新时间
    private int legNbr;//端点
    private String poNbr;//订单
    private String details;//其他备注的描述
    private double latestLatitude;//纬度
    private double latestLongitude;//经度
    private boolean isLatest;//是不是最新的地点
    /**
     * Starts as an empty list, so getPhotos on an object from either public constructor returns a
     * list, not null, unless setPhotos(null) was called.
     */
    private List<OPSkuPhotoItem> photos=new ArrayList<>();//现场图片

    public OPTntItem() {
    }

    /**
     * Reads status, eventTstamp, legNbr, poNbr, details, latitude, longitude, the flag and then
     * photos, matching writeToParcel step for step; adding or moving a field in one place without
     * the other misreads every later value.
     */
    private OPTntItem(Parcel in) {
        status=in.readString();
        eventTstamp=in.readString();
        legNbr=in.readInt();
        poNbr=in.readString();
        details=in.readString();
        latestLatitude=in.readDouble();
        latestLongitude=in.readDouble();
        // The flag travels as a byte, so 1 reads back as true and 0 as false; any other nonzero
        // byte also reads as true.
        isLatest=in.readByte()!=0;
        // Replaces the initial empty list; if a null list was written, Android's typed-list reader
        // returns null here.
        photos=in.createTypedArrayList(OPSkuPhotoItem.CREATOR);
    }

    /**
     * Android finds this factory by the name CREATOR when it unparcels an OPTntItem or an array of
     * them.
     */
    public static final Creator<OPTntItem> CREATOR = new Creator<OPTntItem>() {
        @Override
        public OPTntItem createFromParcel(Parcel in) {
            return new OPTntItem(in);
        }

        @Override
        public OPTntItem[] newArray(int size) {
            return new OPTntItem[size];
        }
    };

    /**
     * Photos are not a parameter, so they stay as the empty list from the field initialiser until
     * setPhotos is called.
     */
    public OPTntItem(String status, String eventTstamp, int legNbr, String poNbr, String details, double latestLatitude, double latestLongitude, boolean isLatest) {
        this.status = status;
        this.eventTstamp = eventTstamp;
        this.legNbr = legNbr;
        this.poNbr = poNbr;
        this.details = details;
        this.latestLatitude = latestLatitude;
        this.latestLongitude = latestLongitude;
        this.isLatest = isLatest;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEventTstamp() {
        return eventTstamp;
    }

    public void setEventTstamp(String eventTstamp) {
        this.eventTstamp = eventTstamp;
    }

    public int getLegNbr() {
        return legNbr;
    }

    public void setLegNbr(int legNbr) {
        this.legNbr = legNbr;
    }

    public String getPoNbr() {
        return poNbr;
    }

    public void setPoNbr(String poNbr) {
        this.poNbr = poNbr;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public double getLatestLatitude() {
        return latestLatitude;
    }

    public void setLatestLatitude(double latestLatitude) {
        this.latestLatitude = latestLatitude;
    }

    public double getLatestLongitude() {
        return latestLongitude;
    }

    public void setLatestLongitude(double latestLongitude) {
        this.latestLongitude = latestLongitude;
    }

    public boolean isLatest() {
        return isLatest;
    }

    public void setLatest(boolean latest) {
        isLatest = latest;
    }

    public List<OPSkuPhotoItem> getPhotos() {
        return photos;
    }

    public void setPhotos(List<OPSkuPhotoItem> photos) {
        this.photos = photos;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(status);
        parcel.writeString(eventTstamp);
        parcel.writeInt(legNbr);
        parcel.writeString(poNbr);
        parcel.writeString(details);
        parcel.writeDouble(latestLatitude);
        parcel.writeDouble(latestLongitude);
        // Written as 1 or 0 so the constructor's nonzero test can restore it.
        parcel.writeByte((byte) (isLatest?1:0));
        // Each photo item is written by its own writeToParcel, and OPSkuPhotoItem.CREATOR reads it
        // back on the other side.
        parcel.writeTypedList(photos);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        return "OPTntItem{" +
                "status='" + status + '\'' +
                ", eventTstamp='" + eventTstamp + '\'' +
                ", legNbr=" + legNbr +
                ", poNbr='" + poNbr + '\'' +
                ", details='" + details + '\'' +
                ", latestLatitude=" + latestLatitude +
                ", latestLongitude=" + latestLongitude +
                ", isLatest=" + isLatest +
                ", photos=" + photos +
                '}';
    }
}
