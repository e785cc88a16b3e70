package com.valdedex.masjidku.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.valdedex.masjidku.database.TinyDB;

import java.util.List;
import java.util.Locale;

/**
 * Finds the device position once. Creating it starts the lookup when a location provider is on:
 * the last known position is used, or a single update is requested. The position is stored in
 * TinyDB as strings under "Longitude", "Latitude" and "Altitude" and then handed to the listener
 * on the main thread.
 */
public class GetLocation implements LocationListener {

    public interface OnFinishGetLongLat {
        void finishGetLongLat(double longitude, double latitude, double altitude);
    }

    private final Context context;
    private final OnFinishGetLongLat listener;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isCancel = false;
    private boolean isFinish = false;

    /** A context that is itself an OnFinishGetLongLat receives the result. */
    public GetLocation(Context context) {
        this(context, context instanceof OnFinishGetLongLat ? (OnFinishGetLongLat) context : null);
    }

    public GetLocation(Context context, OnFinishGetLongLat listener) {
        this.context = context;
        this.listener = listener;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        requestLocation();
    }

    private void requestLocation() {
        String provider = getProvider();
        if (provider == null) return;
        try {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
            } else {
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            isFinish = true;
        }
    }

    /** The network provider is preferred for speed, then GPS; null when both are off. */
    private String getProvider() {
        if (locationManager == null) return null;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return null;
    }

    /** Whether a location provider is switched on. */
    public boolean isGetLocation() {
        return getProvider() != null;
    }

    /** Asks the user to switch location on; declining marks this lookup as cancelled. */
    public void showSettingsAlert() {
        isCancel = false;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Lokasi tidak aktif");
        dialog.setMessage("Aktifkan layanan lokasi untuk mendapatkan posisi Anda?");
        dialog.setPositiveButton("Pengaturan", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancel = true;
            }
        });
        dialog.show();
    }

    public boolean isCancel() {
        return isCancel;
    }

    /** Stops waiting for a position; no result is delivered afterwards. */
    public void cancelRequest() {
        isFinish = true;
        handler.removeCallbacksAndMessages(null);
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    /**
     * The address of a position as one line, or "error" when none is found. It may block, so it
     * is called off the main thread.
     */
    public String getAlamat(double longitude, double latitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) return "error";
            Address address = addresses.get(0);
            StringBuilder alamat = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (i > 0) alamat.append(", ");
                alamat.append(address.getAddressLine(i));
            }
            return alamat.length() == 0 ? "error" : alamat.toString();
        } catch (Exception e) {
            return "error";
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (isFinish) return;
        isFinish = true;
        locationManager.removeUpdates(this);
        final double longitude = location.getLongitude();
        final double latitude = location.getLatitude();
        final double altitude = location.getAltitude();
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putString("Longitude", String.valueOf(longitude));
        tinyDB.putString("Latitude", String.valueOf(latitude));
        tinyDB.putString("Altitude", String.valueOf(altitude));
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.finishGetLongLat(longitude, latitude, altitude);
                }
            });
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
}
