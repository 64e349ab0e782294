/**
 * Stand-in for the AMap search SDK (com.amap.api.services), not served here (remote web services): suggestions
 * for a typed keyword from Android's Geocoder (getFromLocationName), places in the query city first (or only,
 * when city-limited). The lookup runs on the calling thread; the list reaches the listener on the main thread
 * with code 1000, or an AMapException code (an empty keyword is an invalid parameter).
 */
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private static final int MAX_TIPS = 10;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        List<Tip> tips = new ArrayList<>();
        int code = AMapException.CODE_AMAP_SUCCESS;
        if (query.getKeyword().trim().isEmpty()) {
            code = AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER;
        } else {
            try {
                // Geocoder.getFromLocationName blocks until the platform geocoder answers, so this
                // method returns only after the lookup is done. The real SDK's
                // requestInputtipsAsyn returns at once and does its work in the background.
                List<Address> found = new Geocoder(context).getFromLocationName(query.getKeyword(), MAX_TIPS);
                List<Tip> elsewhere = new ArrayList<>();
                if (found != null) {
                    for (Address address : found) {
                        if (!address.hasLatitude() || !address.hasLongitude()) continue;
                        boolean inCity = query.getCity().isEmpty() || query.getCity().equals(address.getLocality())
                                || query.getCity().equals(address.getAdminArea());
                        if (inCity) tips.add(tip(address));
                        else if (!query.getCityLimit()) elsewhere.add(tip(address));
                    }
                }
                tips.addAll(elsewhere);
            } catch (IOException e) {
                code = AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION;
            }
        }
        final List<Tip> answer = code == AMapException.CODE_AMAP_SUCCESS ? tips : null;
        final int rCode = code;
        final InputtipsListener target = listener;
        if (target != null) new Handler(Looper.getMainLooper()).post(() -> target.onGetInputtips(answer, rCode));
    }

    private static Tip tip(Address address) {
        String street = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0)
                : text(address.getThoroughfare()) + text(address.getSubThoroughfare());
        String name = address.getFeatureName() != null ? address.getFeatureName() : street;
        String district = text(address.getAdminArea()) + text(address.getLocality()) + text(address.getSubLocality());
        return new Tip(name, district, street, new LatLonPoint(address.getLatitude(), address.getLongitude()));
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
