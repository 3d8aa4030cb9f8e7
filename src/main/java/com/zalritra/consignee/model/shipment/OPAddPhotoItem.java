/*
 * Holds a titled group of photo entries that can travel between Android components as a
 * Parcelable. A group built from a title starts with one placeholder entry whose image is the
 * add-photo drawable. A group rebuilt from a Parcel gets exactly the list that was written, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.zalritra.consignee.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalritra.consignee.R;

import java.util.ArrayList;
import java.util.List;

public class OPAddPhotoItem implements Parcelable {
    public static final String PLACEHOLDER_PHOTO_TITLE = "Placeholder";
    public static final Parcelable.Creator<OPAddPhotoItem> CREATOR = new Parcelable.Creator<OPAddPhotoItem>() {
        public OPAddPhotoItem createFromParcel(Parcel source) {
            return new OPAddPhotoItem(source);
        }

        public OPAddPhotoItem[] newArray(int size) {
            return new OPAddPhotoItem[size];
        }
    };
    private String title;
    /**
     * getPhotos hands out this live list, so callers that add or remove entries change this object
     * directly.
     */
    private List<OPSkuPhotoItem> photos = new ArrayList<>();

    private OPAddPhotoItem(Parcel in) {
        this.title = in.readString();
        this.photos = in.createTypedArrayList(OPSkuPhotoItem.CREATOR);
    }

    public OPAddPhotoItem(String title) {
        this.title = title;
        photos.add(getPlaceholderPhotoItem());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<OPSkuPhotoItem> getPhotos() {
        return photos;
    }

    public void setPhotos(List<OPSkuPhotoItem> photos) {
        this.photos = photos;
    }

    /**
     * Builds a new placeholder on each call, so placeholders added to different groups are never
     * the same instance.
     */
    public static OPSkuPhotoItem getPlaceholderPhotoItem() {
        OPSkuPhotoItem placeholderPhotoItem = new OPSkuPhotoItem();
        placeholderPhotoItem.setTitle(PLACEHOLDER_PHOTO_TITLE);
        placeholderPhotoItem.setResImage(R.drawable.ic_add_photo);
        return placeholderPhotoItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeTypedList(this.photos);
    }
}
