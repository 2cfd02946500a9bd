package com.tencent.map.geolocation;

/**
 * Stand-in for the location SDK's request: only the interval between answers is used; the level
 * is kept (every answer here carries the city).
 */
public class TencentLocationRequest {
    long interval = 10000;
    int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
