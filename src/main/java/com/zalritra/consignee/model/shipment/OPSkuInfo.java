/*
 * Holds one product line of a shipment (identity, pricing, dimensions, condition notes, several
 * groups of quantities and attached photos) as a mutable bean that Android can pass between
 * components inside a Parcel. writeToParcel flattens the fields in a fixed sequence, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same sequence, so the two
 * methods must be edited together. Booleans travel as single bytes, photo ids as an int array and
 * photos as a typed list of OPSkuPhotoItem. No method derives one field from another; every value
 * is set and read only through the plain accessors or the Parcel path.
 */
package com.zalritra.consignee.model.shipment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements Parcelable so an instance can be put into an Intent or Bundle and rebuilt on the
 * other side as a new object holding copies of the same values.
 */
public class OPSkuInfo implements Parcelable {

    /**
     * Kept as raw strings; nothing in this class parses or checks them, and they are parceled with
     * writeString and readString.
     */
    private String createDt;
    private boolean deliveredComplete;
    private String deliveredConditionTxt;
    private String deliveredToName;
    /**
     * Stored and parceled as a double, unlike volUOM and wtUOM, which are strings, so changing its
     * type means changing both readDouble and writeDouble for it.
     */
    private double dimensionUOM;
    private String freightClassCd;
    private double goodsGrossPriceAmt;
    private double goodsUnitBilledAmt;
    private double goodsUnitPrice;
    private String goodsUnitPriceCcyCd;
    private double goodsUnitPriceDiscountedAmt;
    private boolean hazardous;
    private long id;
    private String otherCommentsTxt;
    private String productCd;
    private String productDescTxt;
    /**
     * Unlike the other shipment dimensions this is a long, written with writeLong and read with
     * readLong, so the Parcel code must change along with any change to its type.
     */
    private long shipmentHt;
    private long shipmentId;
    private double shipmentLen;
    private double shipmentVol;
    private double shipmentWt;
    private double shipmentWth;
    private String shippedByName;
    private String shippedConditionTxt;
    private boolean shippedComplete;
    private String updateDt;
    private String volUOM;
    private String wtUOM;
    /**
     * May be null; the Parcel path keeps null as null and toString prints it as "null" through
     * Arrays.toString.
     */
    private int[] photoIdList;

    /**
     * Shipping-side quantities, kept apart from the delivery-side and consignee-side groups below.
     */
    private double damagedQty;
    private double shippedQty;
    private double overageQty;

    /**
     * Delivery-side quantities; none is computed from the others here, so callers must keep them
     * consistent themselves.
     */
    private double orderedQty;
    private double deliveredQty;
    private double shortageQty;

    /**
     * Separate from both damagedQty and consigneeDamagedQty; no code here sums or links them.
     */
    private double totalDamagedQty;

    /**
     * Consignee-side values live in their own fields, so a consignee's counts can differ from
     * deliveredQty, shortageQty and the others without overwriting them.
     */
    private String consigneePhoneNbr;
    private String consigneeCommentsTxt;
    private double consigneeDeliveredQty;
    private double consigneeShortageQty;
    private double consigneeOverageQty;
    private double consigneeDamagedQty;

    /**
     * Set only through setEditted and carried across the Parcel as a byte; this class never reads
     * it for any decision.
     */
    private boolean isEditted;

    /**
     * Leaves numbers at 0, booleans false, strings and photoIdList null, and photos as the empty
     * list from its initialiser.
     */
    public OPSkuInfo()
    {}

    /**
     * Starts as an empty list so getPhotos on a freshly built object is not null; the Parcel
     * constructor replaces it with whatever list was written.
     */
    private List<OPSkuPhotoItem> photos = new ArrayList<>();

    private boolean photoUploaded = false;

