/*
 * Holds one logged request and its response as plain strings: URL, header, method, entity,
 * response text, the two times, an id and a tag, plus five general-purpose slots. It can be passed
 * between Android components as a Parcel. The Parcel constructor and writeToParcel mirror each
 * other field by field, and CREATOR is what Android calls to rebuild instances. Setters store
 * values as given, with no parsing or checks.
 */
package com.zalritra.consignee.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class OPRequestLog implements Parcelable {
    /**
     * Every value, including the two times, is kept as an unparsed string, so its format is
     * whatever the caller set. The core fields start as null.
     */
    private String id;
    private String tag;
    private String requestTime;
    private String requestUrl;
    private String requestHeader;
    private String requestMethod;
    private String requestEntity;
    private String response;
    private String responseTime;

    //General Fields
    private String general1 = "";
    private String general2 = "";
    private String general3 = "";
    private String general4 = "";
    private String general5 = "";

    /**
     * Leaves the nine core fields null while the five general slots keep their empty-string
     * defaults, so toString shows null for the first group and '' for the second.
     */
    public OPRequestLog() {
    }

    /**
     * Reads all fourteen values in the same order writeToParcel writes them. Parcel data is
     * positional, so changing the order or field set in only one of the two methods shifts every
     * later value into the wrong field. A null that was written comes back as null and replaces
     * the empty-string default.
     */
    protected OPRequestLog(Parcel in) {
        id = in.readString();
        tag = in.readString();
        requestTime = in.readString();
        requestUrl = in.readString();
        requestHeader = in.readString();
        requestMethod = in.readString();
        requestEntity = in.readString();
        response = in.readString();
        responseTime = in.readString();
        general1 = in.readString();
        general2 = in.readString();
        general3 = in.readString();
        general4 = in.readString();
        general5 = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances from a Parcel
     * and to allocate typed arrays of them.
     */
    public static final Creator<OPRequestLog> CREATOR = new Creator<OPRequestLog>() {
        @Override
        public OPRequestLog createFromParcel(Parcel in) {
            return new OPRequestLog(in);
        }

        @Override
        public OPRequestLog[] newArray(int size) {
            return new OPRequestLog[size];
        }
    };

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine core fields and then the five general slots; the Parcel constructor depends
     * on this exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tag);
        dest.writeString(requestTime);
        dest.writeString(requestUrl);
        dest.writeString(requestHeader);
        dest.writeString(requestMethod);
        dest.writeString(requestEntity);
        dest.writeString(response);
        dest.writeString(responseTime);
        dest.writeString(general1);
        dest.writeString(general2);
        dest.writeString(general3);
        dest.writeString(general4);
        dest.writeString(general5);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(String requestHeader) {
        this.requestHeader = requestHeader;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getRequestEntity() {
        return requestEntity;
    }

    public void setRequestEntity(String requestEntity) {
        this.requestEntity = requestEntity;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public String getGeneral1() {
        return general1;
    }

    public void setGeneral1(String general1) {
        this.general1 = general1;
    }

    public String getGeneral2() {
        return general2;
    }

    public void setGeneral2(String general2) {
        this.general2 = general2;
    }

    public String getGeneral3() {
        return general3;
    }

    public void setGeneral3(String general3) {
        this.general3 = general3;
    }

    public String getGeneral4() {
        return general4;
    }

    public void setGeneral4(String general4) {
        this.general4 = general4;
    }

    public String getGeneral5() {
        return general5;
    }

    public void setGeneral5(String general5) {
        this.general5 = general5;
    }

    /**
     * Labels the output OPLog and quotes every field; null fields appear as null inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "OPLog{" +
                "id='" + id + '\'' +
                ", tag='" + tag + '\'' +
                ", requestTime='" + requestTime + '\'' +
                ", requestUrl='" + requestUrl + '\'' +
                ", requestHeader='" + requestHeader + '\'' +
                ", requestMethod='" + requestMethod + '\'' +
                ", requestEntity='" + requestEntity + '\'' +
                ", response='" + response + '\'' +
                ", responseTime='" + responseTime + '\'' +
                ", general1='" + general1 + '\'' +
                ", general2='" + general2 + '\'' +
                ", general3='" + general3 + '\'' +
                ", general4='" + general4 + '\'' +
                ", general5='" + general5 + '\'' +
                '}';
    }

    public void storeSelf(Context context) {

    }
}
