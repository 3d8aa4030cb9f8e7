/*
 * Carries one photo between screens as a Parcelable. Which of path, url or resImage is set tells
 * where the image comes from, and photoId or uploadId ties it to a server photo or to a pending
 * upload row. writeToParcel and the private Parcel constructor move all six fields in the same
 * order, and CREATOR uses that constructor to rebuild an item on the receiving side.
 */
package com.zalritra.consignee.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo: a server photo (url and photoId), a local file not yet uploaded (path, and the id of
 * its upload row), or a drawable placeholder (resImage). The title is never null.
 */
public class OPSkuPhotoItem implements Parcelable {
    public static final Parcelable.Creator<OPSkuPhotoItem> CREATOR = new Parcelable.Creator<OPSkuPhotoItem>() {
        public OPSkuPhotoItem createFromParcel(Parcel source) {
            return new OPSkuPhotoItem(source);
        }

        public OPSkuPhotoItem[] newArray(int size) {
            return new OPSkuPhotoItem[size];
        }
    };
    private String path;
    private String url;
    private long photoId;
    private String title = "";
    private int resImage;
    private String uploadId;

    /**
     * Leaves every field at its default: null strings, 0 for photoId and resImage, and an empty
     * title.
     */
    public OPSkuPhotoItem() {
    }

    /**
     * Only the server fields are set; path and uploadId stay null and the title stays empty.
     */
    public OPSkuPhotoItem(String url, long photoId) {
        this.url = url;
        this.photoId = photoId;
    }

    public OPSkuPhotoItem(String path, String title, String uploadId) {
        this.path = path;
        // Keeps the title non-null, as the field default and setTitle do.
        this.title = title == null ? "" : title;
        this.uploadId = uploadId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (path, url, photoId, title,
     * resImage, uploadId); changing either side alone shifts every later field.
     */
    private OPSkuPhotoItem(Parcel in) {
        this.path = in.readString();
        this.url = in.readString();
        this.photoId = in.readLong();
        this.title = in.readString();
        this.resImage = in.readInt();
        this.uploadId = in.readString();
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public long getPhotoId() {
        return photoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public int getResImage() {
        return resImage;
    }

    public void setResImage(int resImage) {
        this.resImage = resImage;
    }

    public String getUploadId() {
        return uploadId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.url);
        dest.writeLong(this.photoId);
        dest.writeString(this.title);
        dest.writeInt(this.resImage);
        dest.writeString(this.uploadId);
    }

    @Override
    public String toString() {
        // Leaves out resImage and uploadId.
        return "OPSkuPhotoItem{path='" + path + "', url='" + url + "', photoId=" + photoId + ", title='" + title + "'}";
    }
}
