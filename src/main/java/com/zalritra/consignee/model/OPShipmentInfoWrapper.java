/*
 * Makes one titled, parcelable group of OPShipmentInfo items act as a parent row for the
 * expandable RecyclerView library. getChildItemList hands the shipment list over as the child
 * rows, and isInitiallyExpanded makes each group start collapsed.
 */
package com.zalritra.consignee.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public class OPShipmentInfoWrapper implements Parcelable, ParentListItem {

    private int id;
    private String title;
    /**
     * Starts as an empty list, so a new wrapper has no children rather than null. getChildItemList
     * returns this same list object, not a copy.
     */
    private List<OPShipmentInfo> shipmentList = new ArrayList<>();

    public OPShipmentInfoWrapper() {
    }


    protected OPShipmentInfoWrapper(Parcel in) {
        id = in.readInt();
        title = in.readString();
        // Rebuilt through OPShipmentInfo.CREATOR to match writeTypedList in writeToParcel. A list
        // written as null comes back as null.
        shipmentList = in.createTypedArrayList(OPShipmentInfo.CREATOR);
    }

    public static final Creator<OPShipmentInfoWrapper> CREATOR = new Creator<OPShipmentInfoWrapper>() {
        @Override
        public OPShipmentInfoWrapper createFromParcel(Parcel in) {
            return new OPShipmentInfoWrapper(in);
        }

        @Override
        public OPShipmentInfoWrapper[] newArray(int size) {
            return new OPShipmentInfoWrapper[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<OPShipmentInfo> getShipmentList() {
        return shipmentList;
    }

    public void setShipmentList(List<OPShipmentInfo> shipmentList) {
        this.shipmentList = shipmentList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeTypedList(shipmentList);
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    @Override
    public List<?> getChildItemList() {
        return shipmentList;
    }
}
