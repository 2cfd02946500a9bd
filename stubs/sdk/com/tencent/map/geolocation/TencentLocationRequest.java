package com.tencent.map.geolocation;

/**
 * Stand-in for the location SDK's request: only the interval between answers is used; the level
 * changes nothing (every answer here carries the city).
 */
public class TencentLocationRequest {
    long interval = 10000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        return this;
    }
}
