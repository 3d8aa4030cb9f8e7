/*
 * Describes one SKU line (its number, description, count text, an edited flag and attached photos)
 * and moves it between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor write and read the same five values in the same order. Adding or reordering a field
 * in one without the other misaligns every later read.
 */
package com.zalritra.consignee.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OPSkuDetailItem implements Parcelable {
    public static final Parcelable.Creator<OPSkuDetailItem> CREATOR = new Parcelable.Creator<OPSkuDetailItem>() {
        public OPSkuDetailItem createFromParcel(Parcel source) {
            return new OPSkuDetailItem(source);
        }

        public OPSkuDetailItem[] newArray(int size) {
            return new OPSkuDetailItem[size];
        }
    };
    private String skuNbr;
    private String skuDescription;
    private String skuCount;
    /**
     * False unless set through the five-argument constructor, setEditted or a Parcel.
     */
    private boolean isEditted;
    /**
     * Starts empty, but the constructors that take a photo list replace it with the caller's list
     * by reference, so a null argument leaves this null.
     */
    private List<OPSkuPhotoItem> photos = new ArrayList<>();

    public OPSkuDetailItem() {
    }

    private OPSkuDetailItem(Parcel in) {
        this.skuNbr = in.readString();
        this.skuDescription = in.readString();
        this.skuCount = in.readString();
        // Any nonzero byte counts as true, matching the 1 or 0 written by writeToParcel.
        this.isEditted = in.readByte() != 0;
        // Rebuilds each photo with OPSkuPhotoItem.CREATOR, so the list comes back as new objects
        // rather than the instances that were written.
        this.photos = in.createTypedArrayList(OPSkuPhotoItem.CREATOR);
    }

    public OPSkuDetailItem(String skuNbr, String skuDescription, String skuCount, List<OPSkuPhotoItem> photos) {
        this.skuNbr = skuNbr;
        this.skuDescription = skuDescription;
        this.skuCount = skuCount;
        this.photos = photos;
    }

    public OPSkuDetailItem(String skuNbr, String skuDescription, String skuCount, boolean isEditted, List<OPSkuPhotoItem> photos) {
        this.skuNbr = skuNbr;
        this.skuDescription = skuDescription;
        this.skuCount = skuCount;
        this.isEditted = isEditted;
        this.photos = photos;
    }

    public String getSkuNbr() {
        return skuNbr;
    }

    public void setSkuNbr(String skuNbr) {
        this.skuNbr = skuNbr;
    }

    public String getSkuDescription() {
        return skuDescription;
    }

    public void setSkuDescription(String skuDescription) {
        this.skuDescription = skuDescription;
    }

    public String getSkuCount() {
        return skuCount;
    }

    public void setSkuCount(String skuCount) {
        this.skuCount = skuCount;
    }

    public List<OPSkuPhotoItem> getPhotos() {
        return photos;
    }

    public void setPhotos(List<OPSkuPhotoItem> photos) {
        this.photos = photos;
    }

    public boolean isEditted() {
        return isEditted;
    }

    public void setEditted(boolean editted) {
        isEditted = editted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.skuNbr);
        dest.writeString(this.skuDescription);
        dest.writeString(this.skuCount);
        dest.writeByte(this.isEditted ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.photos);
    }
}
