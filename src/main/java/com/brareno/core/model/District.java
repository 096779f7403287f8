package com.brareno.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A district of the area list, or one of its counties. It travels between the selection screens
 * as a Parcelable.
 */
public class District implements Parcelable {

    /** Local row for the current position. */
    private static final int SRL_CURRENT_POSITION = -100;
    /** Local row for the whole world. */
    private static final int SRL_GLOBAL = 0;
    /** A district that has no counties. */
    private static final int SRL_NO_COUNTY = 9999;

    private int districtSrl;
    private String districtName;
    private int countySrl;
    private String countyName;

    public District() {
    }

    private District(Parcel in) {
        districtSrl = in.readInt();
        districtName = in.readString();
        countySrl = in.readInt();
        countyName = in.readString();
    }

    public String getCountyName() {
        return countyName;
    }

    public int getCountySrl() {
        return countySrl;
    }

    public String getDistrictName() {
        return districtName;
    }

    public int getDistrictSrl() {
        return districtSrl;
    }

    /**
     * True for the rows that are picked as they are and open no county list.
     */
    public boolean isSpecialDistrict() {
        return districtSrl == SRL_CURRENT_POSITION || districtSrl == SRL_GLOBAL || districtSrl == SRL_NO_COUNTY;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setDistrictSrl(int districtSrl) {
        this.districtSrl = districtSrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(districtSrl);
        dest.writeString(districtName);
        dest.writeInt(countySrl);
        dest.writeString(countyName);
    }

    public static final Parcelable.Creator<District> CREATOR = new Parcelable.Creator<District>() {
        @Override
        public District createFromParcel(Parcel in) {
            return new District(in);
        }

        @Override
        public District[] newArray(int size) {
            return new District[size];
        }
    };

}