    /**
     * Reads each field at the same position and with the same type that writeToParcel wrote it.
     * One mismatch shifts every later read and silently fills the fields with wrong data.
     */
    protected OPSkuInfo(Parcel in) {
        createDt = in.readString();
        // A byte other than 0 becomes true, matching the 1/0 bytes written by writeToParcel.
        deliveredComplete = in.readByte() != 0;
        deliveredConditionTxt = in.readString();
        deliveredToName = in.readString();
        dimensionUOM = in.readDouble();
        freightClassCd = in.readString();
        goodsGrossPriceAmt = in.readDouble();
        goodsUnitBilledAmt = in.readDouble();
        goodsUnitPrice = in.readDouble();
        goodsUnitPriceCcyCd = in.readString();
        goodsUnitPriceDiscountedAmt = in.readDouble();
        hazardous = in.readByte() != 0;
        id = in.readLong();
        otherCommentsTxt = in.readString();
        productCd = in.readString();
        productDescTxt = in.readString();
        shipmentHt = in.readLong();
        shipmentId = in.readLong();
        shipmentLen = in.readDouble();
        shipmentVol = in.readDouble();
        shipmentWt = in.readDouble();
        shipmentWth = in.readDouble();
        shippedByName = in.readString();
        shippedConditionTxt = in.readString();
        shippedComplete = in.readByte() != 0;
        updateDt = in.readString();
        volUOM = in.readString();
        wtUOM = in.readString();
        // createIntArray returns null when a null array was written, so a missing id list stays
        // null rather than becoming empty.
        photoIdList = in.createIntArray();
        damagedQty = in.readDouble();
        shippedQty = in.readDouble();
        overageQty = in.readDouble();
        orderedQty = in.readDouble();
        deliveredQty = in.readDouble();
        shortageQty = in.readDouble();
        totalDamagedQty = in.readDouble();
        consigneePhoneNbr = in.readString();
        consigneeCommentsTxt = in.readString();
        consigneeDeliveredQty = in.readDouble();
        consigneeShortageQty = in.readDouble();
        consigneeOverageQty = in.readDouble();
        consigneeDamagedQty = in.readDouble();
        isEditted = in.readByte() != 0;
        // Rebuilds each photo through OPSkuPhotoItem.CREATOR, so that class's own read and write
        // order must also match.
        photos = in.createTypedArrayList(OPSkuPhotoItem.CREATOR);
        photoUploaded = in.readByte() != 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances, so it
     * must keep that name and modifiers.
     */
    public static final Creator<OPSkuInfo> CREATOR = new Creator<OPSkuInfo>() {
        @Override
        public OPSkuInfo createFromParcel(Parcel in) {
            return new OPSkuInfo(in);
        }

        @Override
        public OPSkuInfo[] newArray(int size) {
            return new OPSkuInfo[size];
        }
    };

    public String getCreateDt() {
        return createDt;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    public boolean isDeliveredComplete() {
        return deliveredComplete;
    }

    public void setDeliveredComplete(boolean deliveredComplete) {
        this.deliveredComplete = deliveredComplete;
    }

    public String getDeliveredConditionTxt() {
        return deliveredConditionTxt;
    }

    public void setDeliveredConditionTxt(String deliveredConditionTxt) {
        this.deliveredConditionTxt = deliveredConditionTxt;
    }

    public String getDeliveredToName() {
        return deliveredToName;
    }

    public void setDeliveredToName(String deliveredToName) {
        this.deliveredToName = deliveredToName;
    }

    public double getDimensionUOM() {
        return dimensionUOM;
    }

    public void setDimensionUOM(double dimensionUOM) {
        this.dimensionUOM = dimensionUOM;
    }

    public String getFreightClassCd() {
        return freightClassCd;
    }

    public void setFreightClassCd(String freightClassCd) {
        this.freightClassCd = freightClassCd;
    }

    public double getGoodsGrossPriceAmt() {
        return goodsGrossPriceAmt;
    }

    public void setGoodsGrossPriceAmt(double goodsGrossPriceAmt) {
        this.goodsGrossPriceAmt = goodsGrossPriceAmt;
    }

    public double getGoodsUnitBilledAmt() {
        return goodsUnitBilledAmt;
    }

    public void setGoodsUnitBilledAmt(double goodsUnitBilledAmt) {
        this.goodsUnitBilledAmt = goodsUnitBilledAmt;
    }

    public double getGoodsUnitPrice() {
        return goodsUnitPrice;
    }

    public void setGoodsUnitPrice(double goodsUnitPrice) {
        this.goodsUnitPrice = goodsUnitPrice;
    }

    public String getGoodsUnitPriceCcyCd() {
        return goodsUnitPriceCcyCd;
    }

    public void setGoodsUnitPriceCcyCd(String goodsUnitPriceCcyCd) {
        this.goodsUnitPriceCcyCd = goodsUnitPriceCcyCd;
    }

    public double getGoodsUnitPriceDiscountedAmt() {
        return goodsUnitPriceDiscountedAmt;
    }

    public void setGoodsUnitPriceDiscountedAmt(double goodsUnitPriceDiscountedAmt) {
        this.goodsUnitPriceDiscountedAmt = goodsUnitPriceDiscountedAmt;
    }

    public boolean isHazardous() {
        return hazardous;
    }

    public void setHazardous(boolean hazardous) {
        this.hazardous = hazardous;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOtherCommentsTxt() {
        return otherCommentsTxt;
    }

    public void setOtherCommentsTxt(String otherCommentsTxt) {
        this.otherCommentsTxt = otherCommentsTxt;
    }

    public String getProductCd() {
        return productCd;
    }

    public void setProductCd(String productCd) {
        this.productCd = productCd;
    }

    public String getProductDescTxt() {
        return productDescTxt;
    }

    public void setProductDescTxt(String productDescTxt) {
        this.productDescTxt = productDescTxt;
    }

    public long getShipmentHt() {
        return shipmentHt;
    }

    public void setShipmentHt(long shipmentHt) {
        this.shipmentHt = shipmentHt;
    }

    public long getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(long shipmentId) {
        this.shipmentId = shipmentId;
    }

    public double getShipmentLen() {
        return shipmentLen;
    }

    public void setShipmentLen(double shipmentLen) {
        this.shipmentLen = shipmentLen;
    }

    public double getShipmentVol() {
        return shipmentVol;
    }

    public void setShipmentVol(double shipmentVol) {
        this.shipmentVol = shipmentVol;
    }

    public double getShipmentWt() {
        return shipmentWt;
    }

    public void setShipmentWt(double shipmentWt) {
        this.shipmentWt = shipmentWt;
    }

    public double getShipmentWth() {
        return shipmentWth;
    }

    public void setShipmentWth(double shipmentWth) {
        this.shipmentWth = shipmentWth;
    }

    public String getShippedByName() {
        return shippedByName;
    }

    public void setShippedByName(String shippedByName) {
        this.shippedByName = shippedByName;
    }

    public String getShippedConditionTxt() {
        return shippedConditionTxt;
    }

    public void setShippedConditionTxt(String shippedConditionTxt) {
        this.shippedConditionTxt = shippedConditionTxt;
    }

    public boolean isShippedComplete() {
        return shippedComplete;
    }

    public void setShippedComplete(boolean shippedComplete) {
        this.shippedComplete = shippedComplete;
    }

    public String getUpdateDt() {
        return updateDt;
    }

    public void setUpdateDt(String updateDt) {
        this.updateDt = updateDt;
    }

    public String getVolUOM() {
        return volUOM;
    }

    public void setVolUOM(String volUOM) {
        this.volUOM = volUOM;
    }

    public String getWtUOM() {
        return wtUOM;
    }

    public void setWtUOM(String wtUOM) {
        this.wtUOM = wtUOM;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to its elements show up in this
     * object.
     */
    public int[] getPhotoIdList() {
        return photoIdList;
    }

    public void setPhotoIdList(int[] photoIdList) {
        this.photoIdList = photoIdList;
    }

    public double getDamagedQty() {
        return damagedQty;
    }

    public void setDamagedQty(double damagedQty) {
        this.damagedQty = damagedQty;
    }

    public double getShippedQty() {
        return shippedQty;
    }

    public void setShippedQty(double shippedQty) {
        this.shippedQty = shippedQty;
    }

    public double getOverageQty() {
        return overageQty;
    }

    public void setOverageQty(double overageQty) {
        this.overageQty = overageQty;
    }

    public double getOrderedQty() {
        return orderedQty;
    }

    public void setOrderedQty(double orderedQty) {
        this.orderedQty = orderedQty;
    }

    public double getDeliveredQty() {
        return deliveredQty;
    }

    public void setDeliveredQty(double deliveredQty) {
        this.deliveredQty = deliveredQty;
    }

    public double getShortageQty() {
        return shortageQty;
    }

    public void setShortageQty(double shortageQty) {
        this.shortageQty = shortageQty;
    }

    public boolean isEditted() {
        return isEditted;
    }

    public void setEditted(boolean editted) {
        isEditted = editted;
    }

    /**
     * Returns the live list, not a copy; adding or removing photos through it changes this object
     * directly.
     */
    public List<OPSkuPhotoItem> getPhotos() {
        return photos;
    }

    /**
     * Stores the caller's list by reference; passing null replaces the default empty list, and
     * getPhotos then returns null.
     */
    public void setPhotos(List<OPSkuPhotoItem> photos) {
        this.photos = photos;
    }

    public boolean isPhotoUploaded() {
        return photoUploaded;
    }

    public void setPhotoUploaded(boolean photoUploaded) {
        this.photoUploaded = photoUploaded;
    }

    public double getTotalDamagedQty() {
        return totalDamagedQty;
    }

    public void setTotalDamagedQty(double totalDamagedQty) {
        this.totalDamagedQty = totalDamagedQty;
    }

    public String getConsigneePhoneNbr() {
        return consigneePhoneNbr;
    }

    public void setConsigneePhoneNbr(String consigneePhoneNbr) {
        this.consigneePhoneNbr = consigneePhoneNbr;
    }

    public String getConsigneeCommentsTxt() {
        return consigneeCommentsTxt;
    }

    public void setConsigneeCommentsTxt(String consigneeCommentsTxt) {
        this.consigneeCommentsTxt = consigneeCommentsTxt;
    }

    public double getConsigneeDeliveredQty() {
        return consigneeDeliveredQty;
    }

    public void setConsigneeDeliveredQty(double consigneeDeliveredQty) {
        this.consigneeDeliveredQty = consigneeDeliveredQty;
    }

    public double getConsigneeShortageQty() {
        return consigneeShortageQty;
    }

    public void setConsigneeShortageQty(double consigneeShortageQty) {
        this.consigneeShortageQty = consigneeShortageQty;
    }

    public double getConsigneeOverageQty() {
        return consigneeOverageQty;
    }

    public void setConsigneeOverageQty(double consigneeOverageQty) {
        this.consigneeOverageQty = consigneeOverageQty;
    }

    public double getConsigneeDamagedQty() {
        return consigneeDamagedQty;
    }

    public void setConsigneeDamagedQty(double consigneeDamagedQty) {
        this.consigneeDamagedQty = consigneeDamagedQty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createDt);
        // Parcel has no plain boolean writer used here, so each flag is written as the byte 1 or
        // 0.
        dest.writeByte((byte) (deliveredComplete ? 1 : 0));
        dest.writeString(deliveredConditionTxt);
        dest.writeString(deliveredToName);
        dest.writeDouble(dimensionUOM);
        dest.writeString(freightClassCd);
        dest.writeDouble(goodsGrossPriceAmt);
        dest.writeDouble(goodsUnitBilledAmt);
        dest.writeDouble(goodsUnitPrice);
        dest.writeString(goodsUnitPriceCcyCd);
        dest.writeDouble(goodsUnitPriceDiscountedAmt);
        dest.writeByte((byte) (hazardous ? 1 : 0));
        dest.writeLong(id);
        dest.writeString(otherCommentsTxt);
        dest.writeString(productCd);
        dest.writeString(productDescTxt);
        dest.writeLong(shipmentHt);
        dest.writeLong(shipmentId);
        dest.writeDouble(shipmentLen);
        dest.writeDouble(shipmentVol);
        dest.writeDouble(shipmentWt);
        dest.writeDouble(shipmentWth);
        dest.writeString(shippedByName);
        dest.writeString(shippedConditionTxt);
        dest.writeByte((byte) (shippedComplete ? 1 : 0));
        dest.writeString(updateDt);
        dest.writeString(volUOM);
        dest.writeString(wtUOM);
        // writeIntArray accepts null and records it so that createIntArray can give back null.
        dest.writeIntArray(photoIdList);
        dest.writeDouble(damagedQty);
        dest.writeDouble(shippedQty);
        dest.writeDouble(overageQty);
        dest.writeDouble(orderedQty);
        dest.writeDouble(deliveredQty);
        dest.writeDouble(shortageQty);
        dest.writeDouble(totalDamagedQty);
        dest.writeString(consigneePhoneNbr);
        dest.writeString(consigneeCommentsTxt);
        dest.writeDouble(consigneeDeliveredQty);
        dest.writeDouble(consigneeShortageQty);
        dest.writeDouble(consigneeOverageQty);
        dest.writeDouble(consigneeDamagedQty);
        dest.writeByte((byte) (isEditted ? 1 : 0));
        // Writes each photo through its own writeToParcel; it must stay between isEditted and
        // photoUploaded to keep step with the reader.
        dest.writeTypedList(photos);
        dest.writeByte((byte) (photoUploaded ? 1 : 0));
    }

    @Override
    public String toString() {
        return "OPSkuInfo{" +
                "createDt='" + createDt + '\'' +
                ", deliveredComplete=" + deliveredComplete +
                ", deliveredConditionTxt='" + deliveredConditionTxt + '\'' +
                ", deliveredToName='" + deliveredToName + '\'' +
                ", dimensionUOM=" + dimensionUOM +
                ", freightClassCd='" + freightClassCd + '\'' +
                ", goodsGrossPriceAmt=" + goodsGrossPriceAmt +
                ", goodsUnitBilledAmt=" + goodsUnitBilledAmt +
                ", goodsUnitPrice=" + goodsUnitPrice +
                ", goodsUnitPriceCcyCd='" + goodsUnitPriceCcyCd + '\'' +
                ", goodsUnitPriceDiscountedAmt=" + goodsUnitPriceDiscountedAmt +
                ", hazardous=" + hazardous +
                ", id=" + id +
                ", otherCommentsTxt='" + otherCommentsTxt + '\'' +
                ", productCd='" + productCd + '\'' +
                ", productDescTxt='" + productDescTxt + '\'' +
                ", shipmentHt=" + shipmentHt +
                ", shipmentId=" + shipmentId +
                ", shipmentLen=" + shipmentLen +
                ", shipmentVol=" + shipmentVol +
                ", shipmentWt=" + shipmentWt +
                ", shipmentWth=" + shipmentWth +
                ", shippedByName='" + shippedByName + '\'' +
                ", shippedConditionTxt='" + shippedConditionTxt + '\'' +
                ", shippedComplete=" + shippedComplete +
                ", updateDt='" + updateDt + '\'' +
                ", volUOM='" + volUOM + '\'' +
                ", wtUOM='" + wtUOM + '\'' +
                ", photoIdList=" + Arrays.toString(photoIdList) +
                ", damagedQty=" + damagedQty +
                ", shippedQty=" + shippedQty +
                ", overageQty=" + overageQty +
                ", orderedQty=" + orderedQty +
                ", deliveredQty=" + deliveredQty +
                ", shortageQty=" + shortageQty +
                ", totalDamagedQty=" + totalDamagedQty +
                ", consigneePhoneNbr='" + consigneePhoneNbr + '\'' +
                ", consigneeCommentsTxt='" + consigneeCommentsTxt + '\'' +
                ", consigneeDeliveredQty=" + consigneeDeliveredQty +
                ", consigneeShortageQty=" + consigneeShortageQty +
                ", consigneeOverageQty=" + consigneeOverageQty +
                ", consigneeDamagedQty=" + consigneeDamagedQty +
                ", isEditted=" + isEditted +
                ", photos=" + photos +
                ", photoUploaded=" + photoUploaded +
                '}';
    }
}
