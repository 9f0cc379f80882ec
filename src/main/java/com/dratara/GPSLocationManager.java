package com.dratara;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * GPS定位管理。
 * Asks LocationManager for updates on the main looper and passes fixes, provider status and
 * GPS enable/disable on to one GPSLocationListener. On every fix the handler (if set) also gets a
 * message with what = MSG_LOCATION and obj = the Location, after the listener has seen it.
 */
public class GPSLocationManager {

    private static final int MSG_LOCATION = 1;
    private static final long MIN_TIME = 1000; // 最短更新间隔，毫秒
    private static final float MIN_DISTANCE = 0; // 最短更新距离，米

    private static GPSLocationManager instance;

    private LocationManager locationManager;
    private Handler handler;
    private GPSLocationListener gpsListener;

    private GPSLocationManager(Context context) {
        // The application context is kept because the singleton outlives the activity that first
        // asks for it.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized GPSLocationManager getInstances(Context context) {
        if (instance == null) {
            instance = new GPSLocationManager(context);
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 开始定位。With isForceUseGps the GPS provider is always used; otherwise the network provider
     * is used instead while GPS is switched off. Earlier updates are stopped first.
     */
    public void start(GPSLocationListener listener, boolean isForceUseGps) {
        // stop also clears gpsListener, so the new listener is set after it.
        stop();
        gpsListener = listener;
        if (locationManager == null) {
            return;
        }
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The listener hears the GPS on/off state at once, before any fix; listener must not be
        // null.
        listener.UpdateGPSProviderStatus(gpsEnabled ? GPSProviderStatus.GPS_ENABLED : GPSProviderStatus.GPS_DISABLED);

        String provider = LocationManager.GPS_PROVIDER;
        // Network is used only when it is on while GPS is off; otherwise GPS is requested even
        // while it is off.
        if (!isForceUseGps && !gpsEnabled && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        try {
            // The last known position, if any, is reported as a first fix through the main looper,
            // like every later fix, so it reaches the listener after the caller's own setup.
            final Location last = locationManager.getLastKnownLocation(provider);
            // At most one fix per 1000 ms, at any distance, delivered on the main looper whichever
            // thread calls start.
            locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, locationListener, Looper.getMainLooper());
            if (last != null) {
                new Handler(Looper.getMainLooper()).post(() -> reportLocation(last));
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // Without location permission or with an unknown provider nothing is requested; the
            // on/off status has already gone out.
            Log.e("GPSLocationManager", "location updates refused", e);
        }
    }

    //停止定位
    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        // Callbacks already queued on the looper then reach no listener.
        gpsListener = null;
    }

    private void reportLocation(Location location) {
        if (gpsListener != null) {
            gpsListener.UpdateLocation(location);
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_LOCATION, location));
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            reportLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // null after stop, so a status callback still queued is dropped.
            if (gpsListener == null) {
                return;
            }
            gpsListener.UpdateStatus(provider, status, extras);
            // Only GPS status is translated; every provider's raw status still goes to
            // UpdateStatus.
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                if (status == LocationProvider.AVAILABLE) {
                    gpsListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_AVAILABLE);
                } else if (status == LocationProvider.OUT_OF_SERVICE) {
                    gpsListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_OUT_OF_SERVICE);
                } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                    gpsListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_TEMPORARILY_UNAVAILABLE);
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (gpsListener != null && LocationManager.GPS_PROVIDER.equals(provider)) {
                gpsListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_ENABLED);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (gpsListener != null && LocationManager.GPS_PROVIDER.equals(provider)) {
                gpsListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_DISABLED);
            }
        }
    };
}
