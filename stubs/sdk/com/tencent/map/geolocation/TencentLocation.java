package com.tencent.map.geolocation;

/**
 * Stand-in for the location SDK's fix (the served SDK fails the JVM verifier): the coordinates
 * from Android's LocationManager and the city from Android's Geocoder.
 */
public interface TencentLocation {
    /** the fix and its city were found */
    int ERROR_OK = 0;
    /** no fix could be had: no permission or no location provider on */
    int ERROR_NO_FIX = 1;
    /** a fix, but no city could be found for it */
    int ERROR_NO_CITY = 404;

    String getCity();

    double getLatitude();

    double getLongitude();
}
