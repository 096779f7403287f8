package com.brareno.core.internal.model;

/**
 * The area set in the member's profile: district and county, by serial and name.
 */
public class MyArea {

    private long districtSrl;
    private String districtName;
    private long countySrl;
    private String countyName;

    public long getCountySrl() {
        return countySrl;
    }

    public long getDistrictSrl() {
        return districtSrl;
    }

    public String getDistrictName() {
        return districtName;
    }

    @Override
    public String toString() {
        return "MyArea [districtSrl=" + districtSrl + ", districtName=" + districtName + ", countySrl=" + countySrl
                + ", countyName=" + countyName + "]";
    }

}
