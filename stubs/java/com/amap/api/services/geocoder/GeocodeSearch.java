/**
 * Stand-in for the AMap search SDK (com.amap.api.services), not served here (remote web services): reverse
 * geocoding through Android's Geocoder. The lookup runs on the calling thread; the answer reaches the listener
 * on the main thread with code 1000, or an AMapException code on failure. Coordinates are taken as they are
 * (this stand-in's maps and locations all use the platform's coordinates).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeResult result = null;
        int code;
        try {
            List<Address> found = new Geocoder(context).getFromLocation(
                    query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
            code = AMapException.CODE_AMAP_SUCCESS;
            String text = found == null || found.isEmpty() ? null : formatAddress(found.get(0));
            result = new RegeocodeResult(query, new RegeocodeAddress(text));
        } catch (IOException e) {
            code = AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION;
        } catch (IllegalArgumentException e) {
            code = AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER;
        }
        final RegeocodeResult answer = result;
        final int rCode = code;
        final OnGeocodeSearchListener target = listener;
        if (target != null) new Handler(Looper.getMainLooper()).post(() -> target.onRegeocodeSearched(answer, rCode));
    }

    /** The address lines joined, or else province, city, district, street and number. */
    static String formatAddress(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) text.append(address.getAddressLine(i));
        if (text.length() > 0) return text.toString();
        for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getSubThoroughfare()}) {
            if (part != null) text.append(part);
        }
        return text.length() > 0 ? text.toString() : null;
    }
}
