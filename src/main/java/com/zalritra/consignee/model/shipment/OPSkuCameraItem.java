/*
 * Holds the two labels for a camera option and a gallery option, set together in the constructor
 * and changeable through setters without any checks.
 */
package com.zalritra.consignee.model.shipment;

public class OPSkuCameraItem {
    private String cameraTitle;
    private String galleryTitle;

    public OPSkuCameraItem(String cameraTitle, String galleryTitle) {
        this.cameraTitle = cameraTitle;
        this.galleryTitle = galleryTitle;
    }

    public String getCameraTitle() {
        return cameraTitle;
    }

    public void setCameraTitle(String cameraTitle) {
        this.cameraTitle = cameraTitle;
    }

    public String getGalleryTitle() {
        return galleryTitle;
    }

    public void setGalleryTitle(String galleryTitle) {
        this.galleryTitle = galleryTitle;
    }
}
