// Stand-in for the Baidu location SDK: one location result, filled from android.location.Location
// (and Geocoder for the address). No fix means Double.MIN_VALUE coordinates and a failure type.
package com.baidu.location;

public class BDLocation {

    // Success types.
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    // Failure types.
    /** No fix, or no permission to ask for one. */
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String time;
    private final String addrStr;

    BDLocation(int locType, double latitude, double longitude, String time, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    /** WGS84 latitude as Android reports it, or Double.MIN_VALUE without a fix. */
    public double getLatitude() {
        return latitude;
    }

    /** WGS84 longitude as Android reports it, or Double.MIN_VALUE without a fix. */
    public double getLongitude() {
        return longitude;
    }

    /** Time of the fix (of the attempt when there is none), "yyyy-MM-dd HH:mm:ss" local time. */
    public String getTime() {
        return time;
    }

    /** Android locations carry no id, so this is always null. */
    public String getLocationID() {
        return null;
    }

    /** Geocoder address lines when an address was asked for and found, else null. */
    public String getAddrStr() {
        return addrStr;
    }
}
