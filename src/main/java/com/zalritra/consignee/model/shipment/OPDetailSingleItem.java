/*
 * Holds a title and subtitle fixed at construction; unlike OPDetailItem, nothing here treats a
 * null subtitle as special.
 */
package com.zalritra.consignee.model.shipment;

/**
 * A title with its subtitle.
 */
public class OPDetailSingleItem {

    private String title;
    private String subtitle;

    public OPDetailSingleItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
