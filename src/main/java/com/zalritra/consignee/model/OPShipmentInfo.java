/*
 * Describes one shipment that is both a Realm row and an Android Parcelable: a long primary-key
 * id, the shipment number, a general (group) status, a specific status, an estimated delivery date
 * string and a history flag. The string constants supply the specific-status texts and group names
 * that callers store in or compare against those fields. getNextId reads the highest stored id
 * from the default Realm to choose the next key. The Parcel constructor and writeToParcel mirror
 * each other field by field.
 */
package com.zalritra.consignee.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class OPShipmentInfo extends RealmObject implements Parcelable {

    /**
     * Some constants share identical text, so a stored status cannot tell them apart:
     * SPECIFIC_STATUS_PR and SPECIFIC_STATUS_PENDING are both "Pending", and
     * SPECIFIC_STATUS_APPROVED and SPECIFIC_STATUS_APV are both "Approve".
     */
    public static final String SPECIFIC_STATUS_PR = "Pending";
    public static final String SPECIFIC_STATUS_APRCH_PU = "Approaching Pickup";

    public static final String SPECIFIC_STATUS_APU = "Arriving at Pickup";
    public static final String SPECIFIC_STATUS_PENDING = "Pending";

    public static final String SPECIFIC_STATUS_SD = "Shipment Delay";
    public static final String SPECIFIC_STATUS_AA = "Schedule pick-up (Dest.)";

    public static final String SPECIFIC_STATUS_PK = "Picked Up";
    public static final String SPECIFIC_STATUS_DPU = "Departing Pickup";
    public static final String SPECIFIC_STATUS_AB = "Schedule delivery (Dest.)";
    public static final String SPECIFIC_STATUS_APRCH_DL = "Approaching Delivery";
    public static final String SPECIFIC_STATUS_ADL = "Arriving at Delivery";
    public static final String SPECIFIC_STATUS_LEFT_DL = "Left Delivery";
    public static final String SPECIFIC_STATUS_DDL = "Departing Delivery";
    public static final String SPECIFIC_STATUS_ARD = "Arrived at Destination";
    public static final String SPECIFIC_STATUS_DV = "Delivered";
    public static final String SPECIFIC_STATUS_RCVD = "Cargo Received";
    public static final String SPECIFIC_STATUS_FBF = "Freight Bill Finalized";
    /**
     * SPECIFIC_STATUS_GO ("Gate - Out") differs in text from SPECIFIC_STATUS_GATE_OUT ("Gate
     * Out"), and SPECIFIC_STATUS_GI differs likewise from SPECIFIC_STATUS_GATE_IN. An exact string
     * match on one of each pair will not match the other.
     */
    public static final String SPECIFIC_STATUS_GO = "Gate - Out";
    public static final String SPECIFIC_STATUS_AS = "Assigned";
    public static final String SPECIFIC_STATUS_RA = "Re-Assigned";
    public static final String SPECIFIC_STATUS_UN = "UnAssigned";

    public static final String SPECIFIC_STATUS_DPRTFC = "Left Factory";
    public static final String SPECIFIC_STATUS_SLD = "Start Loading";
    public static final String SPECIFIC_STATUS_STOP = "Stop Loading";
    public static final String SPECIFIC_STATUS_FLD = "Finished Loading";

    public static final String SPECIFIC_STATUS_DOCRCVD = "Document Received";
    public static final String SPECIFIC_STATUS_REJECT = "Rejected";
    public static final String SPECIFIC_STATUS_APPROVED = "Approve";

    public static final String SPECIFIC_STATUS_PICKSLIP = "Pick Slip Generated (INVO)";
    public static final String SPECIFIC_STATUS_DELAYED = "Delayed";

    public static final String SPECIFIC_STATUS_INTRANSIT = "In-Transit";

    public static final String SPECIFIC_STATUS_UKNOWN = "UNKNOWN";

    public static final String SPECIFIC_STATUS_GATE_IN = "Gate In";
    public static final String SPECIFIC_STATUS_GATE_OUT = "Gate Out";
    public static final String SPECIFIC_STATUS_SUL = "Start Unloading";
    public static final String SPECIFIC_STATUS_ENDL = "End Loading";

    public static final String SPECIFIC_STATUS_DISPATCH = "Dispatch";
    public static final String SPECIFIC_STATUS_CDA = "Delivery Accepted";
    public static final String SPECIFIC_STATUS_UNDLVR = "Undeliverable";
    public static final String SPECIFIC_STATUS_LEFTFC = "Leaving Factory";
    public static final String SPECIFIC_STATUS_UPK = "Undo Pick Up";
    public static final String SPECIFIC_STATUS_USLD = "Undo Start Loading";
    public static final String SPECIFIC_STATUS_USTOP = "Undo Stop Loading";

    public static final String SPECIFIC_STATUS_APV = "Approve";
    public static final String SPECIFIC_STATUS_YI = "Yard In";
    public static final String SPECIFIC_STATUS_VPARK = "Vehicle Parked in Yard (TRP)";
    public static final String SPECIFIC_STATUS_PDPAY = "Pending Payment Approval";
    public static final String SPECIFIC_STATUS_GI = "Gate - In";
    public static final String SPECIFIC_STATUS_PAYAPP = "Payment Approve";
    public static final String SPECIFIC_STATUS_USUL = "Undo Start Unloading";
    public static final String SPECIFIC_STATUS_DN_UPDATE = "Assigned True Shipment Nbr";
    public static final String SPECIFIC_STATUS_YO = "Yard Out";
    public static final String SPECIFIC_STATUS_UDV = "Undo Delivered";
    public static final String SPECIFIC_STATUS_INVC = "Invoice Generated";
    public static final String SPECIFIC_STATUS_PAY = "PAID";
    public static final String SPECIFIC_STATUS_CLM = "Claim";
    public static final String SPECIFIC_STATUS_PDAPP = "Pending Approval";
    public static final String SPECIFIC_STATUS_GVF = "Finalized Goods Value";
    public static final String SPECIFIC_STATUS_DCL = "Decline / Points Rejected";

    /**
     * Group names for generalStatus, separate from the specific-status texts above. GROUP_PENDING
     * is upper-case "PENDING", so it does not equal SPECIFIC_STATUS_PENDING.
     */
    public static final String GROUP_PENDING = "PENDING";
    public static final String GROUP_ARRIVING_SOON = "Arriving Soon";
    public static final String GROUP_FOR_EPOD_ACCEPTANCE = "for ePOD ACCEPTANCE";


    /**
     * Realm primary key, so each stored row needs a distinct id. getNextId supplies one above
     * every id already stored.
     */
    @PrimaryKey
    private long id;
    private String shipmentNbr;
    private String generalStatus;
    private String specificStatus;
    private String estimatedDeliveryDt;
    /**
     * Defaults to false, so a shipment from either public constructor is not flagged as history
     * until setHistory(true) is called.
     */
    private boolean isHistory = false;


    /**
     * Realm needs a public no-argument constructor to create instances. It leaves id at 0, the
     * strings null and isHistory false.
     */
    public OPShipmentInfo() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. The boolean travels as a byte, and any
     * non-zero byte reads as true.
     */
    protected OPShipmentInfo(Parcel in) {
        id = in.readLong();
        shipmentNbr = in.readString();
        generalStatus = in.readString();
        specificStatus = in.readString();
        estimatedDeliveryDt = in.readString();
        isHistory = in.readByte() != 0;
    }

    public static final Creator<OPShipmentInfo> CREATOR = new Creator<OPShipmentInfo>() {
        @Override
        public OPShipmentInfo createFromParcel(Parcel in) {
            return new OPShipmentInfo(in);
        }

        @Override
        public OPShipmentInfo[] newArray(int size) {
            return new OPShipmentInfo[size];
        }
    };

    /**
     * Creates a shipment entry with the given number and statuses.
     *
     * @param shipmentId - the shipment number
     * @param specificStatus  - the status of the shipment
     * @param generalStatus   - the group in which the status belong
     */
    public OPShipmentInfo(String shipmentId, String generalStatus, String specificStatus) {
        // id stays 0 here, so a caller storing this object alongside other new shipments has to
        // assign an id, for example from getNextId.
        this.shipmentNbr = shipmentId;
        this.generalStatus = generalStatus;
        this.specificStatus = specificStatus;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getShipmentNbr() {
        return shipmentNbr;
    }

    public void setShipmentNbr(String shipmentNbr) {
        this.shipmentNbr = shipmentNbr;
    }

    public String getGeneralStatus() {
        return generalStatus;
    }

    public void setGeneralStatus(String generalStatus) {
        this.generalStatus = generalStatus;
    }

    public String getSpecificStatus() {
        return specificStatus;
    }

    public void setSpecificStatus(String specificStatus) {
        this.specificStatus = specificStatus;
    }

    public String getEstimatedDeliveryDt() {
        return estimatedDeliveryDt;
    }

    public void setEstimatedDeliveryDt(String estimatedDeliveryDt) {
        this.estimatedDeliveryDt = estimatedDeliveryDt;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean history) {
        isHistory = history;
    }

    /**
     * Returns one more than the largest stored id, or 1 when no OPShipmentInfo rows exist and max
     * gives null. With stored ids 3, 7 and 41 it returns 42. The default Realm instance is opened
     * and closed inside the call, and the maximum is read before closing.
     */
    public static int getNextId() {
        Realm realm = Realm.getDefaultInstance();
        Number number = realm.where(OPShipmentInfo.class).max("id");
        realm.close();
        return number != null ? (number.intValue() + 1) : 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, then the four strings, then isHistory as byte 1 or 0; the Parcel constructor
     * relies on this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(shipmentNbr);
        dest.writeString(generalStatus);
        dest.writeString(specificStatus);
        dest.writeString(estimatedDeliveryDt);
        dest.writeByte((byte) (isHistory ? 1 : 0));
    }

    @Override
    public String toString() {
        return "OPShipmentInfo{" +
                "id=" + id +
                ", shipmentNbr='" + shipmentNbr + '\'' +
                ", generalStatus='" + generalStatus + '\'' +
                ", specificStatus='" + specificStatus + '\'' +
                ", estimatedDeliveryDt='" + estimatedDeliveryDt + '\'' +
                ", isHistory=" + isHistory +
                '}';
    }
}
