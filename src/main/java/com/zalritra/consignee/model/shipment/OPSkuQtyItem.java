/*
 * Holds seven label/value pairs of display text as plain strings: a description and the ordered,
 * loaded, received, damaged, shorted and overed quantities. Because the values are strings, any
 * number formatting happens before they are stored; nothing here parses, checks or computes them,
 * and the class is not Parcelable.
 */
package com.zalritra.consignee.model.shipment;

/**
 * Each row is a Title field for its label and a Value field for its text, read and written only
 * through the accessors or the full constructor.
 */
public class OPSkuQtyItem {

    private String descriptionTitle;
    private String descriptionValue;

    private String orderedQtyTitle;
    private String orderedQtyValue;

    private String loadedQtyTitle;
    private String loadedQtyValue;

    private String receivedQtyTitle;
    private String receivedQtyValue;

    private String damagedQtyTitle;
    private String damagedQtyValue;

    private String shortedQtyTitle;
    private String shortedQtyValue;

    private String overedQtyTitle;
    private String overedQtyValue;

    /**
     * Leaves all fourteen strings null until the setters fill them.
     */
    public OPSkuQtyItem()
    {}
    /**
     * Takes each row's title followed by its value, in the order description, ordered, loaded,
     * received, damaged, shorted, overed. Every parameter is a String, so swapping two arguments
     * still compiles and silently puts text in the wrong row.
     */
    public OPSkuQtyItem(String descriptionTitle, String descriptionValue, String orderedQtyTitle, String orderedQtyValue, String loadedQtyTitle, String loadedQtyValue, String receivedQtyTitle, String receivedQtyValue, String damagedQtyTitle, String damagedQtyValue, String shortedQtyTitle, String shortedQtyValue, String overedQtyTitle, String overedQtyValue) {
        this.descriptionTitle = descriptionTitle;
        this.descriptionValue = descriptionValue;
        this.orderedQtyTitle = orderedQtyTitle;
        this.orderedQtyValue = orderedQtyValue;
        this.loadedQtyTitle = loadedQtyTitle;
        this.loadedQtyValue = loadedQtyValue;
        this.receivedQtyTitle = receivedQtyTitle;
        this.receivedQtyValue = receivedQtyValue;
        this.damagedQtyTitle = damagedQtyTitle;
        this.damagedQtyValue = damagedQtyValue;
        this.shortedQtyTitle = shortedQtyTitle;
        this.shortedQtyValue = shortedQtyValue;
        this.overedQtyTitle = overedQtyTitle;
        this.overedQtyValue = overedQtyValue;
    }

    public String getDescriptionTitle() {
        return descriptionTitle;
    }

    public void setDescriptionTitle(String descriptionTitle) {
        this.descriptionTitle = descriptionTitle;
    }

    public String getDescriptionValue() {
        return descriptionValue;
    }

    public void setDescriptionValue(String descriptionValue) {
        this.descriptionValue = descriptionValue;
    }

    public String getOrderedQtyTitle() {
        return orderedQtyTitle;
    }

    public void setOrderedQtyTitle(String orderedQtyTitle) {
        this.orderedQtyTitle = orderedQtyTitle;
    }

    public String getOrderedQtyValue() {
        return orderedQtyValue;
    }

    public void setOrderedQtyValue(String orderedQtyValue) {
        this.orderedQtyValue = orderedQtyValue;
    }

    public String getLoadedQtyTitle() {
        return loadedQtyTitle;
    }

    public void setLoadedQtyTitle(String loadedQtyTitle) {
        this.loadedQtyTitle = loadedQtyTitle;
    }

    public String getLoadedQtyValue() {
        return loadedQtyValue;
    }

    public void setLoadedQtyValue(String loadedQtyValue) {
        this.loadedQtyValue = loadedQtyValue;
    }

    public String getReceivedQtyTitle() {
        return receivedQtyTitle;
    }

    public void setReceivedQtyTitle(String receivedQtyTitle) {
        this.receivedQtyTitle = receivedQtyTitle;
    }

    public String getReceivedQtyValue() {
        return receivedQtyValue;
    }

    public void setReceivedQtyValue(String receivedQtyValue) {
        this.receivedQtyValue = receivedQtyValue;
    }

    public String getDamagedQtyTitle() {
        return damagedQtyTitle;
    }

    public void setDamagedQtyTitle(String damagedQtyTitle) {
        this.damagedQtyTitle = damagedQtyTitle;
    }

    public String getDamagedQtyValue() {
        return damagedQtyValue;
    }

    public void setDamagedQtyValue(String damagedQtyValue) {
        this.damagedQtyValue = damagedQtyValue;
    }

    public String getShortedQtyTitle() {
        return shortedQtyTitle;
    }

    public void setShortedQtyTitle(String shortedQtyTitle) {
        this.shortedQtyTitle = shortedQtyTitle;
    }

    public String getShortedQtyValue() {
        return shortedQtyValue;
    }

    public void setShortedQtyValue(String shortedQtyValue) {
        this.shortedQtyValue = shortedQtyValue;
    }

    public String getOveredQtyTitle() {
        return overedQtyTitle;
    }

    public void setOveredQtyTitle(String overedQtyTitle) {
        this.overedQtyTitle = overedQtyTitle;
    }

    public String getOveredQtyValue() {
        return overedQtyValue;
    }

    public void setOveredQtyValue(String overedQtyValue) {
        this.overedQtyValue = overedQtyValue;
    }
}
