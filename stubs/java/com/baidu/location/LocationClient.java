// Stand-in for the Baidu location SDK: takes the newest last-known fix from Android's
// LocationManager and reports it to the registered listeners on the main thread, once per
// start() or every scan span until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            report();
            if (!started) {
                return; // a listener called stop()
            }
            // Any positive span repeats here, even one below 1000 ms, which the Baidu SDK treats
            // as a one-off request.
            if (option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            } else {
                started = false; // single fix: the next start() locates again
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    /** Starts locating; the first report is posted to the main thread right away. No-op if running. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(tick);
    }

    /** Stops reporting; nothing more reaches the listeners until the next start(). */
    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    private void report() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        boolean denied = false;
        if (lm != null) {
            for (String provider : lm.getAllProviders()) {
                boolean gps = LocationManager.GPS_PROVIDER.equals(provider);
                if ((option.mode == LocationClientOption.LocationMode.Device_Sensors && !gps)
                        || (option.mode == LocationClientOption.LocationMode.Battery_Saving && gps)) {
                    continue;
                }
                try {
                    // Only cached last-known fixes are read, and no provider is asked for a new
                    // one. Without a cached fix, each report is a failure. The Baidu SDK instead
                    // locates actively through its own service.
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                } catch (SecurityException e) {
                    denied = true;
                } catch (IllegalArgumentException e) {
                    // provider vanished meanwhile
                }
            }
        }
        BDLocation result;
        if (best == null) {
            result = new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE,
                    format(System.currentTimeMillis()), null);
        } else {
            int type = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            String addr = option.needAddress ? address(best) : null;
            result = new BDLocation(type, best.getLatitude(), best.getLongitude(), format(best.getTime()), addr);
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            if (best == null && denied) {
                listener.onLocDiagnosticMessage(result.getLocType(), 4, "location permission missing");
            }
            listener.onReceiveLocation(result);
        }
    }

    /**
     * One Geocoder lookup on the calling (main) thread so the report carries it; null when the
     * Geocoder is absent, fails or finds nothing.
     */
    private String address(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            Address a = found.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                if (a.getAddressLine(i) != null) {
                    sb.append(sb.length() > 0 ? " " : "").append(a.getAddressLine(i));
                }
            }
            return sb.length() > 0 ? sb.toString() : null;
        } catch (Exception e) {
            Log.w(TAG, "Geocoder lookup failed", e);
            return null;
        }
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
