/*
 * Keeps one Poll per listener in a map, and runs every poll and every answer on one main-thread
 * Handler. A second request for the same listener therefore replaces the first. The answers look
 * like the SDK's, but their values come from Android's own location and geocoding services.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the location SDK's manager (the served SDK fails the JVM verifier and needs its
 * maker's service). It hands on to Android instead: once per request interval it takes the
 * newest last-known fix of the GPS / network / passive providers (or asks GPS or network for one
 * single update when there is none), looks the city up with android.location.Geocoder, and calls
 * onLocationChanged(location, ERROR_OK, ...) on the main thread; with no fix it answers
 * ERROR_NO_FIX, with no city ERROR_NO_CITY. Answers go on until removeUpdates.
 */
public class TencentLocationManager {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    private static TencentLocationManager instance;

    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Poll> polls = new HashMap<TencentLocationListener, Poll>();

    private TencentLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Starts answering the listener now and then every request interval; returns 0. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        removeUpdates(listener);
        Poll poll = new Poll(request.interval, listener);
        polls.put(listener, poll);
        handler.post(poll);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Poll poll = polls.remove(listener);
        if (poll != null) {
            poll.stop();
        }
    }

    private Location lastKnown() {
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location fix = locationManager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission, or no such provider on this device
            }
        }
        return best;
    }

    /** One request's answers: a repeating task, and the listener of its single updates. */
    private class Poll implements Runnable, LocationListener {
        private final long interval;
        private final TencentLocationListener listener;
        private boolean stopped;
        private boolean waiting;

        Poll(long interval, TencentLocationListener listener) {
            this.interval = interval;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (stopped) {
                return;
            }
            Location fix = lastKnown();
            if (fix != null) {
                waiting = false;
                locate(fix);
            } else if (waiting || !askOnce()) {
                // no provider on, no permission, or a whole interval passed with no answer
                waiting = false;
                answer(new Fix(null, 0, 0), TencentLocation.ERROR_NO_FIX, "no location fix");
            } else {
                waiting = true;
            }
            handler.postDelayed(this, interval);
        }

        private boolean askOnce() {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    if (locationManager.isProviderEnabled(provider)) {
                        locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                        return true;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission, or no such provider on this device
                }
            }
            return false;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!stopped && waiting) {
                waiting = false;
                locate(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        private void locate(final Location fix) {
            if (!Geocoder.isPresent()) {
                answer(new Fix(null, fix.getLatitude(), fix.getLongitude()), TencentLocation.ERROR_NO_CITY, "no geocoder");
                return;
            }
            if (Build.VERSION.SDK_INT >= 33) {
                geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        answerOnMain(fix, addresses);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        answerOnMain(fix, null);
                    }
                });
            } else {
                // The blocking lookup may go to the network: off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<Address> addresses = null;
                        try {
                            addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                        } catch (IOException | IllegalArgumentException e) {
                            // no address service reachable
                        }
                        answerOnMain(fix, addresses);
                    }
                }).start();
            }
        }

        private void answerOnMain(final Location fix, final List<Address> addresses) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Address address = addresses != null && !addresses.isEmpty() ? addresses.get(0) : null;
                    String city = null;
                    if (address != null) {
                        city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                    }
                    // The latitude and longitude are Android's WGS84 values as given. The SDK
                    // returns GCJ-02 coordinates by default, so a point shown on a map that uses
                    // GCJ-02 can sit some way off.
                    Fix location = new Fix(city, fix.getLatitude(), fix.getLongitude());
                    if (city == null) {
                        answer(location, TencentLocation.ERROR_NO_CITY, "no city for this fix");
                    } else {
                        answer(location, TencentLocation.ERROR_OK, "OK");
                    }
                }
            });
        }

        private void answer(TencentLocation location, int error, String reason) {
            if (!stopped) {
                listener.onLocationChanged(location, error, reason);
            }
        }

        void stop() {
            stopped = true;
            handler.removeCallbacks(this);
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                // nothing was asked
            }
        }
    }

    private static class Fix implements TencentLocation {
        private final String city;
        private final double latitude;
        private final double longitude;

        Fix(String city, double latitude, double longitude) {
            this.city = city;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public String getCity() {
            return city;
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public String toString() {
            return "TencentLocation{city=" + city + ", latitude=" + latitude + ", longitude=" + longitude + "}";
        }
    }
}
