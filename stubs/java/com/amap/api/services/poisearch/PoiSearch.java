/**
 * Stand-in for the AMap search SDK (com.amap.api.services), not served here (remote web services): place search
 * through Android's Geocoder. A keyword is looked up by name (inside the bound's square when there is one);
 * an empty keyword lists the addresses the Geocoder gives for the bound's centre. Places outside the bound's
 * radius, or outside the query city when the query is city-limited, are left out. The lookup runs on the
 * calling thread; the page reaches the listener on the main thread with code 1000, or an AMapException code.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private boolean cityLimit;
        private int pageSize = 20;
        private int pageNum;

        /** keyword, category (not used by the Geocoder) and city ("" = whole country). */
        public Query(String queryString, String category, String city) {
            this.queryString = queryString == null ? "" : queryString;
            this.category = category;
            this.city = city == null ? "" : city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Zero-based page. */
        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return radiusInMeters;
        }

        public boolean isDistanceSort() {
            return distanceSort;
        }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Unlike the AMap SDK, whose searchPOIAsyn returns at once and delivers the page later from
     * its own worker thread, this method returns only after the Geocoder lookup and the filtering
     * have finished; only the listener call itself is posted.
     */
    public void searchPOIAsyn() {
        PoiResult result = null;
        int code = AMapException.CODE_AMAP_SUCCESS;
        try {
            result = new PoiResult(query, search());
        } catch (IOException e) {
            code = AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION;
        } catch (IllegalArgumentException e) {
            code = AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER;
        }
        final PoiResult answer = result;
        final int rCode = code;
        final OnPoiSearchListener target = listener;
        if (target != null) new Handler(Looper.getMainLooper()).post(() -> target.onPoiSearched(answer, rCode));
    }

    private ArrayList<PoiItem> search() throws IOException {
        Geocoder geocoder = new Geocoder(context);
        int wanted = (query.getPageNum() + 1) * query.getPageSize();
        String keyword = query.getQueryString();
        List<Address> found;
        if (bound == null) {
            if (keyword.isEmpty()) throw new IllegalArgumentException("neither keyword nor bound");
            found = geocoder.getFromLocationName(keyword, wanted);
        } else {
            double lat = bound.center.getLatitude();
            double lng = bound.center.getLongitude();
            if (keyword.isEmpty()) {
                found = geocoder.getFromLocation(lat, lng, wanted);
            } else {
                double dLat = bound.radiusInMeters / 111320.0;
                double dLng = dLat / Math.max(Math.cos(Math.toRadians(lat)), 0.01);
                found = geocoder.getFromLocationName(keyword, wanted, lat - dLat, lng - dLng, lat + dLat, lng + dLng);
            }
        }
        List<Address> kept = new ArrayList<>();
        if (found != null) {
            for (Address address : found) {
                if (!address.hasLatitude() || !address.hasLongitude()) continue;
                if (query.cityLimit && !query.city.isEmpty() && !query.city.equals(address.getLocality())
                        && !query.city.equals(address.getAdminArea())) continue;
                if (bound != null && distance(address) > bound.radiusInMeters) continue;
                kept.add(address);
            }
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(kept, Comparator.comparingDouble(this::distance));
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = query.getPageNum() * query.getPageSize(); i < Math.min(kept.size(), wanted); i++) {
            page.add(item(kept.get(i)));
        }
        return page;
    }

    private PoiItem item(Address address) {
        String street = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0)
                : join(address.getThoroughfare(), address.getSubThoroughfare());
        String title = address.getFeatureName() != null ? address.getFeatureName() : street;
        // The place id is always empty here, whereas places from the AMap service carry their own
        // id, so code that tells results apart by getPoiId() sees the same value for every one.
        PoiItem item = new PoiItem("", new LatLonPoint(address.getLatitude(), address.getLongitude()), title, street);
        item.setProvinceName(address.getAdminArea());
        item.setCityName(address.getLocality());
        item.setAdName(address.getSubLocality());
        if (bound != null) {
            float[] result = new float[2];
            Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(),
                    address.getLatitude(), address.getLongitude(), result);
            if (result[0] > 0) item.setDirection(DIRECTIONS[(int) Math.floor(((result[1] + 360 + 22.5) % 360) / 45)]);
        }
        return item;
    }

    private float distance(Address address) {
        float[] result = new float[1];
        Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(),
                address.getLatitude(), address.getLongitude(), result);
        return result[0];
    }

    private static String join(String a, String b) {
        return (a == null ? "" : a) + (b == null ? "" : b);
    }
}
