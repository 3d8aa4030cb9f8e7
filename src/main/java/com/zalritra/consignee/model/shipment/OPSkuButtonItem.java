package com.zalritra.consignee.model.shipment;

/**
 * A button row with its title.
 */
public class OPSkuButtonItem {

    private String title;

    public OPSkuButtonItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
