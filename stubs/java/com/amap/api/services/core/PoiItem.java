/** Stand-in for the AMap search SDK (com.amap.api.services), not served here (remote web services): a place; text fields are never null. */
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private String provinceName = "";
    private String cityName = "";
    private String adName = "";
    private String direction = "";

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        this.poiId = text(poiId);
        this.latLonPoint = latLonPoint;
        this.title = text(title);
        this.snippet = text(snippet);
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    /** The street address. */
    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = text(provinceName);
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = text(cityName);
    }

    /** The district. */
    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = text(adName);
    }

    /** Compass direction from the search centre, e.g. 东北. */
    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = text(direction);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
