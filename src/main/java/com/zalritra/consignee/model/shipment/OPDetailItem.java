package com.zalritra.consignee.model.shipment;

/**
 * A title with its subtitle; a null subtitle makes it a header row.
 */
public class OPDetailItem {

    private String title;
    private String subtitle;

    public OPDetailItem(String title, String subtitle) {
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
