/*
 * Wraps LocationManager as a singleton that turns game-side options into provider requests and
 * hands each fix, optionally with its address, to one listener. init must run before startLocation
 * or stopLocation, because both use the LocationManager that init fetches. startLocation clears
 * old requests, stores the one-shot and address settings that deliver reads later, and picks the
 * providers. It may then deliver a cached fix, and finally registers one shared LocationListener
 * on every chosen provider. deliver is the single exit for both cached and live fixes, and it ends
 * all updates first when only one fix was wanted.
 */
package com.braletor.engine_common.SdkImpl;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.braletor.engine_common.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Location for the game, through Android's LocationManager. MainActivity.initMap gives the context
 * and the listener; each location then goes to that listener until stopLocation.
 */
public class MapImpl {

    /** locationMode values: network only, GPS only; any other value means both (high accuracy). */
    public static final int MODE_BATTERY_SAVING = 1;
    public static final int MODE_DEVICE_SENSORS = 2;

    /** geoLanguage values for the address; any other value means the device's language. */
    public static final int GEO_LANGUAGE_ZH = 1;
    public static final int GEO_LANGUAGE_EN = 2;

    /** Receives the locations (with the address when asked for, else "") or why there are none. */
    public interface MapListener {
        void onLocationChanged(Location location, String address);

        void onLocationFailed(String reason);
    }

    /**
     * Volatile so that the double-checked getInstance never sees a partly built object.
     */
    private static volatile MapImpl instance;
    private Context context;
    private LocationManager locationManager;
    private MapListener mapListener;
    /**
     * True for either one-shot option; deliver reads it to stop the updates after the first fix.
     */
    private boolean once;
    private boolean needAddress;
    private int geoLanguage;

    /**
     * One instance is registered with every provider, so a single removeUpdates(updates) call
     * cancels them all.
     */
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        // Abstract before API 30: kept so that older devices can call them.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static MapImpl getInstance() {
        if (instance == null) {
            synchronized (MapImpl.class) {
                if (instance == null) {
                    instance = new MapImpl();
                }
            }
        }
        return instance;
    }

    public void init(Context context, MapListener mapListener) {
        // Keeping the application context stops the singleton from holding an Activity alive.
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.mapListener = mapListener;
    }

    /**
     * Starts the location updates, replacing any earlier ones. The options that LocationManager has
     * an answer for: locationMode picks the providers (see MODE_...); gpsFirst leaves the network
     * out while GPS is on; interval is the least time between updates (ms); onceLocation stops after
     * the first location, onceLocationLatest too but waits for a fresh one; locationCacheEnable
     * first hands over the newest last-known location; needAddress adds the address from Geocoder
     * in geoLanguage. httpTimeOut, locationProtocol, sensorEnable and wifiScan belong to a network
     * location service and have no effect here.
     */
    public void startLocation(int locationMode, boolean gpsFirst, int httpTimeOut, int interval,
            boolean needAddress, boolean onceLocation, boolean onceLocationLatest,
            int locationProtocol, boolean sensorEnable, boolean wifiScan,
            boolean locationCacheEnable, int geoLanguage) {
        LogUtils.d("MapImpl--startLocation mode=" + locationMode + " gpsFirst=" + gpsFirst
                + " interval=" + interval + " once=" + onceLocation + "/" + onceLocationLatest
                + " cache=" + locationCacheEnable + " address=" + needAddress + "/" + geoLanguage
                + " (unused: httpTimeOut=" + httpTimeOut + " protocol=" + locationProtocol
                + " sensor=" + sensorEnable + " wifiScan=" + wifiScan + ")");
        // Clearing first makes a new call replace the earlier requests instead of adding to them.
        locationManager.removeUpdates(updates);
        this.once = onceLocation || onceLocationLatest;
        this.needAddress = needAddress;
        this.geoLanguage = geoLanguage;

        List<String> providers = new ArrayList<>();
        // Mode 1 gives [network] and mode 2 gives [gps]; any other value, such as 0 or 3, gives
        // [gps, network].
        if (locationMode != MODE_BATTERY_SAVING) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (locationMode != MODE_DEVICE_SENSORS) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        // Only the providers that are on and that this app may use.
        providers.retainAll(locationManager.getProviders(true));
        // Example: mode 0 with both providers on and gpsFirst set gives just [gps]. If GPS is off,
        // the list stays [network].
        if (gpsFirst && providers.contains(LocationManager.GPS_PROVIDER)) {
            providers.remove(LocationManager.NETWORK_PROVIDER);
        }
        // Failure goes to the listener instead of being thrown, and no updates are registered.
        if (providers.isEmpty()) {
            mapListener.onLocationFailed("no location provider is on or permitted");
            return;
        }

        // onceLocationLatest skips the cache because it wants a fix produced after this call.
        if (locationCacheEnable && !onceLocationLatest) {
            Location last = null;
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                // Keeps the newest fix by timestamp across the chosen providers; a provider with
                // no last fix returns null and is skipped.
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null) {
                deliver(last);
                // A cached fix satisfies a one-shot request, so no live updates are asked for, and
                // deliver has already called stopLocation.
                if (once) {
                    return;
                }
            }
        }
        for (String provider : providers) {
            // A minimum distance of 0 means only the interval throttles updates, and the callbacks
            // run on the main thread.
            locationManager.requestLocationUpdates(provider, interval, 0f, updates,
                    Looper.getMainLooper());
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(updates);
    }

    private void deliver(Location location) {
        // With two providers registered, the first fix from either one ends the requests on both.
        if (once) {
            stopLocation();
        }
        mapListener.onLocationChanged(location, needAddress ? address(location) : "");
    }

    private String address(Location location) {
        // Language 1 picks Chinese, 2 picks English, and anything else picks the device default.
        Locale locale = geoLanguage == GEO_LANGUAGE_ZH ? Locale.CHINESE
                : geoLanguage == GEO_LANGUAGE_EN ? Locale.ENGLISH : Locale.getDefault();
        try {
            // Asks for at most one match and returns only its first address line.
            List<Address> list = new Geocoder(context, locale)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return list == null || list.isEmpty() ? "" : list.get(0).getAddressLine(0);
        } catch (IOException e) {
            LogUtils.e("MapImpl--address: " + e);
            return "";
        }
    }
}
